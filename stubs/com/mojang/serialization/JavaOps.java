// Stand-in for the game's codec library (DataFixerUpper), not served by any registry here:
// only the members that packwright calls, written from those callers.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Plain Java values: String, Integer, Float, Double, Boolean, List, and Map with string keys kept
 * in insertion order.
 */
public final class JavaOps implements DynamicOps<Object> {
    public static final JavaOps INSTANCE = new JavaOps();

    private JavaOps() {
    }

    @Override
    public Object empty() {
        // This stub's empty value is an empty map, so decode results and encode prefixes come out
        // as Map.of(); the library's JavaOps returns null from empty() and has a separate
        // emptyMap() for an empty map.
        return Map.of();
    }

    @Override
    public Object createNumeric(Number value) {
        return value;
    }

    @Override
    public Object createBoolean(boolean value) {
        return value;
    }

    @Override
    public Object createString(String value) {
        return value;
    }

    @Override
    public Object createList(Stream<Object> values) {
        return values.toList();
    }

    @Override
    public DataResult<Number> getNumberValue(Object input) {
        return input instanceof Number number ? DataResult.success(number) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Object input) {
        return input instanceof Boolean bool ? DataResult.success(bool) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Object input) {
        return input instanceof String string ? DataResult.success(string) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Object>> getStream(Object input) {
        return input instanceof List<?> list ? DataResult.success(list.stream().map(value -> value)) : DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<MapLike<Object>> getMap(Object input) {
        if (!(input instanceof Map<?, ?> map)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(new MapLike<>() {
            @Override
            public Object get(String key) {
                return map.get(key);
            }

            @Override
            public Stream<Pair<Object, Object>> entries() {
                return map.entrySet().stream().map(entry -> Pair.of(entry.getKey(), entry.getValue()));
            }
        });
    }

    @Override
    public DataResult<Object> mergeToMap(Object map, Object key, Object value) {
        if (!(map instanceof Map<?, ?> entries)) return DataResult.error(() -> "Not a map: " + map);
        Map<Object, Object> out = new LinkedHashMap<>(entries);
        out.put(key, value);
        return DataResult.success(out);
    }
}
