/*
 * Holds an optional material and an optional trim pattern identifier used as the "when" condition
 * of TrimOverride. It is built fluently or decoded through CODEC, and validation requires at least
 * one of the two to be set.
 */
package net.lannono.packwright.assets.equipment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public class TrimPredicate {
    /**
     * Both fields are optional in the data and are left null when absent; null fields are omitted
     * on encode. The validate step runs on decode and encode alike.
     */
    public static final Codec<TrimPredicate> CODEC = RecordCodecBuilder.<TrimPredicate>create(i -> i.group(Identifier.CODEC.optionalFieldOf("material").forGetter(x -> Optional.ofNullable(x.material)), Identifier.CODEC.optionalFieldOf("pattern").forGetter(x -> Optional.ofNullable(x.pattern))).apply(i, (material, pattern) -> {
        var out = new TrimPredicate();
        material.ifPresent(out::material);
        pattern.ifPresent(out::pattern);
        return out;
    })).validate(TrimPredicate::validate);

    private Identifier material;
    private Identifier pattern;

    public static TrimPredicate trimPredicate() {
        return new TrimPredicate();
    }

    /**
     * Sets just the material and leaves pattern null; ofPattern is the mirror case.
     */
    public static TrimPredicate ofMaterial(Identifier material) {
        return trimPredicate().material(material);
    }

    public static TrimPredicate ofPattern(Identifier pattern) {
        return trimPredicate().pattern(pattern);
    }

    /**
     * An empty predicate such as trimPredicate() with nothing set fails here, so it can neither be
     * decoded from {} nor encoded.
     */
    private static DataResult<TrimPredicate> validate(TrimPredicate predicate) {
        return predicate.material == null && predicate.pattern == null ? DataResult.error(() -> "One of material or pattern must be specified") : DataResult.success(predicate);
    }

    public TrimPredicate material(Identifier material) {
        this.material = material;
        return this;
    }

    public TrimPredicate pattern(Identifier pattern) {
        this.pattern = pattern;
        return this;
    }

    public Identifier getMaterial() {
        return this.material;
    }

    public Identifier getPattern() {
        return this.pattern;
    }
}
