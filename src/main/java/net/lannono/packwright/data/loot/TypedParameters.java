package net.lannono.packwright.data.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.lannono.packwright.data.loot.providers.number.ContextFloatProvider;
import net.lannono.packwright.data.loot.providers.number.ContextIntProvider;
import net.lannono.packwright.data.worldgen.AttributeValue;

/**
 * What loot functions and conditions share: an id under their type key, then each parameter in
 * the order set, all in one flat map.
 */
abstract class TypedParameters {
    final Map<String, Object> entries = new LinkedHashMap<>();

    TypedParameters(String typeKey, String id) {
        entries.put(typeKey, id);
    }

    /**
     * A number provider is kept in its codec form, as its value() gives it; booleans and lists are
     * kept as they are. Setting a name again replaces the earlier value in its place.
     */
    public void parameter(String name, Object value) {
        entries.put(name, value instanceof ContextIntProvider provider ? provider.value()
                : value instanceof ContextFloatProvider provider ? provider.value() : value);
    }

    /** Equal when the written maps are equal, so records that hold one compare by value. */
    @Override
    public boolean equals(Object other) {
        return other instanceof TypedParameters parameters && entries.equals(parameters.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    /** Reads a map that holds a string under typeKey back with all its other keys. */
    static <P extends TypedParameters> Codec<P> codec(String typeKey, Function<String, P> create) {
        return AttributeValue.CODEC.comapFlatMap(read -> {
            if (!(read.value() instanceof Map<?, ?> map) || !(map.get(typeKey) instanceof String id)) {
                return DataResult.error(() -> "Missing string \"" + typeKey + "\" in " + read.value());
            }
            P out = create.apply(id);
            map.forEach((name, value) -> out.entries.put((String) name, value));
            return DataResult.success(out);
        }, parameters -> AttributeValue.ofValue(parameters.entries));
    }
}
