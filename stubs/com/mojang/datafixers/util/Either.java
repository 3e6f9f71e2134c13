// Stand-in for the game's codec library (DataFixerUpper), not served by any registry here:
// only the members that packwright calls, written from those callers.
package com.mojang.datafixers.util;

import java.util.function.Function;

/** One of two values: a left or a right. */
public final class Either<L, R> {
    private final L left;
    private final R right;
    private final boolean isLeft;

    private Either(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null, true);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value, false);
    }

    public <C> C map(Function<? super L, ? extends C> leftFunction, Function<? super R, ? extends C> rightFunction) {
        return isLeft ? leftFunction.apply(left) : rightFunction.apply(right);
    }
}
