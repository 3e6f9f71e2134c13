// Stand-in for the game's codec library (DataFixerUpper), not served by any registry here:
// only the members that packwright calls, written from those callers.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Optional;
import java.util.stream.Stream;

/** Creates and reads the values of one data format, T. */
public interface DynamicOps<T> {
    /** An empty map, the prefix that encodeStart writes onto. */
    T empty();

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<MapLike<T>> getMap(T input);

    /** A copy of map with key set to value; an error when map is not a map. */
    DataResult<T> mergeToMap(T map, T key, T value);

    /** Writes input, whatever its shape, into the format of out. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        Optional<Number> number = getNumberValue(input).result();
        if (number.isPresent()) return out.createNumeric(number.get());
        Optional<Boolean> bool = getBooleanValue(input).result();
        if (bool.isPresent()) return out.createBoolean(bool.get());
        Optional<String> string = getStringValue(input).result();
        if (string.isPresent()) return out.createString(string.get());
        Optional<Stream<T>> list = getStream(input).result();
        if (list.isPresent()) return out.createList(list.get().map(value -> convertTo(out, value)));
        U map = out.empty();
        for (Pair<T, T> entry : getMap(input).result().map(MapLike::entries).orElse(Stream.empty()).toList()) {
            map = out.mergeToMap(map, convertTo(out, entry.getFirst()), convertTo(out, entry.getSecond())).getOrThrow();
        }
        return map;
    }
}
