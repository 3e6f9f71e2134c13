/*
 * Models integer number providers as an immutable tree of records and converts them to and from
 * serialized data with DataFixerUpper codecs. CODEC is the entry point: it reads a bare identifier
 * as a Reference, a bare integer as a Constant, and a map through DISPATCH_CODEC, which picks a
 * record codec from the namespace-stripped "type" field. Child providers inside each record go
 * back through CODEC, so trees nest to any depth, while float children go through
 * ContextFloatProvider.CODEC. The static factories build the same records, replacing null
 * fallbacks with constant(0) to match the codecs' defaults, and value() turns a finished tree into
 * plain Java objects.
 */
package net.lannono.packwright.data.loot.providers.number;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JavaOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.lannono.packwright.data.loot.Condition;
import net.lannono.packwright.data.loot.EntityTarget;

public sealed interface ContextIntProvider
        permits
        ContextIntProvider.Reference,
        ContextIntProvider.Constant,
        ContextIntProvider.Uniform,
        ContextIntProvider.Binomial,
        ContextIntProvider.Score,
        ContextIntProvider.Storage,
        ContextIntProvider.EnvironmentAttribute,
        ContextIntProvider.WeightedList,
        ContextIntProvider.Conditional,
        ContextIntProvider.Dispatcher,
        ContextIntProvider.Power,
        ContextIntProvider.FromFloat,
        ContextIntProvider.Aggregate,
        ContextIntProvider.Binary,
        ContextIntProvider.Unary {
    /**
     * Decoding reads "type" first and hands the whole input map, type field included, to the
     * matching record codec; each record codec requires that field as a string and then ignores
     * its value, so the kind comes only from this switch. Non-map input fails at getMap before any
     * lookup. Each record's MAP_CODEC is touched only inside these methods, so building this field
     * does not need those codecs, which read CODEC during their own initialization.
     */
    Codec<ContextIntProvider> DISPATCH_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ContextIntProvider, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(map -> {
                // A missing or non-string "type" becomes "", which matches no case and ends in the
                // unknown-type error; "minecraft:uniform" and "uniform" both select Uniform.
                var type = normalizeType(string(map, ops, "type", ""));
                return switch (type) {
                    // mapFirst(v -> v) only widens Pair<Constant, T> to Pair<ContextIntProvider,
                    // T>, so every branch returns the same type.
                    case "constant" -> Constant.MAP_CODEC.codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
                    case "uniform" -> Uniform.MAP_CODEC.codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
                    case "binomial" -> Binomial.MAP_CODEC.codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
                    case "score" -> Score.MAP_CODEC.codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
                    case "storage" -> Storage.MAP_CODEC.codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
                    case "environment_attribute" -> EnvironmentAttribute.MAP_CODEC.codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
                    case "weighted_list" -> WeightedList.MAP_CODEC.codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
                    case "conditional" -> Conditional.MAP_CODEC.codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
                    case "number_dispatcher" -> Dispatcher.MAP_CODEC.codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
                    case "pow" -> Power.MAP_CODEC.codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
                    case "from_float" -> FromFloat.MAP_CODEC.codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
                    // The five aggregate names share one record; the Op chosen here goes into a
                    // freshly built codec, so the decoded Aggregate gets its op from the type name
                    // and not from any field.
                    case "add" -> aggregate(Aggregate.Op.ADD, ops, input);
                    case "mul" -> aggregate(Aggregate.Op.MUL, ops, input);
                    case "min" -> aggregate(Aggregate.Op.MIN, ops, input);
                    case "max" -> aggregate(Aggregate.Op.MAX, ops, input);
                    case "avg" -> aggregate(Aggregate.Op.AVG, ops, input);
                    case "sub" -> binary(Binary.Op.SUB, ops, input);
                    case "div" -> binary(Binary.Op.DIV, ops, input);
                    case "mod" -> binary(Binary.Op.MOD, ops, input);
                    case "floor_div" -> binary(Binary.Op.FLOOR_DIV, ops, input);
                    case "floor_mod" -> binary(Binary.Op.FLOOR_MOD, ops, input);
                    case "abs" -> unary(Unary.Op.ABS, ops, input);
                    case "negate" -> unary(Unary.Op.NEGATE, ops, input);
                    default -> DataResult.error(() -> "Unknown int provider type");
                };
            });
        }

        @Override
        public <T> DataResult<T> encode(ContextIntProvider input, DynamicOps<T> ops, T prefix) {
            // Writes the map form for every kind except Reference, which has no case and reaches
            // the error branch. CODEC takes References before they get here, and DIRECT_CODEC
            // turns Constants into bare integers first, so the Constant case is reached only when
            // DISPATCH_CODEC is used directly.
            return switch (input) {
                case Constant value -> Constant.MAP_CODEC.codec().encode(value, ops, prefix);
                case Uniform value -> Uniform.MAP_CODEC.codec().encode(value, ops, prefix);
                case Binomial value -> Binomial.MAP_CODEC.codec().encode(value, ops, prefix);
                case Score value -> Score.MAP_CODEC.codec().encode(value, ops, prefix);
                case Storage value -> Storage.MAP_CODEC.codec().encode(value, ops, prefix);
                case EnvironmentAttribute value -> EnvironmentAttribute.MAP_CODEC.codec().encode(value, ops, prefix);
                case WeightedList value -> WeightedList.MAP_CODEC.codec().encode(value, ops, prefix);
                case Conditional value -> Conditional.MAP_CODEC.codec().encode(value, ops, prefix);
                case Dispatcher value -> Dispatcher.MAP_CODEC.codec().encode(value, ops, prefix);
                case Power value -> Power.MAP_CODEC.codec().encode(value, ops, prefix);
                case FromFloat value -> FromFloat.MAP_CODEC.codec().encode(value, ops, prefix);
                // value.op() rebuilds the codec for that op, so a MUL aggregate is written with
                // type "minecraft:mul".
                case Aggregate value -> Aggregate.mapCodec(value.op()).codec().encode(value, ops, prefix);
                case Binary value -> Binary.mapCodec(value.op()).codec().encode(value, ops, prefix);
                case Unary value -> Unary.mapCodec(value.op()).codec().encode(value, ops, prefix);
                default -> DataResult.error(() -> "Unsupported int provider: " + input.getClass().getSimpleName());
            };
        }
    };

    // Plain integers are written and read as constants
    Codec<ContextIntProvider> DIRECT_CODEC = Codec.either(Codec.INT, DISPATCH_CODEC)
            .xmap(value -> value.map(Constant::new, provider -> provider), provider -> switch (provider) {
                // Only Constant takes the integer side, so constant(7) is written as 7 while every
                // other provider goes through the map form.
                case Constant(int amount) -> Either.left(amount);
                default -> Either.right(provider);
            });

    /**
     * Codec.either tries the left codec first, so on decode a string that parses as an identifier
     * becomes a Reference, and anything else, such as 7 or a map with a "type", falls to
     * DIRECT_CODEC, which in turn tries an integer before the map form. On encode only Reference
     * takes the identifier side.
     */
    Codec<ContextIntProvider> CODEC = Codec.either(Identifier.CODEC, DIRECT_CODEC)
            .xmap(value -> value.map(Reference::new, provider -> provider), provider -> provider instanceof Reference(Identifier id) ? Either.left(id) : Either.right(provider));

    static ContextIntProvider constant(int value) {
        return new Constant(value);
    }

    static ContextIntProvider reference(Identifier id) {
        return new Reference(id);
    }

    /**
     * Wraps both bounds as constants, so uniform(1, 6) equals uniform(constant(1), constant(6))
     * and encodes as {type: "minecraft:uniform", min: 1, max: 6}.
     */
    static ContextIntProvider uniform(int min, int max) {
        return uniform(constant(min), constant(max));
    }

    static ContextIntProvider uniform(ContextIntProvider min, ContextIntProvider max) {
        return new Uniform(min, max);
    }

    static ContextIntProvider binomial(int n, float p) {
        return binomial(constant(n), ContextFloatProvider.constant(p));
    }

    static ContextIntProvider binomial(ContextIntProvider n, ContextFloatProvider p) {
        return new Binomial(n, p);
    }

    static ContextIntProvider score(EntityTarget target, String objective) {
        return score(target, objective, constant(0));
    }

    /**
     * A null fallback becomes constant(0), the same value the codec supplies when "fallback" is
     * absent, so a built Score and a decoded one without that field compare equal. The objective
     * argument is stored in the record component named score.
     */
    static ContextIntProvider score(EntityTarget target, String objective, ContextIntProvider fallback) {
        return new Score(target, objective, fallback == null ? constant(0) : fallback);
    }

    static ContextIntProvider storage(Identifier storage, String path) {
        return storage(storage, path, constant(0));
    }

    static ContextIntProvider storage(Identifier storage, String path, ContextIntProvider fallback) {
        return new Storage(storage, path, fallback == null ? constant(0) : fallback);
    }

    static ContextIntProvider environmentAttribute(Identifier attribute) {
        return new EnvironmentAttribute(attribute);
    }

    static ContextIntProvider weightedList(List<WeightedEntry> distribution) {
        return new WeightedList(distribution);
    }

    /**
     * The WeightedEntry constructor throws IllegalArgumentException for a weight of zero or less,
     * so weighted(p, 0) fails here rather than later at encoding.
     */
    static WeightedEntry weighted(ContextIntProvider data, int weight) {
        return new WeightedEntry(data, weight);
    }

    static ContextIntProvider conditional(Condition condition, ContextIntProvider onTrue, ContextIntProvider onFalse) {
        return new Conditional(condition, onTrue, onFalse == null ? constant(0) : onFalse);
    }

    /**
     * Takes the default before the cases, the reverse of the record's component order; a null
     * default becomes constant(0).
     */
    static ContextIntProvider numberDispatcher(ContextIntProvider defaultProvider, List<DispatcherCase> cases) {
        return new Dispatcher(cases, defaultProvider == null ? constant(0) : defaultProvider);
    }

    static DispatcherCase dispatchCase(Condition condition, ContextIntProvider value) {
        return new DispatcherCase(condition, value);
    }

    /**
     * List.of throws NullPointerException if any input is null, and a call with no inputs yields
     * an empty list, which the codec writes as "inputs": [].
     */
    static ContextIntProvider add(ContextIntProvider... inputs) {
        return new Aggregate(Aggregate.Op.ADD, List.of(inputs));
    }

    static ContextIntProvider mul(ContextIntProvider... inputs) {
        return new Aggregate(Aggregate.Op.MUL, List.of(inputs));
    }

    static ContextIntProvider min(ContextIntProvider... inputs) {
        return new Aggregate(Aggregate.Op.MIN, List.of(inputs));
    }

    static ContextIntProvider max(ContextIntProvider... inputs) {
        return new Aggregate(Aggregate.Op.MAX, List.of(inputs));
    }

    static ContextIntProvider avg(ContextIntProvider... inputs) {
        return new Aggregate(Aggregate.Op.AVG, List.of(inputs));
    }

    /**
     * Left and right keep the given order, which matters because sub, div and the two mod variants
     * are not symmetric.
     */
    static ContextIntProvider sub(ContextIntProvider left, ContextIntProvider right) {
        return new Binary(Binary.Op.SUB, left, right);
    }

    static ContextIntProvider div(ContextIntProvider left, ContextIntProvider right) {
        return new Binary(Binary.Op.DIV, left, right);
    }

    static ContextIntProvider mod(ContextIntProvider left, ContextIntProvider right) {
        return new Binary(Binary.Op.MOD, left, right);
    }

    static ContextIntProvider floorDiv(ContextIntProvider left, ContextIntProvider right) {
        return new Binary(Binary.Op.FLOOR_DIV, left, right);
    }

    static ContextIntProvider floorMod(ContextIntProvider left, ContextIntProvider right) {
        return new Binary(Binary.Op.FLOOR_MOD, left, right);
    }

    static ContextIntProvider pow(ContextIntProvider base, ContextIntProvider exponent) {
        return new Power(base, exponent);
    }

    static ContextIntProvider abs(ContextIntProvider input) {
        return new Unary(Unary.Op.ABS, input);
    }

    static ContextIntProvider negate(ContextIntProvider input) {
        return new Unary(Unary.Op.NEGATE, input);
    }

    static ContextIntProvider fromFloat(ContextFloatProvider input) {
        return new FromFloat(input);
    }

    /**
     * Encodes this tree with JavaOps into plain Java values: constant(5) gives the Integer 5, a
     * Reference gives its identifier string, and other kinds give a map with a "type" entry.
     * getOrThrow throws instead of returning a partial result when any part fails to encode.
     */
    default Object value() {
        return CODEC.encodeStart(JavaOps.INSTANCE, this).getOrThrow();
    }

    /**
     * Has no MAP_CODEC and no dispatch type; it exists only in the bare-identifier form handled by
     * CODEC.
     */
    record Reference(Identifier id) implements ContextIntProvider {
    }

    record Constant(int amount) implements ContextIntProvider {
        /**
         * The type getter writes a fixed string and the decoding lambda discards the type it
         * reads; every record codec here with a "type" field follows this pattern.
         */
        static final MapCodec<Constant> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:constant"),
                Codec.INT.fieldOf("value").forGetter(Constant::amount)
        ).apply(i, (type, amount) -> new Constant(amount)));
    }

    record Uniform(ContextIntProvider min, ContextIntProvider max) implements ContextIntProvider {
        /**
         * min and max use CODEC, so each bound may be an integer, an identifier or a nested
         * provider map.
         */
        static final MapCodec<Uniform> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:uniform"),
                CODEC.fieldOf("min").forGetter(Uniform::min),
                CODEC.fieldOf("max").forGetter(Uniform::max)
        ).apply(i, (type, min, max) -> new Uniform(min, max)));
    }

    record Binomial(ContextIntProvider n, ContextFloatProvider p) implements ContextIntProvider {
        /**
         * n recurses into this interface, while p is read with ContextFloatProvider.CODEC.
         */
        static final MapCodec<Binomial> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:binomial"),
                CODEC.fieldOf("n").forGetter(Binomial::n),
                ContextFloatProvider.CODEC.fieldOf("p").forGetter(Binomial::p)
        ).apply(i, (type, n, p) -> new Binomial(n, p)));
    }

    record Score(EntityTarget target, String score, ContextIntProvider fallback) implements ContextIntProvider {
        /**
         * A missing "fallback" decodes as constant(0), and on encode a fallback equal to
         * constant(0) is left out, since Constant is a record compared by value.
         */
        static final MapCodec<Score> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:score"),
                EntityTarget.CODEC.fieldOf("target").forGetter(Score::target),
                Codec.STRING.fieldOf("score").forGetter(Score::score),
                CODEC.optionalFieldOf("fallback", constant(0)).forGetter(Score::fallback)
        ).apply(i, (type, target, score, fallback) -> new Score(target, score, fallback)));
    }

    record Storage(Identifier storage, String path, ContextIntProvider fallback) implements ContextIntProvider {
        /**
         * Mirrors Score: storage is an identifier, path a plain string, and fallback defaults to
         * constant(0) both here and in the factory.
         */
        static final MapCodec<Storage> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:storage"),
                Identifier.CODEC.fieldOf("storage").forGetter(Storage::storage),
                Codec.STRING.fieldOf("path").forGetter(Storage::path),
                CODEC.optionalFieldOf("fallback", constant(0)).forGetter(Storage::fallback)
        ).apply(i, (type, storage, path, fallback) -> new Storage(storage, path, fallback)));
    }

    record EnvironmentAttribute(Identifier attribute) implements ContextIntProvider {
        /**
         * The attribute is read as an identifier only; unlike the numeric fields it cannot be a
         * nested provider.
         */
        static final MapCodec<EnvironmentAttribute> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:environment_attribute"),
                Identifier.CODEC.fieldOf("attribute").forGetter(EnvironmentAttribute::attribute)
        ).apply(i, (type, attribute) -> new EnvironmentAttribute(attribute)));
    }

    record WeightedList(List<WeightedEntry> distribution) implements ContextIntProvider {
        /**
         * listOf accepts an empty distribution; each entry is checked on its own by
         * WeightedEntry.CODEC.
         */
        static final MapCodec<WeightedList> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:weighted_list"),
                WeightedEntry.CODEC.listOf().fieldOf("distribution").forGetter(WeightedList::distribution)
        ).apply(i, (type, distribution) -> new WeightedList(distribution)));
    }

    /**
     * Entries are not providers and carry no "type"; they appear only inside a WeightedList.
     */
    record WeightedEntry(ContextIntProvider data, int weight) {
        /**
         * data accepts every form CODEC accepts, so an entry such as {data: 3, weight: 2} holds a
         * constant.
         */
        static final Codec<WeightedEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                ContextIntProvider.CODEC.fieldOf("data").forGetter(WeightedEntry::data),
                Codec.INT.validate(w -> w > 0 ? DataResult.success(w) : DataResult.error(() -> "weight must be positive: " + w)).fieldOf("weight").forGetter(WeightedEntry::weight)
        ).apply(i, WeightedEntry::new));

        /**
         * CODEC checks the weight first, so decoding returns an error result rather than reaching
         * this check.
         */
        public WeightedEntry {
            if (weight <= 0) {
                throw new IllegalArgumentException("weight must be positive: " + weight);
            }
        }
    }

    record Conditional(Condition condition, ContextIntProvider onTrue, ContextIntProvider onFalse) implements ContextIntProvider {
        /**
         * on_true is required, while on_false defaults to constant(0) and is omitted on encode
         * when equal to it, matching the null handling in conditional().
         */
        static final MapCodec<Conditional> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:conditional"),
                Condition.CODEC.fieldOf("condition").forGetter(Conditional::condition),
                CODEC.fieldOf("on_true").forGetter(Conditional::onTrue),
                CODEC.optionalFieldOf("on_false", constant(0)).forGetter(Conditional::onFalse)
        ).apply(i, (type, condition, onTrue, onFalse) -> new Conditional(condition, onTrue, onFalse)));
    }

    /**
     * The serialized keys are "cases" and "default"; cases is a list of condition and value pairs,
     * and a missing default decodes as constant(0).
     */
    record Dispatcher(List<DispatcherCase> cases, ContextIntProvider defaultProvider) implements ContextIntProvider {
        static final MapCodec<Dispatcher> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:number_dispatcher"),
                DispatcherCase.CODEC.listOf().fieldOf("cases").forGetter(Dispatcher::cases),
                CODEC.optionalFieldOf("default", constant(0)).forGetter(Dispatcher::defaultProvider)
        ).apply(i, (type, cases, defaultProvider) -> new Dispatcher(cases, defaultProvider)));
    }

    record DispatcherCase(Condition condition, ContextIntProvider value) {
        /**
         * value goes through the full CODEC, so a case can hold a bare integer, an identifier or
         * another provider map.
         */
        static final Codec<DispatcherCase> CODEC = RecordCodecBuilder.create(i -> i.group(
                Condition.CODEC.fieldOf("condition").forGetter(DispatcherCase::condition),
                ContextIntProvider.CODEC.fieldOf("value").forGetter(DispatcherCase::value)
        ).apply(i, DispatcherCase::new));
    }

    record Power(ContextIntProvider base, ContextIntProvider exponent) implements ContextIntProvider {
        /**
         * Both base and exponent are full providers; the type is written as "minecraft:pow",
         * matching the "pow" case in decode.
         */
        static final MapCodec<Power> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:pow"),
                CODEC.fieldOf("base").forGetter(Power::base),
                CODEC.fieldOf("exponent").forGetter(Power::exponent)
        ).apply(i, (type, base, exponent) -> new Power(base, exponent)));
    }

    record FromFloat(ContextFloatProvider input) implements ContextIntProvider {
        /**
         * Wraps a float provider read from "input" with ContextFloatProvider.CODEC, under the type
         * name "from_float".
         */
        static final MapCodec<FromFloat> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:from_float"),
                ContextFloatProvider.CODEC.fieldOf("input").forGetter(FromFloat::input)
        ).apply(i, (type, input) -> new FromFloat(input)));
    }

    record Aggregate(Op op, List<ContextIntProvider> inputs) implements ContextIntProvider {
        public enum Op {
            ADD("add"),
            MUL("mul"),
            MIN("min"),
            MAX("max"),
            AVG("avg");

            /**
             * Holds the name without a namespace; mapCodec prefixes "minecraft:" when writing, and
             * decode strips the prefix before matching.
             */
            private final String id;

            Op(String id) {
                this.id = id;
            }

            public String id() {
                return id;
            }
        }

        /**
         * Builds a new codec on every call; the op is captured by both the type getter and the
         * constructor lambda, so the written type matches the op the codec was built for, and ADD
         * yields "minecraft:add".
         */
        static MapCodec<Aggregate> mapCodec(Op op) {
            return RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:" + op.id()),
                    CODEC.listOf().fieldOf("inputs").forGetter(Aggregate::inputs)
            ).apply(i, (type, inputs) -> new Aggregate(op, inputs)));
        }
    }

    record Binary(Op op, ContextIntProvider left, ContextIntProvider right) implements ContextIntProvider {
        public enum Op {
            SUB("sub"),
            DIV("div"),
            MOD("mod"),
            FLOOR_DIV("floor_div"),
            FLOOR_MOD("floor_mod");

            private final String id;

            Op(String id) {
                this.id = id;
            }

            public String id() {
                return id;
            }
        }

        /**
         * Same per-op construction as Aggregate.mapCodec, with two required operands under "left"
         * and "right"; FLOOR_DIV writes type "minecraft:floor_div".
         */
        static MapCodec<Binary> mapCodec(Op op) {
            return RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:" + op.id()),
                    CODEC.fieldOf("left").forGetter(Binary::left),
                    CODEC.fieldOf("right").forGetter(Binary::right)
            ).apply(i, (type, left, right) -> new Binary(op, left, right)));
        }
    }

    record Unary(Op op, ContextIntProvider input) implements ContextIntProvider {
        public enum Op {
            ABS("abs"),
            NEGATE("negate");

            private final String id;

            Op(String id) {
                this.id = id;
            }

            public String id() {
                return id;
            }
        }

        /**
         * Same per-op construction with a single required "input"; NEGATE writes type
         * "minecraft:negate".
         */
        static MapCodec<Unary> mapCodec(Op op) {
            return RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:" + op.id()),
                    CODEC.fieldOf("input").forGetter(Unary::input)
            ).apply(i, (type, input) -> new Unary(op, input)));
        }
    }

    /**
     * Shared by the five aggregate cases in decode; it widens the decoded Aggregate to the
     * interface type.
     */
    private static <T> DataResult<Pair<ContextIntProvider, T>> aggregate(Aggregate.Op op, DynamicOps<T> ops, T input) {
        return Aggregate.mapCodec(op).codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
    }

    private static <T> DataResult<Pair<ContextIntProvider, T>> binary(Binary.Op op, DynamicOps<T> ops, T input) {
        return Binary.mapCodec(op).codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
    }

    private static <T> DataResult<Pair<ContextIntProvider, T>> unary(Unary.Op op, DynamicOps<T> ops, T input) {
        return Unary.mapCodec(op).codec().decode(ops, input).map(value -> value.mapFirst(v -> v));
    }

    // Drops the namespace, so "minecraft:add" and "add" match the same type
    private static String normalizeType(String type) {
        // Uses the first colon, so "minecraft:floor_mod" gives "floor_mod", any other namespace is
        // stripped the same way, and "a:b:c" gives "b:c", which matches no case.
        int separator = type.indexOf(':');
        return separator >= 0 ? type.substring(separator + 1) : type;
    }

    private static <T> String string(MapLike<T> map, DynamicOps<T> ops, String key, String fallback) {
        T value = map.get(key);
        // Returns the fallback both when the key is absent and when its value is not a string,
        // such as a number, so decode treats both as an unknown type.
        return value == null ? fallback : ops.getStringValue(value).result().orElse(fallback);
    }
}
