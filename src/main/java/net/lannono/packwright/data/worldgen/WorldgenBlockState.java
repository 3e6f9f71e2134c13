/*
 * Wraps one block id with a codec that writes it under "Name"; decoding fails when that key is
 * missing or does not parse as an identifier.
 */
package net.lannono.packwright.data.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;

/** A block state, written {"Name": "<block id>"}. */
public record WorldgenBlockState(Identifier name) {
    public static final Codec<WorldgenBlockState> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.fieldOf("Name").forGetter(WorldgenBlockState::name)
    ).apply(i, WorldgenBlockState::new));

    public static WorldgenBlockState blockState(Identifier block) {
        return new WorldgenBlockState(block);
    }
}
