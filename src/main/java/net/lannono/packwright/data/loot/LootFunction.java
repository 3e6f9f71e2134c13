package net.lannono.packwright.data.loot;

import com.mojang.serialization.Codec;

/** A loot function, written {"function": "<id>", then each parameter in the order set}. */
public class LootFunction extends TypedParameters {
    public static final Codec<LootFunction> CODEC = codec("function", LootFunction::new);

    public LootFunction(String function) {
        super("function", function);
    }
}
