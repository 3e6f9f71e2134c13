package net.lannono.packwright.data.worldgen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JavaOps;

/**
 * A free-form value held as plain Java: a number, boolean, string, or a list or map of them. It is
 * written as it is, and any input reads back into plain values, so a decoded value equals the one
 * built.
 */
public record AttributeValue(Object value) {
    public static final Codec<AttributeValue> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<AttributeValue, T>> decode(DynamicOps<T> ops, T input) {
            return DataResult.success(Pair.of(new AttributeValue(ops.convertTo(JavaOps.INSTANCE, input)), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(AttributeValue input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(JavaOps.INSTANCE.convertTo(ops, input.value));
        }
    };

    public static AttributeValue ofInt(int value) {
        return new AttributeValue(value);
    }

    public static AttributeValue ofFloat(float value) {
        return new AttributeValue(value);
    }

    public static AttributeValue ofBoolean(boolean value) {
        return new AttributeValue(value);
    }

    /** Takes a plain Java value, such as List.of(x, y) or a map of nbt keys. */
    public static AttributeValue ofValue(Object value) {
        return new AttributeValue(value);
    }
}
