package net.lannono.packwright;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.serialization.Codec;
import com.mojang.serialization.JavaOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/** Encodes and decodes through a codec with JavaOps, as a caller of the library does. */
public final class RoundTrip {
    private RoundTrip() {
    }

    /**
     * Checks the encoded plain value against its expected text, which shows key order and number
     * types, then decodes it and checks that the decoded value writes the same again.
     */
    public static <A> A assertRoundTrip(Codec<A> codec, A value, String expected) {
        Object encoded = encode(codec, value);
        assertEquals(expected, encoded.toString());
        A decoded = decode(codec, encoded);
        assertEquals(expected, encode(codec, decoded).toString());
        return decoded;
    }

    public static <A> Object encode(Codec<A> codec, A value) {
        return codec.encodeStart(JavaOps.INSTANCE, value).getOrThrow();
    }

    public static <A> A decode(Codec<A> codec, Object input) {
        return codec.decode(JavaOps.INSTANCE, input).getOrThrow().getFirst();
    }

    public static boolean encodes(Codec<?> codec, Object value) {
        @SuppressWarnings("unchecked") Codec<Object> any = (Codec<Object>) codec;
        return any.encodeStart(JavaOps.INSTANCE, value).result().isPresent();
    }

    public static boolean decodes(Codec<?> codec, Object input) {
        return codec.decode(JavaOps.INSTANCE, input).result().isPresent();
    }

    /** A map in the order of its keys, as a data file holds them. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int index = 0; index < keysAndValues.length; index += 2) {
            out.put((String) keysAndValues[index], keysAndValues[index + 1]);
        }
        return out;
    }

    public static Identifier id(String text) {
        return Identifier.tryParse(text);
    }
}
