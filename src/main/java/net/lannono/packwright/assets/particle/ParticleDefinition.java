/*
 * Keeps an ordered, mutable list of texture identifiers for a particle and serialises it as a
 * required "textures" array. Each builder method appends to that list or replaces it.
 */
package net.lannono.packwright.assets.particle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class ParticleDefinition {
    /**
     * The list is copied on encode and copied into a fresh ArrayList on decode, so texture and
     * frames can keep appending after decoding.
     */
    public static final Codec<ParticleDefinition> CODEC = RecordCodecBuilder.<ParticleDefinition>create(i -> i.group(Identifier.CODEC.listOf()
            .fieldOf("textures").forGetter(x -> List.copyOf(x.textures))).apply(i, textures -> {
        var out = new ParticleDefinition();
        out.textures = new ArrayList<>(textures);
        return out;
    }));

    private List<Identifier> textures = new ArrayList<>();

    public static ParticleDefinition particle() { return new ParticleDefinition(); }

    public static ParticleDefinition of(Identifier texture) { return particle().texture(texture); }

    /**
     * Appends in argument order; calling it with no arguments gives an empty list.
     */
    public static ParticleDefinition of(Identifier... textures) {
        var out = particle();
        for (var texture : textures) out.texture(texture);
        return out;
    }

    /**
     * Null resets to an empty list; otherwise the caller's list is copied, so later changes to it
     * do not reach this definition.
     */
    public ParticleDefinition textures(List<Identifier> textures) {
        this.textures = textures == null ? new ArrayList<>() : new ArrayList<>(textures);
        return this;
    }

    public ParticleDefinition texture(Identifier texture) {
        this.textures.add(texture);
        return this;
    }

    /**
     * Appends count identifiers named base_0 through base_(count-1) in the base namespace. For
     * example, baseName "mod:spark" with count 3 adds mod:spark_0, mod:spark_1 and mod:spark_2; a
     * count of zero or less adds nothing.
     */
    public ParticleDefinition frames(Identifier baseName, int count) {
        for (var frame = 0; frame < count; frame++) {
            texture(Identifier.fromNamespaceAndPath(baseName.getNamespace(), baseName.getPath() + "_" + frame));
        }
        return this;
    }

    /**
     * Returns the live list, so edits through it change what is encoded.
     */
    public List<Identifier> getTextures() { return this.textures; }
}
