/*
 * Builds a minecraft:enchant_with_levels loot function whose levels come from a
 * ContextIntProvider, optionally limited to a list of option strings.
 */
package net.lannono.packwright.data.loot.functions;

import java.util.List;

import net.lannono.packwright.data.loot.LootFunction;
import net.lannono.packwright.data.loot.providers.number.ContextIntProvider;

public class EnchantWithLevelsFunction extends LootFunction {
    public EnchantWithLevelsFunction(ContextIntProvider levels) {
        super("minecraft:enchant_with_levels");
        parameter("levels", levels);
    }

    /**
     * An explicit empty array still sets an empty "options" list; List.of rejects null elements.
     */
    public EnchantWithLevelsFunction(ContextIntProvider levels, String... options) {
        this(levels);
        parameter("options", List.of(options));
    }
}
