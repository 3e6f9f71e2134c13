/*
 * Builds a minecraft:set_count loot function with its count taken from a ContextIntProvider.
 */
package net.lannono.packwright.data.loot.functions;

import net.lannono.packwright.data.loot.LootFunction;
import net.lannono.packwright.data.loot.providers.number.ContextIntProvider;

public class SetCountFunction extends LootFunction {
    public SetCountFunction(ContextIntProvider count) {
        super("minecraft:set_count");
        parameter("count", count);
    }

    /**
     * Only this constructor writes "add"; the one-argument form sets count alone.
     */
    public SetCountFunction(ContextIntProvider count, boolean add) {
        this(count);
        parameter("add", add);
    }
}
