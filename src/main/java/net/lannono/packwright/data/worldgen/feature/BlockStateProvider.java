/*
 * Pairs one block state with a codec that writes a fixed "type" string ahead of the state.
 */
package net.lannono.packwright.data.worldgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.lannono.packwright.data.worldgen.WorldgenBlockState;

/** A provider of one block state, written {"type": "minecraft:simple_state_provider", "state": ...}. */
public record BlockStateProvider(WorldgenBlockState state) {
    /**
     * On reading, "type" must be a string but its value is dropped, so any type string reads back
     * as this provider.
     */
    public static final Codec<BlockStateProvider> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:simple_state_provider"),
            WorldgenBlockState.CODEC.fieldOf("state").forGetter(BlockStateProvider::state)
    ).apply(i, (type, state) -> new BlockStateProvider(state)));
}
