// Stand-in for the game's codec library (DataFixerUpper), not served by any registry here:
// only the members that packwright calls, written from those callers.
package com.mojang.datafixers.util;

import java.util.function.Function;

public record Pair<F, S>(F getFirst, S getSecond) {
    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public <F2> Pair<F2, S> mapFirst(Function<? super F, ? extends F2> function) {
        return new Pair<>(function.apply(getFirst), getSecond);
    }
}
