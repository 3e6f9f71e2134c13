/*
 * Builds a minecraft:set_ominous_bottle_amplifier loot function, storing the ContextIntProvider as
 * its single "amplifier" parameter.
 */
package net.lannono.packwright.data.loot.functions;

import net.lannono.packwright.data.loot.LootFunction;
import net.lannono.packwright.data.loot.providers.number.ContextIntProvider;

public class SetOminousBottleAmplifierFunction extends LootFunction {
    public SetOminousBottleAmplifierFunction(ContextIntProvider amplifier) {
        super("minecraft:set_ominous_bottle_amplifier");
        parameter("amplifier", amplifier);
    }
}
