/*
 * Pairs a required TrimPredicate with an optional replacement texture and an optional palette
 * identifier, and converts it to and from data through CODEC. Instances are built with the static
 * factories and chained setters, or produced by decoding. Whichever way they are made, the
 * validate check on CODEC requires that at least one of texture or palette is set.
 */
package net.lannono.packwright.assets.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public class TrimOverride {
    /**
     * "when" is a required field; texture and palette are written only when non-null and stay null
     * when absent on decode. Codec.validate checks both directions, so an override with neither
     * set fails to decode and also fails to encode.
     */
    public static final Codec<TrimOverride> CODEC = RecordCodecBuilder.<TrimOverride>create(i -> i.group(TrimPredicate.CODEC.fieldOf("when").forGetter(TrimOverride::getPredicate), Identifier.CODEC.optionalFieldOf("texture").forGetter(x -> Optional.ofNullable(x.texture)), Identifier.CODEC.optionalFieldOf("palette").forGetter(x -> Optional.ofNullable(x.palette))).apply(i, (when, texture, palette) -> {
        var out = new TrimOverride();
        out.predicate = when;
        texture.ifPresent(out::texture);
        palette.ifPresent(out::palette);
        return out;
    })).validate(TrimOverride::validate);

    private TrimPredicate predicate;
    private Identifier texture;
    private Identifier palette;

    public static TrimOverride trimOverride() {
        return new TrimOverride();
    }

    /**
     * Sets only the palette, so the result passes validation as long as the palette argument is
     * non-null; texture below works the same way.
     */
    public static TrimOverride palette(TrimPredicate when, Identifier palette) {
        return trimOverride().when(when).palette(palette);
    }

    public static TrimOverride texture(TrimPredicate when, Identifier texture) {
        return trimOverride().when(when).texture(texture);
    }

    /**
     * Shared by decode and encode through CODEC; the error is returned as a DataResult rather than
     * thrown.
     */
    private static DataResult<TrimOverride> validate(TrimOverride override) {
        return override.texture == null && override.palette == null ? DataResult.error(() -> "One of texture or palette must be specified") : DataResult.success(override);
    }

    public TrimOverride when(TrimPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public TrimOverride texture(Identifier texture) {
        this.texture = texture;
        return this;
    }

    public TrimOverride palette(Identifier palette) {
        this.palette = palette;
        return this;
    }

    public TrimPredicate getPredicate() {
        return this.predicate;
    }

    public Identifier getTexture() {
        return this.texture;
    }

    public Identifier getPalette() {
        return this.palette;
    }
}
