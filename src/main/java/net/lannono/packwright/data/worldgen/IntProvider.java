package net.lannono.packwright.data.worldgen;

import com.mojang.serialization.Codec;

/** A constant int, written as a bare integer. */
public record IntProvider(int value) {
    public static final Codec<IntProvider> CODEC = Codec.INT.xmap(IntProvider::new, IntProvider::value);

    public static IntProvider constant(int value) {
        return new IntProvider(value);
    }
}
