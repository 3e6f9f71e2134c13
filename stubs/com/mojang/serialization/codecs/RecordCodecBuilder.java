// Stand-in for the game's codec library (DataFixerUpper), not served by any registry here:
// only the members that packwright calls, written from those callers.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One field of a record codec: its map codec and the getter that reads it from O. Fields are
 * written in group order, and an exception thrown by the record's constructor goes out of decode.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    /**
     * The real library takes Function3 to Function16 from com.mojang.datafixers.util rather than
     * as nested types. This stub declares only these arities, so a group of 11, 12, 13, 15 or 16
     * fields has no overload here.
     */
    public interface Function3<A, B, C, R> { R apply(A a, B b, C c); }
    public interface Function4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }
    public interface Function5<A, B, C, D, E, R> { R apply(A a, B b, C c, D d, E e); }
    public interface Function6<A, B, C, D, E, F, R> { R apply(A a, B b, C c, D d, E e, F f); }
    public interface Function7<A, B, C, D, E, F, G, R> { R apply(A a, B b, C c, D d, E e, F f, G g); }
    public interface Function8<A, B, C, D, E, F, G, H, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h); }
    public interface Function9<A, B, C, D, E, F, G, H, I, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i); }
    public interface Function10<A, B, C, D, E, F, G, H, I, J, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j); }
    public interface Function14<A, B, C, D, E, F, G, H, I, J, K, L, M, N, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j, K k, L l, M m, N n); }

    /** The fields of one record codec, waiting for the function that builds O from their values. */
    public static final class Group<O, FN> {
        private final Function<FN, Function<Object[], O>> invoker;
        private final List<RecordCodecBuilder<O, ?>> fields;

        @SafeVarargs
        private Group(Function<FN, Function<Object[], O>> invoker, RecordCodecBuilder<O, ?>... fields) {
            this.invoker = invoker;
            this.fields = List.of(fields);
        }

        /**
         * In the real library, group returns a product type whose apply gives an App, and create
         * and mapCodec take a function returning that App. This stub returns a MapCodec directly.
         */
        public MapCodec<O> apply(Instance<O> instance, FN function) {
            Function<Object[], O> constructor = invoker.apply(function);
            return new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) {
                    DataResult<Object[]> out = DataResult.success(new Object[fields.size()]);
                    for (int index = 0; index < fields.size(); index++) {
                        int field = index;
                        // Each field is chained with flatMap, so decoding stops at the first field
                        // that fails and reports only that error. The real library's combinators
                        // go on to the other fields and merge the error messages of every failing
                        // field.
                        out = out.flatMap(values -> fields.get(field).codec.decode(ops, input).map(value -> {
                            values[field] = value;
                            return values;
                        }));
                    }
                    return out.map(constructor);
                }

                @Override
                public <T> DataResult<T> encode(O input, DynamicOps<T> ops, T prefix) {
                    DataResult<T> out = DataResult.success(prefix);
                    for (RecordCodecBuilder<O, ?> field : fields) {
                        out = out.flatMap(map -> field.encode(input, ops, map));
                    }
                    return out;
                }
            };
        }
    }

    private <T> DataResult<T> encode(O input, DynamicOps<T> ops, T prefix) {
        return codec.encode(getter.apply(input), ops, prefix);
    }

    @SuppressWarnings("unchecked")
    public static final class Instance<O> {
        public <A> Group<O, Function<A, O>> group(RecordCodecBuilder<O, A> a) {
            return new Group<>(f -> v -> f.apply((A) v[0]), a);
        }

        public <A, B> Group<O, BiFunction<A, B, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new Group<>(f -> v -> f.apply((A) v[0], (B) v[1]), a, b);
        }

        public <A, B, C> Group<O, Function3<A, B, C, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new Group<>(f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2]), a, b, c);
        }

        public <A, B, C, D> Group<O, Function4<A, B, C, D, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new Group<>(f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]), a, b, c, d);
        }

        public <A, B, C, D, E> Group<O, Function5<A, B, C, D, E, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e) {
            return new Group<>(f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4]), a, b, c, d, e);
        }

        public <A, B, C, D, E, F> Group<O, Function6<A, B, C, D, E, F, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f6) {
            return new Group<>(f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5]), a, b, c, d, e, f6);
        }

        public <A, B, C, D, E, F, G> Group<O, Function7<A, B, C, D, E, F, G, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f6, RecordCodecBuilder<O, G> g) {
            return new Group<>(f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6]), a, b, c, d, e, f6, g);
        }

        public <A, B, C, D, E, F, G, H> Group<O, Function8<A, B, C, D, E, F, G, H, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f6, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h) {
            return new Group<>(f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7]), a, b, c, d, e, f6, g, h);
        }

        public <A, B, C, D, E, F, G, H, I> Group<O, Function9<A, B, C, D, E, F, G, H, I, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f6, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i) {
            return new Group<>(f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8]), a, b, c, d, e, f6, g, h, i);
        }

        public <A, B, C, D, E, F, G, H, I, J> Group<O, Function10<A, B, C, D, E, F, G, H, I, J, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f6, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i, RecordCodecBuilder<O, J> j) {
            return new Group<>(f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9]), a, b, c, d, e, f6, g, h, i, j);
        }

        public <A, B, C, D, E, F, G, H, I, J, K, L, M, N> Group<O, Function14<A, B, C, D, E, F, G, H, I, J, K, L, M, N, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f6, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i, RecordCodecBuilder<O, J> j, RecordCodecBuilder<O, K> k, RecordCodecBuilder<O, L> l, RecordCodecBuilder<O, M> m, RecordCodecBuilder<O, N> n) {
            return new Group<>(f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9], (K) v[10], (L) v[11], (M) v[12], (N) v[13]), a, b, c, d, e, f6, g, h, i, j, k, l, m, n);
        }
    }
}
