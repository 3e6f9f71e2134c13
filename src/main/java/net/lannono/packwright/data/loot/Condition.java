package net.lannono.packwright.data.loot;

import com.mojang.serialization.Codec;

/** A loot condition, written {"condition": "<id>", then each of its keys in the order set}. */
public class Condition extends TypedParameters {
    public static final Codec<Condition> CODEC = codec("condition", Condition::new);

    public Condition(String condition) {
        super("condition", condition);
    }
}
