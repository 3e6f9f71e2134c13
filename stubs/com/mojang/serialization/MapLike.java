// Stand-in for the game's codec library (DataFixerUpper), not served by any registry here:
// only the members that packwright calls, written from those callers.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

/** A map read from a DynamicOps value. */
public interface MapLike<T> {
    /** The value under key, or null when the key is absent. */
    T get(String key);

    /** The key and value of every entry, in the order of the entries. */
    Stream<Pair<T, T>> entries();
}
