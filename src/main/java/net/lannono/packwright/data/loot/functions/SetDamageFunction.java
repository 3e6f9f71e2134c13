/*
 * Builds a minecraft:set_damage loot function with its damage taken from a ContextFloatProvider.
 */
package net.lannono.packwright.data.loot.functions;

import net.lannono.packwright.data.loot.LootFunction;
import net.lannono.packwright.data.loot.providers.number.ContextFloatProvider;

public class SetDamageFunction extends LootFunction {
    public SetDamageFunction(ContextFloatProvider damage) {
        super("minecraft:set_damage");
        parameter("damage", damage);
    }

    /**
     * Only this constructor writes "add"; the one-argument form sets damage alone.
     */
    public SetDamageFunction(ContextFloatProvider damage, boolean add) {
        this(damage);
        parameter("add", add);
    }
}
