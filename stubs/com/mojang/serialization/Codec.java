// Stand-in for the game's codec library (DataFixerUpper), not served by any registry here:
// only the members that packwright calls, written from those callers.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/** Reads values of type A from any DynamicOps format and writes them back. */
public interface Codec<A> {
    Codec<Integer> INT = primitive(DynamicOps::getNumberValue, Number::intValue, DynamicOps::createNumeric);
    Codec<Float> FLOAT = primitive(DynamicOps::getNumberValue, Number::floatValue, DynamicOps::createNumeric);
    Codec<Double> DOUBLE = primitive(DynamicOps::getNumberValue, Number::doubleValue, DynamicOps::createNumeric);
    Codec<Boolean> BOOL = primitive(DynamicOps::getBooleanValue, value -> value, DynamicOps::createBoolean);
    Codec<String> STRING = primitive(DynamicOps::getStringValue, value -> value, DynamicOps::createString);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    /** The reader and writer of one primitive, which ignores the prefix. */
    private static <P, A> Codec<A> primitive(Reader<P> reader, Function<P, A> read, Writer<A> writer) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return reader.read(ops, input).map(value -> Pair.of(read.apply(value), ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is dropped and only the written primitive is returned, unlike the
                // real library's primitive codecs, which merge the value into the prefix through
                // mergeToPrimitive and fail when that prefix is not empty.
                return DataResult.success(writer.write(ops, input));
            }
        };
    }

    interface Reader<P> {
        <T> DataResult<P> read(DynamicOps<T> ops, T input);
    }

    interface Writer<A> {
        <T> T write(DynamicOps<T> ops, A value);
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(pair -> to.apply(pair.getFirst()).map(value -> Pair.<S, T>of(value, pair.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(value -> DataResult.success(to.apply(value)), from);
    }

    /** Runs the checker on decode and on encode. */
    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(pair -> checker.apply(pair.getFirst()).map(value -> pair));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return checker.apply(input).flatMap(value -> self.encode(value, ops, prefix));
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(values -> {
                    DataResult<List<A>> out = DataResult.success(new ArrayList<>());
                    for (T value : values.toList()) {
                        out = out.flatMap(list -> self.decode(ops, value).map(pair -> {
                            list.add(pair.getFirst());
                            return list;
                        }));
                    }
                    return out.map(list -> Pair.of(List.copyOf(list), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                DataResult<List<T>> out = DataResult.success(new ArrayList<>());
                for (A value : input) {
                    out = out.flatMap(list -> self.encodeStart(ops, value).map(encoded -> {
                        list.add(encoded);
                        return list;
                    }));
                }
                return out.map(list -> ops.createList(list.stream()));
            }
        };
    }

    /** A required key: a missing key is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name) : self.decode(ops, value).map(Pair::getFirst);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encodeStart(ops, input).flatMap(value -> ops.mergeToMap(prefix, ops.createString(name), value));
            }
        };
    }

    /** Absent gives Optional.empty(), and an empty Optional leaves the key out. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                return input.get(name) == null ? DataResult.success(Optional.empty()) : field.decode(ops, input).map(Optional::of);
            }

            @Override
            public <T> DataResult<T> encode(Optional<A> input, DynamicOps<T> ops, T prefix) {
                return input.isEmpty() ? DataResult.success(prefix) : field.encode(input.get(), ops, prefix);
            }
        };
    }

    /** Absent gives the default, and a value equal to the default is left out. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> field = optionalFieldOf(name);
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return field.decode(ops, input).map(value -> value.orElse(defaultValue));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return field.encode(Optional.of(input).filter(value -> !value.equals(defaultValue)), ops, prefix);
            }
        };
    }

    /** Decode tries first, then second; encode writes a left with first and a right with second. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> left = first.decode(ops, input).map(pair -> pair.mapFirst(Either::left));
                return left.result().isPresent() ? left : second.decode(ops, input).map(pair -> pair.mapFirst(Either::right));
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(value -> first.encode(value, ops, prefix), value -> second.encode(value, ops, prefix));
            }
        };
    }

    /** Like either, but decodes only when exactly one of the two accepts the input. */
    static <F, S> Codec<Either<F, S>> xor(Codec<F> first, Codec<S> second) {
        Codec<Either<F, S>> either = either(first, second);
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Either<F, S>, T>> left = first.decode(ops, input).map(pair -> pair.mapFirst(Either::left));
                DataResult<Pair<Either<F, S>, T>> right = second.decode(ops, input).map(pair -> pair.mapFirst(Either::right));
                boolean leftReads = left.result().isPresent();
                if (leftReads == right.result().isPresent()) return DataResult.error(() -> "Exactly one of two forms must match: " + input);
                return leftReads ? left : right;
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return either.encode(input, ops, prefix);
            }
        };
    }

    /** A map of any keys, written and read in the order of its entries. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    DataResult<Map<K, V>> out = DataResult.success(new LinkedHashMap<>());
                    for (Pair<T, T> entry : map.entries().toList()) {
                        out = out.flatMap(read -> keyCodec.decode(ops, entry.getFirst()).flatMap(key -> valueCodec.decode(ops, entry.getSecond()).map(value -> {
                            read.put(key.getFirst(), value.getFirst());
                            return read;
                        })));
                    }
                    return out.map(read -> Pair.of(read, ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                DataResult<T> out = DataResult.success(prefix);
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    out = out.flatMap(map -> keyCodec.encodeStart(ops, entry.getKey()).flatMap(key -> valueCodec.encodeStart(ops, entry.getValue()).flatMap(value -> ops.mergeToMap(map, key, value))));
                }
                return out;
            }
        };
    }
}
