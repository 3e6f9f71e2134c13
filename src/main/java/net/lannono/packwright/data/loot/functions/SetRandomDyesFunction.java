/*
 * Builds a minecraft:set_random_dyes loot function, storing the ContextIntProvider under
 * "number_of_dyes".
 */
package net.lannono.packwright.data.loot.functions;

import net.lannono.packwright.data.loot.LootFunction;
import net.lannono.packwright.data.loot.providers.number.ContextIntProvider;

public class SetRandomDyesFunction extends LootFunction {
    public SetRandomDyesFunction(ContextIntProvider numberOfDyes) {
        super("minecraft:set_random_dyes");
        parameter("number_of_dyes", numberOfDyes);
    }
}
