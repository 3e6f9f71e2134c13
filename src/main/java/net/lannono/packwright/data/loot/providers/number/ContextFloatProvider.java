/*
 * Turns float providers into serialized data and back, using the com.mojang.serialization codec
 * library, and models each provider kind as a record in a sealed tree. CODEC works in layers. An
 * identifier becomes a Reference, a bare float becomes a Constant, and any other value goes to
 * DISPATCH_CODEC. That codec reads the "type" field, strips any namespace and hands the whole map
 * to the matching record's MapCodec. Nested record fields decode through CODEC again, so providers
 * can nest to any depth. The static factories build the same records in code and, like the codecs,
 * put a zero constant where an optional provider is missing.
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
import net.lannono.packwright.data.registry.enchantment.LevelBasedValue;

/**
 * Every subtype is listed here, and encoding picks among them with instanceof checks. A new kind
 * needs a permits entry, a decode case and an encode branch, or it decodes or encodes to an error
 * result.
 */
public sealed interface ContextFloatProvider permits
        ContextFloatProvider.Reference,
        ContextFloatProvider.Constant,
        ContextFloatProvider.Uniform,
        ContextFloatProvider.EnchantmentLevel,
        ContextFloatProvider.Storage,
        ContextFloatProvider.EnvironmentAttribute,
        ContextFloatProvider.WeightedList,
        ContextFloatProvider.Conditional,
        ContextFloatProvider.Dispatcher,
        ContextFloatProvider.Power,
        ContextFloatProvider.FromInt,
        ContextFloatProvider.Aggregate,
        ContextFloatProvider.Binary,
        ContextFloatProvider.Unary {
    /**
     * Written by hand rather than as a keyed dispatch, so that "type" can be normalized and
     * several type names can share one record with different ops.
     */
    Codec<ContextFloatProvider> DISPATCH_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ContextFloatProvider, T>> decode(DynamicOps<T> ops, T input) {
            // Input that is not a map fails here, so a bare number or identifier only decodes
            // through DIRECT_CODEC or CODEC.
            return ops.getMap(input).flatMap(map -> {
                // A missing "type", or one that is not a string, becomes "" and falls through to
                // the default error.
                String type = normalizeType(string(map, ops, "type", ""));
                return switch (type) {
                    // The full input, "type" included, is passed on because each record codec
                    // requires the field. The mapFirst identity only widens Pair<Constant, T> to
                    // Pair<ContextFloatProvider, T>.
                    case "constant" -> Constant.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                    case "uniform" -> Uniform.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                    case "enchantment_level" -> EnchantmentLevel.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                    case "storage" -> Storage.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                    case "environment_attribute" -> EnvironmentAttribute.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                    case "weighted_list" -> WeightedList.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                    case "conditional" -> Conditional.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                    case "number_dispatcher" -> Dispatcher.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                    case "pow" -> Power.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                    case "from_int" -> FromInt.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                    // The six aggregate names share the Aggregate record, and the op is fixed by
                    // the case taken. For example, {"type":"minecraft:max","inputs":[...]}
                    // normalizes to "max" and decodes as Aggregate(MAX, inputs).
                    case "add" -> aggregate(Aggregate.Op.ADD, ops, input);
                    case "mul" -> aggregate(Aggregate.Op.MUL, ops, input);
                    case "min" -> aggregate(Aggregate.Op.MIN, ops, input);
                    case "max" -> aggregate(Aggregate.Op.MAX, ops, input);
                    case "avg" -> aggregate(Aggregate.Op.AVG, ops, input);
                    case "length" -> aggregate(Aggregate.Op.LENGTH, ops, input);
                    case "sub" -> binary(Binary.Op.SUB, ops, input);
                    case "div" -> binary(Binary.Op.DIV, ops, input);
                    case "mod" -> binary(Binary.Op.MOD, ops, input);
                    case "abs" -> unary(Unary.Op.ABS, ops, input);
                    case "negate" -> unary(Unary.Op.NEGATE, ops, input);
                    case "sqrt" -> unary(Unary.Op.SQRT, ops, input);
                    case "sin" -> unary(Unary.Op.SIN, ops, input);
                    case "cos" -> unary(Unary.Op.COS, ops, input);
                    case "floor" -> unary(Unary.Op.FLOOR, ops, input);
                    case "ceil" -> unary(Unary.Op.CEIL, ops, input);
                    case "round" -> unary(Unary.Op.ROUND, ops, input);
                    case "truncate" -> unary(Unary.Op.TRUNCATE, ops, input);
                    // Reference has no case because CODEC turns identifiers into References before
                    // this codec is reached.
                    default -> DataResult.error(() -> "Unknown float provider type");
                };
            });
        }

        // Each record codec writes its own "minecraft:"-prefixed type through a getter, so encoded
        // output always carries the namespaced type, even though decoding accepts it without one.
        @Override
        public <T> DataResult<T> encode(ContextFloatProvider input, DynamicOps<T> ops, T prefix) {
            // Through DIRECT_CODEC a Constant becomes a bare float and never reaches this branch.
            // The branch is used only when DISPATCH_CODEC is called directly.
            if (input instanceof Constant value) return Constant.MAP_CODEC.codec().encode(value, ops, prefix);
            if (input instanceof Uniform value) return Uniform.MAP_CODEC.codec().encode(value, ops, prefix);
            if (input instanceof EnchantmentLevel value) return EnchantmentLevel.MAP_CODEC.codec().encode(value, ops, prefix);
            if (input instanceof Storage value) return Storage.MAP_CODEC.codec().encode(value, ops, prefix);
            if (input instanceof EnvironmentAttribute value) return EnvironmentAttribute.MAP_CODEC.codec().encode(value, ops, prefix);
            if (input instanceof WeightedList value) return WeightedList.MAP_CODEC.codec().encode(value, ops, prefix);
            if (input instanceof Conditional value) return Conditional.MAP_CODEC.codec().encode(value, ops, prefix);
            if (input instanceof Dispatcher value) return Dispatcher.MAP_CODEC.codec().encode(value, ops, prefix);
            if (input instanceof Power value) return Power.MAP_CODEC.codec().encode(value, ops, prefix);
            if (input instanceof FromInt value) return FromInt.MAP_CODEC.codec().encode(value, ops, prefix);
            // The op-specific codec is built on each call, and its type string comes from
            // value.op().
            if (input instanceof Aggregate value) return Aggregate.mapCodec(value.op()).codec().encode(value, ops, prefix);
            if (input instanceof Binary value) return Binary.mapCodec(value.op()).codec().encode(value, ops, prefix);
            if (input instanceof Unary value) return Unary.mapCodec(value.op()).codec().encode(value, ops, prefix);
            // Reference lands here when DISPATCH_CODEC is used on its own; under CODEC it is
            // encoded before this point.
            return DataResult.error(() -> "Unsupported float provider: " + input.getClass().getSimpleName());
        }
    };

    /**
     * Codec.either tries FLOAT first, so 2.5 decodes as Constant(2.5). Encoding sends a Constant
     * back to the left side, so Constant(2.5) is written as 2.5, not as a typed map.
     */
    Codec<ContextFloatProvider> DIRECT_CODEC = Codec.either(Codec.FLOAT, DISPATCH_CODEC)
            .xmap(result -> result.map(Constant::new, value -> value), value -> value instanceof Constant(float v) ? Either.left(v) : Either.right(value));
    /**
     * The identifier is tried first, so any input that decodes as an Identifier becomes a
     * Reference and never reaches the float or typed-map forms. A Reference encodes back to the
     * bare identifier.
     */
    Codec<ContextFloatProvider> CODEC = Codec.either(Identifier.CODEC, DIRECT_CODEC)
            .xmap(result -> result.map(Reference::new, value -> value), value -> value instanceof Reference(Identifier id) ? Either.left(id) : Either.right(value));

    /**
     * Narrows through Number.floatValue, so Integer 3 becomes 3.0F and a double is rounded to the
     * nearest float. A null argument throws NullPointerException.
     */
    static ContextFloatProvider constant(Number value) {
        return new Constant(value.floatValue());
    }

    static ContextFloatProvider reference(Identifier id) {
        return new Reference(id);
    }

    /**
     * Both bounds are wrapped as constants, so the result encodes as {"min": min, "max": max} with
     * plain numbers.
     */
    static ContextFloatProvider uniform(Number min, Number max) {
        return uniform(constant(min), constant(max));
    }

    static ContextFloatProvider uniform(ContextFloatProvider min, ContextFloatProvider max) {
        return new Uniform(min, max);
    }

    static ContextFloatProvider enchantmentLevel(float amount) {
        return enchantmentLevel(LevelBasedValue.constant(amount));
    }

    static ContextFloatProvider enchantmentLevel(LevelBasedValue amount) {
        return new EnchantmentLevel(amount);
    }

    /**
     * Uses the same zero fallback that Storage.MAP_CODEC supplies when "fallback" is absent, so
     * code-built and decoded values compare equal.
     */
    static ContextFloatProvider storage(Identifier storage, String path) {
        return storage(storage, path, constant(0F));
    }

    static ContextFloatProvider storage(Identifier storage, String path, ContextFloatProvider fallback) {
        // A null fallback is replaced rather than stored, so the record never holds null there and
        // encoding never meets a null provider.
        return new Storage(storage, path, fallback == null ? constant(0F) : fallback);
    }

    static ContextFloatProvider environmentAttribute(Identifier attribute) {
        return new EnvironmentAttribute(attribute);
    }

    static ContextFloatProvider weightedList(List<WeightedEntry> distribution) {
        return new WeightedList(distribution);
    }

    /**
     * The WeightedEntry constructor throws for a weight of zero or less, so weighted(x, 0) fails
     * at once.
     */
    static WeightedEntry weighted(ContextFloatProvider data, int weight) {
        return new WeightedEntry(data, weight);
    }

    static ContextFloatProvider conditional(Condition condition, ContextFloatProvider onTrue, ContextFloatProvider onFalse) {
        // Passing null for onFalse gives zero, matching the default used when "on_false" is
        // absent.
        return new Conditional(condition, onTrue, onFalse == null ? constant(0F) : onFalse);
    }

    static ContextFloatProvider numberDispatcher(ContextFloatProvider defaultProvider, List<DispatcherCase> cases) {
        // The factory takes the default first, but the record stores cases first. A null default
        // becomes zero.
        return new Dispatcher(cases, defaultProvider == null ? constant(0F) : defaultProvider);
    }

    static DispatcherCase dispatchCase(Condition condition, ContextFloatProvider value) {
        return new DispatcherCase(condition, value);
    }

    /**
     * List.of gives an immutable list and throws NullPointerException on any null element. Calling
     * with no arguments stores an empty list, which still encodes as "inputs": [].
     */
    static ContextFloatProvider add(ContextFloatProvider... inputs) {
        return new Aggregate(Aggregate.Op.ADD, List.of(inputs));
    }

    static ContextFloatProvider mul(ContextFloatProvider... inputs) {
        return new Aggregate(Aggregate.Op.MUL, List.of(inputs));
    }

    static ContextFloatProvider min(ContextFloatProvider... inputs) {
        return new Aggregate(Aggregate.Op.MIN, List.of(inputs));
    }

    static ContextFloatProvider max(ContextFloatProvider... inputs) {
        return new Aggregate(Aggregate.Op.MAX, List.of(inputs));
    }

    static ContextFloatProvider avg(ContextFloatProvider... inputs) {
        return new Aggregate(Aggregate.Op.AVG, List.of(inputs));
    }

    static ContextFloatProvider length(ContextFloatProvider... inputs) {
        return new Aggregate(Aggregate.Op.LENGTH, List.of(inputs));
    }

    /**
     * The order of operands is kept: left is written to the "left" field and right to the "right"
     * field.
     */
    static ContextFloatProvider sub(ContextFloatProvider left, ContextFloatProvider right) {
        return new Binary(Binary.Op.SUB, left, right);
    }

    static ContextFloatProvider div(ContextFloatProvider left, ContextFloatProvider right) {
        return new Binary(Binary.Op.DIV, left, right);
    }

    static ContextFloatProvider mod(ContextFloatProvider left, ContextFloatProvider right) {
        return new Binary(Binary.Op.MOD, left, right);
    }

    static ContextFloatProvider pow(ContextFloatProvider base, ContextFloatProvider exponent) {
        return new Power(base, exponent);
    }

    static ContextFloatProvider abs(ContextFloatProvider input) {
        return new Unary(Unary.Op.ABS, input);
    }

    static ContextFloatProvider negate(ContextFloatProvider input) {
        return new Unary(Unary.Op.NEGATE, input);
    }

    static ContextFloatProvider sqrt(ContextFloatProvider input) {
        return new Unary(Unary.Op.SQRT, input);
    }

    static ContextFloatProvider sin(ContextFloatProvider input) {
        return new Unary(Unary.Op.SIN, input);
    }

    static ContextFloatProvider cos(ContextFloatProvider input) {
        return new Unary(Unary.Op.COS, input);
    }

    static ContextFloatProvider floor(ContextFloatProvider input) {
        return new Unary(Unary.Op.FLOOR, input);
    }

    static ContextFloatProvider ceil(ContextFloatProvider input) {
        return new Unary(Unary.Op.CEIL, input);
    }

    static ContextFloatProvider round(ContextFloatProvider input) {
        return new Unary(Unary.Op.ROUND, input);
    }

    static ContextFloatProvider truncate(ContextFloatProvider input) {
        return new Unary(Unary.Op.TRUNCATE, input);
    }

    static ContextFloatProvider fromInt(ContextIntProvider input) {
        return new FromInt(input);
    }

    /**
     * Encodes through CODEC into plain Java objects and throws if encoding returns an error. A
     * Constant comes back as a bare float and a Reference as the identifier form, not as a map.
     */
    default Object value() {
        return CODEC.encodeStart(JavaOps.INSTANCE, this).getOrThrow();
    }

    /**
     * Has no MapCodec of its own and is only read or written through CODEC's identifier branch.
     */
    record Reference(Identifier id) implements ContextFloatProvider {
    }

    /**
     * "type" is required on decode but its value is ignored in apply, since dispatch already
     * happened. On encode the getter always writes "minecraft:constant".
     */
    record Constant(float amount) implements ContextFloatProvider {
        static final MapCodec<Constant> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:constant"),
                Codec.FLOAT.fieldOf("value").forGetter(Constant::amount)
        ).apply(i, (type, amount) -> new Constant(amount)));
    }

    /**
     * The bounds go through the full CODEC, so each can be a number, an identifier or a nested
     * typed map.
     */
    record Uniform(ContextFloatProvider min, ContextFloatProvider max) implements ContextFloatProvider {
        static final MapCodec<Uniform> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:uniform"),
                CODEC.fieldOf("min").forGetter(Uniform::min),
                CODEC.fieldOf("max").forGetter(Uniform::max)
        ).apply(i, (type, min, max) -> new Uniform(min, max)));
    }

    record EnchantmentLevel(LevelBasedValue amount) implements ContextFloatProvider {
        static final MapCodec<EnchantmentLevel> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:enchantment_level"),
                LevelBasedValue.CODEC.fieldOf("amount").forGetter(EnchantmentLevel::amount)
        ).apply(i, (type, amount) -> new EnchantmentLevel(amount)));
    }

    /**
     * "fallback" is optional and defaults to constant 0. Because Constant is a record, a fallback
     * equal to Constant(0) counts as the default and is left out when encoding.
     */
    record Storage(Identifier storage, String path, ContextFloatProvider fallback) implements ContextFloatProvider {
        static final MapCodec<Storage> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:storage"),
                Identifier.CODEC.fieldOf("storage").forGetter(Storage::storage),
                Codec.STRING.fieldOf("path").forGetter(Storage::path),
                CODEC.optionalFieldOf("fallback", ContextFloatProvider.constant(0F)).forGetter(Storage::fallback)
        ).apply(i, (type, storage, path, fallback) -> new Storage(storage, path, fallback)));
    }

    record EnvironmentAttribute(Identifier attribute) implements ContextFloatProvider {
        static final MapCodec<EnvironmentAttribute> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:environment_attribute"),
                Identifier.CODEC.fieldOf("attribute").forGetter(EnvironmentAttribute::attribute)
        ).apply(i, (type, attribute) -> new EnvironmentAttribute(attribute)));
    }

    /**
     * "distribution" is required. The list codec passes each element through WeightedEntry.CODEC,
     * so one bad weight fails the whole list.
     */
    record WeightedList(List<WeightedEntry> distribution) implements ContextFloatProvider {
        static final MapCodec<WeightedList> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:weighted_list"),
                WeightedEntry.CODEC.listOf().fieldOf("distribution").forGetter(WeightedList::distribution)
        ).apply(i, (type, distribution) -> new WeightedList(distribution)));
    }

    record WeightedEntry(ContextFloatProvider data, int weight) {
        /**
         * The validate step runs before apply, so a decoded weight of zero or less gives an error
         * result before the throwing constructor can run.
         */
        static final Codec<WeightedEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                ContextFloatProvider.CODEC.fieldOf("data").forGetter(WeightedEntry::data),
                Codec.INT.validate(w -> w > 0 ? DataResult.success(w) : DataResult.error(() -> "weight must be positive: " + w)).fieldOf("weight").forGetter(WeightedEntry::weight)
        ).apply(i, WeightedEntry::new));

        /**
         * A weight of zero or less throws IllegalArgumentException from the weighted(...) factory,
         * while CODEC returns an error result for it.
         */
        public WeightedEntry {
            if (weight <= 0) throw new IllegalArgumentException("weight must be positive: " + weight);
        }
    }

    /**
     * "on_true" is required and "on_false" falls back to constant 0, matching the conditional
     * factory.
     */
    record Conditional(Condition condition, ContextFloatProvider onTrue, ContextFloatProvider onFalse) implements ContextFloatProvider {
        static final MapCodec<Conditional> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:conditional"),
                Condition.CODEC.fieldOf("condition").forGetter(Conditional::condition),
                CODEC.fieldOf("on_true").forGetter(Conditional::onTrue),
                CODEC.optionalFieldOf("on_false", ContextFloatProvider.constant(0F)).forGetter(Conditional::onFalse)
        ).apply(i, (type, condition, onTrue, onFalse) -> new Conditional(condition, onTrue, onFalse)));
    }

    /**
     * "cases" is required, but an empty list is accepted. "default" falls back to constant 0.
     */
    record Dispatcher(List<DispatcherCase> cases, ContextFloatProvider defaultProvider) implements ContextFloatProvider {
        static final MapCodec<Dispatcher> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:number_dispatcher"),
                DispatcherCase.CODEC.listOf().fieldOf("cases").forGetter(Dispatcher::cases),
                CODEC.optionalFieldOf("default", ContextFloatProvider.constant(0F)).forGetter(Dispatcher::defaultProvider)
        ).apply(i, (type, cases, defaultProvider) -> new Dispatcher(cases, defaultProvider)));
    }

    /**
     * Stored as a plain object inside "cases", so it has no "type" field and never goes through
     * DISPATCH_CODEC.
     */
    record DispatcherCase(Condition condition, ContextFloatProvider value) {
        static final Codec<DispatcherCase> CODEC = RecordCodecBuilder.create(i -> i.group(
                Condition.CODEC.fieldOf("condition").forGetter(DispatcherCase::condition),
                ContextFloatProvider.CODEC.fieldOf("value").forGetter(DispatcherCase::value)
        ).apply(i, DispatcherCase::new));
    }

    /**
     * Has its own record and "pow" type, separate from Binary, with fields named "base" and
     * "exponent".
     */
    record Power(ContextFloatProvider base, ContextFloatProvider exponent) implements ContextFloatProvider {
        static final MapCodec<Power> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:pow"),
                CODEC.fieldOf("base").forGetter(Power::base),
                CODEC.fieldOf("exponent").forGetter(Power::exponent)
        ).apply(i, (type, base, exponent) -> new Power(base, exponent)));
    }

    /**
     * The nested value is read with ContextIntProvider.CODEC, not this interface's CODEC.
     */
    record FromInt(ContextIntProvider input) implements ContextFloatProvider {
        static final MapCodec<FromInt> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:from_int"),
                ContextIntProvider.CODEC.fieldOf("input").forGetter(FromInt::input)
        ).apply(i, (type, input) -> new FromInt(input)));
    }

    /**
     * One record serves six type names. The op is not a separate field in the data; it is carried
     * only by the "type" string.
     */
    record Aggregate(Aggregate.Op op, List<ContextFloatProvider> inputs) implements ContextFloatProvider {
        /**
         * On decode the op comes from this parameter, not from the parsed type. On encode the
         * getter writes "minecraft:" plus op.id(), so ADD writes "minecraft:add".
         */
        static MapCodec<Aggregate> mapCodec(Op op) {
            return RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:" + op.id()),
                    CODEC.listOf().fieldOf("inputs").forGetter(Aggregate::inputs)
            ).apply(i, (type, inputs) -> new Aggregate(op, inputs)));
        }

        /**
         * Each id must equal a case label in DISPATCH_CODEC's switch, or an encoded value could
         * not be decoded again.
         */
        public enum Op {
            ADD("add"), MUL("mul"), MIN("min"), MAX("max"), AVG("avg"), LENGTH("length");
            private final String id;
            Op(String id) { this.id = id; }
            public String id() { return id; }
        }
    }

    record Binary(Binary.Op op, ContextFloatProvider left, ContextFloatProvider right) implements ContextFloatProvider {
        /**
         * Works the same way as Aggregate.mapCodec, but with two single-provider fields instead of
         * a list.
         */
        static MapCodec<Binary> mapCodec(Op op) {
            return RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:" + op.id()),
                    CODEC.fieldOf("left").forGetter(Binary::left),
                    CODEC.fieldOf("right").forGetter(Binary::right)
            ).apply(i, (type, left, right) -> new Binary(op, left, right)));
        }

        /**
         * Each id must match a case in DISPATCH_CODEC.
         */
        public enum Op {
            SUB("sub"), DIV("div"), MOD("mod");
            private final String id;
            Op(String id) { this.id = id; }
            public String id() { return id; }
        }
    }

    record Unary(Unary.Op op, ContextFloatProvider input) implements ContextFloatProvider {
        /**
         * The op comes from the caller, and "input" is decoded through the full CODEC.
         */
        static MapCodec<Unary> mapCodec(Op op) {
            return RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.fieldOf("type").forGetter(x -> "minecraft:" + op.id()),
                    CODEC.fieldOf("input").forGetter(Unary::input)
            ).apply(i, (type, input) -> new Unary(op, input)));
        }

        /**
         * These nine ids must match the unary cases in DISPATCH_CODEC's switch.
         */
        public enum Op {
            ABS("abs"), NEGATE("negate"), SQRT("sqrt"), SIN("sin"), COS("cos"), FLOOR("floor"), CEIL("ceil"), ROUND("round"), TRUNCATE("truncate");
            private final String id;
            Op(String id) { this.id = id; }
            public String id() { return id; }
        }
    }

    /**
     * Builds the op's codec and widens the decoded Aggregate to the interface type, as the inline
     * cases do. binary and unary below follow the same pattern.
     */
    private static <T> DataResult<Pair<ContextFloatProvider, T>> aggregate(Aggregate.Op op, DynamicOps<T> ops, T input) {
        return Aggregate.mapCodec(op).codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
    }

    private static <T> DataResult<Pair<ContextFloatProvider, T>> binary(Binary.Op op, DynamicOps<T> ops, T input) {
        return Binary.mapCodec(op).codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
    }

    private static <T> DataResult<Pair<ContextFloatProvider, T>> unary(Unary.Op op, DynamicOps<T> ops, T input) {
        return Unary.mapCodec(op).codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
    }

    /**
     * Cuts at the first colon, so "minecraft:sqrt" and "sqrt" both give "sqrt". Any namespace is
     * accepted, and "a:b:c" gives "b:c", which matches no case.
     */
    private static String normalizeType(String type) {
        int separator = type.indexOf(':');
        return separator >= 0 ? type.substring(separator + 1) : type;
    }

    /**
     * A missing key, or a value that is not a string, returns the fallback instead of an error.
     * For example, "type": 5 gives "".
     */
    private static <T> String string(MapLike<T> map, DynamicOps<T> ops, String key, String fallback) {
        T value = map.get(key);
        return value == null ? fallback : ops.getStringValue(value).result().orElse(fallback);
    }
}
