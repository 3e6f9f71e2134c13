package net.lannono.packwright.data.registry.enchantment;

import com.mojang.serialization.Codec;

/** A value that an enchantment's level can scale; only the constant form, a bare number. */
public record LevelBasedValue(float value) {
    public static final Codec<LevelBasedValue> CODEC = Codec.FLOAT.xmap(LevelBasedValue::new, LevelBasedValue::value);

    public static LevelBasedValue constant(float value) {
        return new LevelBasedValue(value);
    }
}
