package net.lannono.packwright.data.worldgen;

import com.mojang.serialization.Codec;

/** A constant float, written as a bare number. */
public record FloatProvider(float value) {
    public static final Codec<FloatProvider> CODEC = Codec.FLOAT.xmap(FloatProvider::new, FloatProvider::value);

    public static FloatProvider constant(float value) {
        return new FloatProvider(value);
    }
}
