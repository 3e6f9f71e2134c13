/*
 * Models the environment definitions a game test can refer to as a sealed family of seven records,
 * and converts them to and from serialized maps through one hand-written codec. Decoding reads the
 * map's "type" string, strips any namespace, and passes the whole input to the matching record's
 * map codec. Encoding dispatches on the runtime record type instead. Each record codec writes a
 * fixed namespaced type and ignores the type it reads, so the dispatcher alone decides which
 * record is built. Static factories build records without going through the codecs.
 */
package net.lannono.packwright.data.registry;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.lannono.packwright.data.worldgen.AttributeValue;

public sealed interface TestEnvironment permits TestEnvironment.AllOf, TestEnvironment.Weather, TestEnvironment.Difficulty, TestEnvironment.GameRules, TestEnvironment.Functions, TestEnvironment.ClockTime, TestEnvironment.Timelines {
    Codec<TestEnvironment> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<TestEnvironment, T>> decode(DynamicOps<T> ops, T input) {
            // Fails at once when the input is not a map. A missing or non-string "type" becomes
            // the empty string, which falls to the default branch and errors, so every accepted
            // input must name a known type.
            return ops.getMap(input).flatMap(map -> {
                String typeName = normalizeType(string(map, ops, "type", ""));
                return switch (typeName) {
                    // The matched record codec decodes the full input again, including "type",
                    // which it requires but discards. mapFirst(env -> env) only widens the pair
                    // from the record type to TestEnvironment. The serialized name "function"
                    // selects the Functions record and "timeline_attributes" selects Timelines.
                    case "all_of" -> AllOf.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(env -> env));
                    case "weather" -> Weather.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(env -> env));
                    case "difficulty" -> Difficulty.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(env -> env));
                    case "game_rules" -> GameRules.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(env -> env));
                    case "function" -> Functions.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(env -> env));
                    case "clock_time" -> ClockTime.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(env -> env));
                    case "timeline_attributes" -> Timelines.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(env -> env));
                    default -> DataResult.error(() -> "Unsupported test environment type");
                };
            });
        }

        // Dispatches by instanceof rather than by a stored type string, and the branches match the
        // permits list one for one, so each permitted record reaches its own codec. The output
        // carries that codec's namespaced type: Weather("rain") encodes with type
        // "minecraft:weather" and weather "rain".
        @Override
        public <T> DataResult<T> encode(TestEnvironment input, DynamicOps<T> ops, T prefix) {
            if (input instanceof AllOf allOf) return AllOf.MAP_CODEC.codec().encode(allOf, ops, prefix);
            if (input instanceof Weather weather) return Weather.MAP_CODEC.codec().encode(weather, ops, prefix);
            if (input instanceof Difficulty difficulty) return Difficulty.MAP_CODEC.codec().encode(difficulty, ops, prefix);
            if (input instanceof GameRules gameRules) return GameRules.MAP_CODEC.codec().encode(gameRules, ops, prefix);
            if (input instanceof Functions functions) return Functions.MAP_CODEC.codec().encode(functions, ops, prefix);
            if (input instanceof ClockTime clockTime) return ClockTime.MAP_CODEC.codec().encode(clockTime, ops, prefix);
            if (input instanceof Timelines timelines) return Timelines.MAP_CODEC.codec().encode(timelines, ops, prefix);
            return DataResult.error(() -> "Unsupported test environment: " + input.getClass().getSimpleName());
        }
    };

    /**
     * List.of copies the varargs into an immutable list and throws on a null element rather than
     * storing it.
     */
    static TestEnvironment allOf(Identifier... definitions) {
        return new AllOf(List.of(definitions));
    }

    static TestEnvironment weather(String weather) {
        return new Weather(weather);
    }

    static TestEnvironment difficulty(String difficulty) {
        return new Difficulty(difficulty);
    }

    static TestEnvironment gameRules(Map<String, AttributeValue> rules) {
        return new GameRules(rules);
    }

    /**
     * Builds a single-entry map, so setting several rules at once needs gameRules with a map built
     * by the caller.
     */
    static TestEnvironment gameRule(String rule, boolean value) {
        return new GameRules(Map.of(rule, AttributeValue.ofBoolean(value)));
    }

    static TestEnvironment gameRule(String rule, int value) {
        return new GameRules(Map.of(rule, AttributeValue.ofInt(value)));
    }

    /**
     * Either identifier may be null; ofNullable turns it into an empty Optional, which the codec
     * then leaves out of the output instead of writing a null.
     */
    static TestEnvironment functions(Identifier setup, Identifier teardown) {
        return new Functions(Optional.ofNullable(setup), Optional.ofNullable(teardown));
    }

    static TestEnvironment clockTime(Identifier clock, int time) {
        return new ClockTime(clock, time);
    }

    static TestEnvironment timelines(Identifier... timelines) {
        return new Timelines(List.of(timelines));
    }

    record AllOf(List<Identifier> definitions) implements TestEnvironment {
        /**
         * The type getter ignores the record and returns a constant, so encoding always writes
         * "minecraft:all_of", and the decoded type is dropped in apply. Every other record codec
         * below follows the same pattern.
         */
        static final MapCodec<AllOf> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(typeValue -> "minecraft:all_of"),
                Identifier.CODEC.listOf().fieldOf("definitions").forGetter(AllOf::definitions)
        ).apply(i, (type, definitions) -> new AllOf(definitions)));
    }

    record Weather(String weather) implements TestEnvironment {
        static final MapCodec<Weather> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(typeValue -> "minecraft:weather"),
                Codec.STRING.fieldOf("weather").forGetter(Weather::weather)
        ).apply(i, (type, weather) -> new Weather(weather)));
    }

    record Difficulty(String difficulty) implements TestEnvironment {
        static final MapCodec<Difficulty> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(typeValue -> "minecraft:difficulty"),
                Codec.STRING.fieldOf("difficulty").forGetter(Difficulty::difficulty)
        ).apply(i, (type, difficulty) -> new Difficulty(difficulty)));
    }

    record GameRules(Map<String, AttributeValue> rules) implements TestEnvironment {
        static final MapCodec<GameRules> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(typeValue -> "minecraft:game_rules"),
                Codec.unboundedMap(Codec.STRING, AttributeValue.CODEC).fieldOf("rules").forGetter(GameRules::rules)
        ).apply(i, (type, rules) -> new GameRules(rules)));
    }

    record Functions(Optional<Identifier> setup, Optional<Identifier> teardown) implements TestEnvironment {
        /**
         * An absent key decodes to Optional.empty, and an empty Optional encodes to no key, so a
         * function environment may carry only setup, only teardown, or neither.
         */
        static final MapCodec<Functions> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(typeValue -> "minecraft:function"),
                Identifier.CODEC.optionalFieldOf("setup").forGetter(Functions::setup),
                Identifier.CODEC.optionalFieldOf("teardown").forGetter(Functions::teardown)
        ).apply(i, (type, setup, teardown) -> new Functions(setup, teardown)));
    }

    record ClockTime(Identifier clock, int time) implements TestEnvironment {
        static final MapCodec<ClockTime> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(typeValue -> "minecraft:clock_time"),
                Identifier.CODEC.fieldOf("clock").forGetter(ClockTime::clock),
                Codec.INT.fieldOf("time").forGetter(ClockTime::time)
        ).apply(i, (type, clock, time) -> new ClockTime(clock, time)));
    }

    record Timelines(List<Identifier> timelines) implements TestEnvironment {
        static final MapCodec<Timelines> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("type").forGetter(typeValue -> "minecraft:timeline_attributes"),
                Identifier.CODEC.listOf().fieldOf("timelines").forGetter(Timelines::timelines)
        ).apply(i, (type, timelines) -> new Timelines(timelines)));
    }

    // Strips the namespace, so "minecraft:weather" and "weather" match the same type.
    private static String normalizeType(String type) {
        // Splits at the first colon only, so "a:b:c" yields "b:c", which matches no case in decode
        // and is rejected.
        int separator = type.indexOf(':');
        return separator >= 0 ? type.substring(separator + 1) : type;
    }

    /**
     * Returns the fallback both when the key is absent and when its value is not a string, because
     * the failed getStringValue result becomes an empty Optional instead of an error.
     */
    private static <T> String string(MapLike<T> map, DynamicOps<T> ops, String key, String fallback) {
        T value = map.get(key);
        return value == null ? fallback : ops.getStringValue(value).result().orElse(fallback);
    }
}
