/*
 * Models a structure processor list as plain Java values and converts it to and from serialized
 * data with DataFixerUpper codecs. ProcessorList holds an ordered, appendable list of Processor
 * values. Processor, Test, PosTest and BlockEntityModifier are sealed interfaces whose records
 * each carry a MapCodec; that MapCodec writes a fixed namespaced type string next to the record's
 * own fields. Each interface's hand-written CODEC decodes by reading that type field, stripping
 * any namespace and handing the whole map to the matching record's MapCodec, and it encodes by
 * pattern-matching on the record. Capped, AllOf, AnyOf and Not nest values of their own interface
 * through the same CODEC, and Rule is a mutable builder that joins the tests, output state and
 * modifier used by a rule processor.
 */
package net.lannono.packwright.data.worldgen;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.lannono.packwright.data.entity.IdOrTag;

/**
 * Mutable fluent builder: every mutator returns this, so calls chain from processorList().
 */
public class ProcessorList {

    /**
     * The processors field is required on decode. The decoded list passes through processors(),
     * which copies it into an ArrayList, so processor() can still append to a decoded instance.
     * Encoding writes the list in its current order.
     */
    public static final Codec<ProcessorList> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Processor.CODEC.listOf().fieldOf("processors").forGetter(o -> o.processors)
    ).apply(instance, processors -> new ProcessorList().processors(processors)));

    /**
     * Keeps insertion order and starts empty, so a fresh instance encodes as an empty processors
     * array.
     */
    private List<Processor> processors = new ArrayList<>();

    /**
     * Entry point for the fluent chain; it does the same as the no-arg constructor.
     */
    public static ProcessorList processorList() {
        return new ProcessorList();
    }

    /**
     * Replaces rather than merges, so earlier processors are discarded. Because the list is
     * copied, later changes to the caller's list do not reach this instance.
     */
    public ProcessorList processors(List<Processor> value) {
        this.processors = new ArrayList<>(value);
        return this;
    }

    /**
     * Appends at the end, so processors are encoded in call order; duplicates are kept.
     */
    public ProcessorList processor(Processor value) {
        this.processors.add(value);
        return this;
    }

    /**
     * Shortcut that wraps the blocks in a BlockIgnore processor and appends it.
     */
    public ProcessorList blockIgnore(List<Identifier> blocks) {
        return processor(Processor.blockIgnore(blocks));
    }

    /**
     * Appends a RuleProcessor holding just this one rule. Calling it twice yields two separate
     * rule processors, not one processor with two rules.
     */
    public ProcessorList rule(Rule rule) {
        return processor(Processor.rule(rule));
    }

    /**
     * Returns the internal list itself, not a copy, so a caller that modifies it changes what
     * CODEC encodes.
     */
    public List<Processor> getProcessors() {
        return processors;
    }

    /**
     * The permits list is the closed set of processor kinds. A new record here also needs a case
     * in the decode string switch and in the encode type switch below, and the encode switch fails
     * to compile until it has one.
     */
    public sealed interface Processor permits Processor.BlockIgnore,
            Processor.BlockRot,
            Processor.BlockAge,
            Processor.Gravity,
            Processor.ProtectedBlocks,
            Processor.Capped,
            Processor.RuleProcessor,
            Processor.BlackstoneReplace,
            Processor.LavaSubmergedBlock,
            Processor.JigsawReplacement,
            Processor.Nop {

        /**
         * Dispatches on the processor_type field by hand rather than through a keyed dispatch
         * codec, so both namespaced and bare type names decode.
         */
        Codec<Processor> CODEC = new Codec<>() {
            @Override
            public <T> DataResult<Pair<Processor, T>> decode(DynamicOps<T> ops, T input) {
                // ops.getMap fails the whole result before any type lookup when the input is not a
                // map.
                return ops.getMap(input).flatMap(map -> {
                    // A missing or non-string processor_type yields the empty fallback, which
                    // matches no case and falls to the error branch.
                    String type = normalizeType(string(map, ops, "processor_type", ""));
                    return switch (type) {
                        // The full input map, type field included, goes to the record's MapCodec,
                        // which re-reads processor_type as a plain string and discards it.
                        // mapFirst(value -> value) only widens Pair<BlockIgnore, T> to
                        // Pair<Processor, T>, because generic types are invariant.
                        case "block_ignore" -> BlockIgnore.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "block_rot" -> BlockRot.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "block_age" -> BlockAge.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "gravity" -> Gravity.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "protected_blocks" -> ProtectedBlocks.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "capped" -> Capped.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "rule" -> RuleProcessor.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "blackstone_replace" -> BlackstoneReplace.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "lava_submerged_block" -> LavaSubmergedBlock.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "jigsaw_replacement" -> JigsawReplacement.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "nop" -> Nop.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        // An unknown name such as "minecraft:foo" normalizes to "foo" and ends
                        // here as an error result rather than an exception.
                        default -> DataResult.error(() -> "Unsupported structure processor type");
                    };
                });
            }

            @Override
            public <T> DataResult<T> encode(Processor input, DynamicOps<T> ops, T prefix) {
                // Exhaustive over the sealed permits list, so no default branch is needed. Each
                // record's MapCodec writes processor_type with the minecraft namespace, so a value
                // decoded from a bare "rule" re-encodes as "minecraft:rule".
                return switch (input) {
                    case BlockIgnore value -> BlockIgnore.MAP_CODEC.codec().encode(value, ops, prefix);
                    case BlockRot value -> BlockRot.MAP_CODEC.codec().encode(value, ops, prefix);
                    case BlockAge value -> BlockAge.MAP_CODEC.codec().encode(value, ops, prefix);
                    case Gravity value -> Gravity.MAP_CODEC.codec().encode(value, ops, prefix);
                    case ProtectedBlocks value -> ProtectedBlocks.MAP_CODEC.codec().encode(value, ops, prefix);
                    case Capped value -> Capped.MAP_CODEC.codec().encode(value, ops, prefix);
                    case RuleProcessor value -> RuleProcessor.MAP_CODEC.codec().encode(value, ops, prefix);
                    case BlackstoneReplace value -> BlackstoneReplace.MAP_CODEC.codec().encode(value, ops, prefix);
                    case LavaSubmergedBlock value -> LavaSubmergedBlock.MAP_CODEC.codec().encode(value, ops, prefix);
                    case JigsawReplacement value -> JigsawReplacement.MAP_CODEC.codec().encode(value, ops, prefix);
                    case Nop value -> Nop.MAP_CODEC.codec().encode(value, ops, prefix);
                };
            }
        };

        /**
         * Wraps the list as given; unlike ProcessorList.processors it makes no copy.
         */
        static Processor blockIgnore(List<Identifier> blocks) {
            return new BlockIgnore(blocks);
        }

        /**
         * List.of makes an immutable list from the varargs and throws NullPointerException on a
         * null element.
         */
        static Processor blockIgnore(Identifier... blocks) {
            return new BlockIgnore(List.of(blocks));
        }

        /**
         * An empty rottable list means the rottable_blocks field is left out when this processor
         * is encoded.
         */
        static Processor blockRot(float integrity) {
            return new BlockRot(integrity, List.of());
        }

        static Processor blockRot(float integrity, List<IdOrTag> rottableBlocks) {
            return new BlockRot(integrity, rottableBlocks);
        }

        static Processor blockAge(float mossiness) {
            return new BlockAge(mossiness);
        }

        static Processor gravity(String heightmap, int offset) {
            return new Gravity(heightmap, offset);
        }

        /**
         * Passes the single identifier through IdOrTag.tag and wraps the result in a one-element
         * list.
         */
        static Processor protectedBlocks(Identifier value) {
            return new ProtectedBlocks(List.of(IdOrTag.tag(value)));
        }

        static Processor protectedBlocks(List<IdOrTag> value) {
            return new ProtectedBlocks(value);
        }

        /**
         * The delegate may be any processor, including another capped one. The limit is encoded
         * through IntProvider.CODEC.
         */
        static Processor capped(Processor delegate, IntProvider limit) {
            return new Capped(delegate, limit);
        }

        /**
         * Puts all the given rules into one RuleProcessor. ProcessorList.rule, by contrast, adds
         * one processor per rule.
         */
        static Processor rule(Rule... rules) {
            return new RuleProcessor(List.of(rules));
        }

        static Processor rule(List<Rule> rules) {
            return new RuleProcessor(rules);
        }

        /**
         * This and the next three factories build records with no components, so every instance of
         * each encodes to just its type string.
         */
        static Processor blackstoneReplace() {
            return new BlackstoneReplace();
        }

        static Processor lavaSubmergedBlock() {
            return new LavaSubmergedBlock();
        }

        static Processor jigsawReplacement() {
            return new JigsawReplacement();
        }

        static Processor nop() {
            return new Nop();
        }

        record BlockIgnore(List<Identifier> blocks) implements Processor {
            /**
             * processor_type comes first with a constant getter, so encoding always emits the
             * namespaced name, while decoding accepts and ignores whatever string is there. This
             * record and the ones below follow the same pattern.
             */
            static final MapCodec<BlockIgnore> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("processor_type").forGetter(value -> "minecraft:block_ignore"),
                    Identifier.CODEC.listOf().fieldOf("blocks").forGetter(BlockIgnore::blocks)
            ).apply(instance, (type, blocks) -> new BlockIgnore(blocks)));
        }

        record BlockRot(float integrity, List<IdOrTag> rottableBlocks) implements Processor {
            /**
             * An empty rottableBlocks list is encoded by omitting rottable_blocks, and a missing
             * field decodes back to List.of(), so an empty list and an absent field round-trip to
             * the same value.
             */
            static final MapCodec<BlockRot> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("processor_type").forGetter(value -> "minecraft:block_rot"),
                    Codec.FLOAT.fieldOf("integrity").forGetter(BlockRot::integrity),
                    IdOrTag.LIST_CODEC.optionalFieldOf("rottable_blocks").forGetter(value -> value.rottableBlocks().isEmpty() ? Optional.empty() : Optional.of(value.rottableBlocks()))
            ).apply(instance, (type, integrity, rottableBlocks) -> new BlockRot(integrity, rottableBlocks.orElse(List.of()))));
        }

        record BlockAge(float mossiness) implements Processor {
            /**
             * mossiness is a required plain float, stored and encoded without a range check.
             */
            static final MapCodec<BlockAge> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("processor_type").forGetter(value -> "minecraft:block_age"),
                    Codec.FLOAT.fieldOf("mossiness").forGetter(BlockAge::mossiness)
            ).apply(instance, (type, mossiness) -> new BlockAge(mossiness)));
        }

        record Gravity(String heightmap, int offset) implements Processor {
            /**
             * heightmap stays a raw string and is not compared against any set of names here;
             * offset is a required int.
             */
            static final MapCodec<Gravity> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("processor_type").forGetter(value -> "minecraft:gravity"),
                    Codec.STRING.fieldOf("heightmap").forGetter(Gravity::heightmap),
                    Codec.INT.fieldOf("offset").forGetter(Gravity::offset)
            ).apply(instance, (type, heightmap, offset) -> new Gravity(heightmap, offset)));
        }

        record ProtectedBlocks(List<IdOrTag> value) implements Processor {
            /**
             * The list sits under the key "value", matching the record component name.
             */
            static final MapCodec<ProtectedBlocks> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("processor_type").forGetter(value -> "minecraft:protected_blocks"),
                    IdOrTag.LIST_CODEC.fieldOf("value").forGetter(ProtectedBlocks::value)
            ).apply(instance, (type, value) -> new ProtectedBlocks(value)));
        }

        record Capped(Processor delegate, IntProvider limit) implements Processor {
            /**
             * delegate nests a full processor object decoded through Processor.CODEC, so it
             * carries its own processor_type field.
             */
            static final MapCodec<Capped> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("processor_type").forGetter(value -> "minecraft:capped"),
                    Processor.CODEC.fieldOf("delegate").forGetter(Capped::delegate),
                    IntProvider.CODEC.fieldOf("limit").forGetter(Capped::limit)
            ).apply(instance, (type, delegate, limit) -> new Capped(delegate, limit)));
        }

        record RuleProcessor(List<Rule> rules) implements Processor {
            /**
             * rules is required, and an empty list decodes to a RuleProcessor with no rules.
             */
            static final MapCodec<RuleProcessor> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("processor_type").forGetter(value -> "minecraft:rule"),
                    Rule.CODEC.listOf().fieldOf("rules").forGetter(RuleProcessor::rules)
            ).apply(instance, (type, rules) -> new RuleProcessor(rules)));
        }

        record BlackstoneReplace() implements Processor {
            /**
             * Carries only the type string; decoding needs nothing beyond processor_type.
             */
            static final MapCodec<BlackstoneReplace> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("processor_type").forGetter(value -> "minecraft:blackstone_replace")
            ).apply(instance, type -> new BlackstoneReplace()));
        }

        record LavaSubmergedBlock() implements Processor {
            static final MapCodec<LavaSubmergedBlock> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("processor_type").forGetter(value -> "minecraft:lava_submerged_block")
            ).apply(instance, type -> new LavaSubmergedBlock()));
        }

        record JigsawReplacement() implements Processor {
            /**
             * Like BlackstoneReplace, this record has no fields, so decoding ignores any extra
             * keys in the map.
             */
            static final MapCodec<JigsawReplacement> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("processor_type").forGetter(value -> "minecraft:jigsaw_replacement")
            ).apply(instance, type -> new JigsawReplacement()));
        }

        record Nop() implements Processor {
            static final MapCodec<Nop> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("processor_type").forGetter(value -> "minecraft:nop")
            ).apply(instance, type -> new Nop()));
        }

        // Drops the namespace so that "minecraft:rule" and "rule" resolve to the same type.
        private static String normalizeType(String type) {
            int separator = type.indexOf(':');
            return separator >= 0 ? type.substring(separator + 1) : type;
        }

        /**
         * Returns fallback when the key is absent or its value is not a string, so the type lookup
         * itself never fails and any error comes from the switch.
         */
        private static <T> String string(MapLike<T> map, DynamicOps<T> ops, String key, String fallback) {
            T value = map.get(key);
            return value == null ? fallback : ops.getStringValue(value).result().orElse(fallback);
        }
    }

    /**
     * Mutable builder for one rule inside a RuleProcessor; each setter returns this.
     */
    public static class Rule {
        /**
         * location_predicate is always written on encode, because its getter wraps the field in
         * Optional.of. position_predicate and block_entity_modifier are written only when
         * non-null. On decode, a missing location_predicate becomes alwaysTrue, so a rule decoded
         * without one re-encodes with an always_true location predicate.
         */
        public static final Codec<Rule> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Test.CODEC.fieldOf("input_predicate").forGetter(o -> o.inputPredicate),
                Test.CODEC.optionalFieldOf("location_predicate").forGetter(o -> Optional.of(o.locationPredicate)),
                PosTest.CODEC.optionalFieldOf("position_predicate").forGetter(o -> Optional.ofNullable(o.positionPredicate)),
                WorldgenBlockState.CODEC.fieldOf("output_state").forGetter(o -> o.outputState),
                BlockEntityModifier.CODEC.optionalFieldOf("block_entity_modifier").forGetter(o -> Optional.ofNullable(o.blockEntityModifier))
        ).apply(instance, (inputPredicate, locationPredicate, positionPredicate, outputState, blockEntityModifier) -> {
            // The optional fields are applied only when present, so absent ones stay null and are
            // again omitted on re-encode.
            Rule rule = new Rule()
                    .inputPredicate(inputPredicate)
                    .locationPredicate(locationPredicate.orElse(Test.alwaysTrue()))
                    .outputState(outputState);
            positionPredicate.ifPresent(rule::positionPredicate);
            blockEntityModifier.ifPresent(rule::blockEntityModifier);
            return rule;
        }));

        /**
         * Defaults to alwaysTrue, so an encoded rule has an input_predicate even if the setter was
         * never called.
         */
        private Test inputPredicate = Test.alwaysTrue();
        private Test locationPredicate = Test.alwaysTrue();
        /**
         * Null means no position predicate, and the codec then omits the field.
         */
        private PosTest positionPredicate;
        /**
         * Has no default and must be set through outputState before encoding, because output_state
         * is a required field.
         */
        private WorldgenBlockState outputState;
        /**
         * Null means no modifier, and block_entity_modifier is then omitted.
         */
        private BlockEntityModifier blockEntityModifier;

        /**
         * Matches exactly inputBlock and outputs the state that WorldgenBlockState.blockState
         * builds for outputBlock. The location test stays alwaysTrue, and the position test and
         * modifier stay unset.
         */
        public static Rule replace(Identifier inputBlock, Identifier outputBlock) {
            return new Rule()
                    .inputPredicate(Test.matchBlock(inputBlock))
                    .outputState(WorldgenBlockState.blockState(outputBlock));
        }

        /**
         * Parses both strings with Identifier.tryParse and delegates to the Identifier overload.
         */
        public static Rule replace(String inputBlock, String outputBlock) {
            return replace(Identifier.tryParse(inputBlock), Identifier.tryParse(outputBlock));
        }

        public Rule inputPredicate(Test value) {
            this.inputPredicate = value;
            return this;
        }

        public Rule locationPredicate(Test value) {
            this.locationPredicate = value;
            return this;
        }

        public Rule positionPredicate(PosTest value) {
            this.positionPredicate = value;
            return this;
        }

        public Rule outputState(WorldgenBlockState value) {
            this.outputState = value;
            return this;
        }

        /**
         * Overload that wraps the block id with WorldgenBlockState.blockState.
         */
        public Rule outputState(Identifier block) {
            return outputState(WorldgenBlockState.blockState(block));
        }

        public Rule blockEntityModifier(BlockEntityModifier value) {
            this.blockEntityModifier = value;
            return this;
        }

        public Test getInputPredicate() {
            return inputPredicate;
        }

        public Test getLocationPredicate() {
            return locationPredicate;
        }

        public PosTest getPositionPredicate() {
            return positionPredicate;
        }

        public WorldgenBlockState getOutputState() {
            return outputState;
        }

        public BlockEntityModifier getBlockEntityModifier() {
            return blockEntityModifier;
        }
    }

    /**
     * Block predicates used for a rule's input and location. They follow the same dispatch scheme
     * as Processor but are keyed on predicate_type.
     */
    public sealed interface Test permits Test.AlwaysTrue,
            Test.BlockMatch,
            Test.BlockStateMatch,
            Test.RandomBlockMatch,
            Test.RandomBlockStateMatch,
            Test.TagMatch,
            Test.AllOf,
            Test.AnyOf,
            Test.Not,
            Test.HeightMatch {

        /**
         * Reads predicate_type, strips a namespace and forwards the whole map to the matching
         * record codec. An absent, non-string or unknown type gives an error result.
         */
        Codec<Test> CODEC = new Codec<>() {
            @Override
            public <T> DataResult<Pair<Test, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    String type = normalizeType(string(map, ops, "predicate_type", ""));
                    return switch (type) {
                        // The case strings must match each record's codec constant after the
                        // namespace is stripped. blockstate_match has no underscore inside
                        // blockstate, unlike block_match.
                        case "always_true" -> AlwaysTrue.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "block_match" -> BlockMatch.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "blockstate_match" -> BlockStateMatch.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "random_block_match" -> RandomBlockMatch.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "random_blockstate_match" -> RandomBlockStateMatch.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "tag_match" -> TagMatch.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "all_of" -> AllOf.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "any_of" -> AnyOf.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "not" -> Not.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "height_match" -> HeightMatch.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        default -> DataResult.error(() -> "Unsupported rule test type");
                    };
                });
            }

            @Override
            public <T> DataResult<T> encode(Test input, DynamicOps<T> ops, T prefix) {
                // Exhaustive switch. AllOf, AnyOf and Not recurse into this same CODEC through
                // their own MapCodecs.
                return switch (input) {
                    case AlwaysTrue value -> AlwaysTrue.MAP_CODEC.codec().encode(value, ops, prefix);
                    case BlockMatch value -> BlockMatch.MAP_CODEC.codec().encode(value, ops, prefix);
                    case BlockStateMatch value -> BlockStateMatch.MAP_CODEC.codec().encode(value, ops, prefix);
                    case RandomBlockMatch value -> RandomBlockMatch.MAP_CODEC.codec().encode(value, ops, prefix);
                    case RandomBlockStateMatch value -> RandomBlockStateMatch.MAP_CODEC.codec().encode(value, ops, prefix);
                    case TagMatch value -> TagMatch.MAP_CODEC.codec().encode(value, ops, prefix);
                    case AllOf value -> AllOf.MAP_CODEC.codec().encode(value, ops, prefix);
                    case AnyOf value -> AnyOf.MAP_CODEC.codec().encode(value, ops, prefix);
                    case Not value -> Not.MAP_CODEC.codec().encode(value, ops, prefix);
                    case HeightMatch value -> HeightMatch.MAP_CODEC.codec().encode(value, ops, prefix);
                };
            }
        };

        static Test alwaysTrue() {
            return new AlwaysTrue();
        }

        static Test matchBlock(Identifier block) {
            return new BlockMatch(block);
        }

        /**
         * Parses with Identifier.tryParse and delegates to the Identifier overload.
         */
        static Test matchBlock(String block) {
            return matchBlock(Identifier.tryParse(block));
        }

        static Test matchBlockState(WorldgenBlockState blockState) {
            return new BlockStateMatch(blockState);
        }

        static Test randomBlockMatch(Identifier block, float probability) {
            return new RandomBlockMatch(block, probability);
        }

        /**
         * Builds a RandomBlockMatch pinned to minecraft:air (withDefaultNamespace("air")) with the
         * given probability.
         */
        @Deprecated
        static Test random(float probability) {
            return new RandomBlockMatch(Identifier.withDefaultNamespace("air"), probability);
        }

        static Test randomBlockStateMatch(WorldgenBlockState blockState, float probability) {
            return new RandomBlockStateMatch(blockState, probability);
        }

        static Test tagMatch(Identifier tag) {
            return new TagMatch(tag);
        }

        /**
         * Varargs go through List.of, so the list is immutable and rejects null tests; calling it
         * with no arguments gives an AllOf with no rules.
         */
        static Test allOf(Test... tests) {
            return new AllOf(List.of(tests));
        }

        static Test anyOf(Test... tests) {
            return new AnyOf(List.of(tests));
        }

        static Test not(Test test) {
            return new Not(test);
        }

        /**
         * The bounds are stored and encoded as given; for example, heightMatch(-64, 0) writes
         * min_inclusive -64 and max_inclusive 0.
         */
        static Test heightMatch(int minInclusive, int maxInclusive) {
            return new HeightMatch(minInclusive, maxInclusive);
        }

        record AlwaysTrue() implements Test {
            /**
             * Has only the type field. It shares the always_true name with PosTest.AlwaysTrue but
             * is a distinct type, chosen by which CODEC decodes the map.
             */
            static final MapCodec<AlwaysTrue> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:always_true")
            ).apply(instance, type -> new AlwaysTrue()));
        }

        record BlockMatch(Identifier block) implements Test {
            /**
             * block is one identifier, written under the key block.
             */
            static final MapCodec<BlockMatch> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:block_match"),
                    Identifier.CODEC.fieldOf("block").forGetter(BlockMatch::block)
            ).apply(instance, (type, block) -> new BlockMatch(block)));
        }

        record BlockStateMatch(WorldgenBlockState blockState) implements Test {
            static final MapCodec<BlockStateMatch> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:blockstate_match"),
                    WorldgenBlockState.CODEC.fieldOf("block_state").forGetter(BlockStateMatch::blockState)
            ).apply(instance, (type, blockState) -> new BlockStateMatch(blockState)));
        }

        record RandomBlockMatch(Identifier block, float probability) implements Test {
            /**
             * probability is a required float, stored without a range check.
             */
            static final MapCodec<RandomBlockMatch> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:random_block_match"),
                    Identifier.CODEC.fieldOf("block").forGetter(RandomBlockMatch::block),
                    Codec.FLOAT.fieldOf("probability").forGetter(RandomBlockMatch::probability)
            ).apply(instance, (type, block, probability) -> new RandomBlockMatch(block, probability)));
        }

        record RandomBlockStateMatch(WorldgenBlockState blockState, float probability) implements Test {
            /**
             * Same shape as BlockStateMatch plus a required probability.
             */
            static final MapCodec<RandomBlockStateMatch> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:random_blockstate_match"),
                    WorldgenBlockState.CODEC.fieldOf("block_state").forGetter(RandomBlockStateMatch::blockState),
                    Codec.FLOAT.fieldOf("probability").forGetter(RandomBlockStateMatch::probability)
            ).apply(instance, (type, blockState, probability) -> new RandomBlockStateMatch(blockState, probability)));
        }

        record TagMatch(Identifier tag) implements Test {
            /**
             * Unlike BlockMatch, the identifier goes under the key tag.
             */
            static final MapCodec<TagMatch> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:tag_match"),
                    Identifier.CODEC.fieldOf("tag").forGetter(TagMatch::tag)
            ).apply(instance, (type, tag) -> new TagMatch(tag)));
        }

        record AllOf(List<Test> rules) implements Test {
            /**
             * Nested tests are full predicate objects with their own predicate_type, so AllOf can
             * hold AnyOf, Not or another AllOf to any depth.
             */
            static final MapCodec<AllOf> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:all_of"),
                    Test.CODEC.listOf().fieldOf("rules").forGetter(AllOf::rules)
            ).apply(instance, (type, rules) -> new AllOf(rules)));
        }

        record AnyOf(List<Test> rules) implements Test {
            /**
             * Same shape as AllOf; only the type string differs.
             */
            static final MapCodec<AnyOf> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:any_of"),
                    Test.CODEC.listOf().fieldOf("rules").forGetter(AnyOf::rules)
            ).apply(instance, (type, rules) -> new AnyOf(rules)));
        }

        record Not(Test rule) implements Test {
            /**
             * rule is a single nested test, not a list.
             */
            static final MapCodec<Not> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:not"),
                    Test.CODEC.fieldOf("rule").forGetter(Not::rule)
            ).apply(instance, (type, rule) -> new Not(rule)));
        }

        record HeightMatch(int minInclusive, int maxInclusive) implements Test {
            /**
             * Both bounds are required int fields.
             */
            static final MapCodec<HeightMatch> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:height_match"),
                    Codec.INT.fieldOf("min_inclusive").forGetter(HeightMatch::minInclusive),
                    Codec.INT.fieldOf("max_inclusive").forGetter(HeightMatch::maxInclusive)
            ).apply(instance, (type, minInclusive, maxInclusive) -> new HeightMatch(minInclusive, maxInclusive)));
        }

        // Drops the namespace so that "minecraft:not" and "not" resolve to the same type.
        private static String normalizeType(String type) {
            int separator = type.indexOf(':');
            return separator >= 0 ? type.substring(separator + 1) : type;
        }

        /**
         * Same lookup as the helper in Processor, used here with the predicate_type key.
         */
        private static <T> String string(MapLike<T> map, DynamicOps<T> ops, String key, String fallback) {
            T value = map.get(key);
            return value == null ? fallback : ops.getStringValue(value).result().orElse(fallback);
        }
    }

    /**
     * Position predicates for Rule.positionPredicate. They dispatch like Test on predicate_type
     * but over a separate, smaller set of names.
     */
    public sealed interface PosTest permits PosTest.AlwaysTrue,
            PosTest.LinearPos,
            PosTest.AxisAlignedLinearPos {

        Codec<PosTest> CODEC = new Codec<>() {
            @Override
            public <T> DataResult<Pair<PosTest, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    // Test and PosTest both read predicate_type, so a map whose type is
                    // always_true decodes to Test.AlwaysTrue or to PosTest.AlwaysTrue depending on
                    // which CODEC is called.
                    String type = normalizeType(string(map, ops, "predicate_type", ""));
                    return switch (type) {
                        case "always_true" -> AlwaysTrue.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "linear_pos" -> LinearPos.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "axis_aligned_linear_pos" ->
                                AxisAlignedLinearPos.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        default -> DataResult.error(() -> "Unsupported position rule test type");
                    };
                });
            }

            @Override
            public <T> DataResult<T> encode(PosTest input, DynamicOps<T> ops, T prefix) {
                return switch (input) {
                    case AlwaysTrue value -> AlwaysTrue.MAP_CODEC.codec().encode(value, ops, prefix);
                    case LinearPos value -> LinearPos.MAP_CODEC.codec().encode(value, ops, prefix);
                    case AxisAlignedLinearPos value -> AxisAlignedLinearPos.MAP_CODEC.codec().encode(value, ops, prefix);
                };
            }
        };

        static PosTest alwaysTrue() {
            return new AlwaysTrue();
        }

        /**
         * Arguments follow the record component order; for example, linearPos(0f, 1f, 0, 10)
         * encodes min_chance 0.0, max_chance 1.0, min_dist 0 and max_dist 10.
         */
        static PosTest linearPos(float minChance, float maxChance, int minDist, int maxDist) {
            return new LinearPos(minChance, maxChance, minDist, maxDist);
        }

        /**
         * axis is a raw string, encoded under the key axis without checks.
         */
        static PosTest axisAlignedLinearPos(String axis, float minChance, float maxChance, int minDist, int maxDist) {
            return new AxisAlignedLinearPos(axis, minChance, maxChance, minDist, maxDist);
        }

        record AlwaysTrue() implements PosTest {
            static final MapCodec<AlwaysTrue> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:always_true")
            ).apply(instance, type -> new AlwaysTrue()));
        }

        record LinearPos(float minChance, float maxChance, int minDist, int maxDist) implements PosTest {
            /**
             * All four numeric fields are required on decode.
             */
            static final MapCodec<LinearPos> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:linear_pos"),
                    Codec.FLOAT.fieldOf("min_chance").forGetter(LinearPos::minChance),
                    Codec.FLOAT.fieldOf("max_chance").forGetter(LinearPos::maxChance),
                    Codec.INT.fieldOf("min_dist").forGetter(LinearPos::minDist),
                    Codec.INT.fieldOf("max_dist").forGetter(LinearPos::maxDist)
            ).apply(instance, (type, minChance, maxChance, minDist, maxDist) -> new LinearPos(minChance, maxChance, minDist, maxDist)));
        }

        record AxisAlignedLinearPos(String axis, float minChance, float maxChance, int minDist, int maxDist) implements PosTest {
            /**
             * Same fields as LinearPos with a required axis string added.
             */
            static final MapCodec<AxisAlignedLinearPos> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("predicate_type").forGetter(value -> "minecraft:axis_aligned_linear_pos"),
                    Codec.STRING.fieldOf("axis").forGetter(AxisAlignedLinearPos::axis),
                    Codec.FLOAT.fieldOf("min_chance").forGetter(AxisAlignedLinearPos::minChance),
                    Codec.FLOAT.fieldOf("max_chance").forGetter(AxisAlignedLinearPos::maxChance),
                    Codec.INT.fieldOf("min_dist").forGetter(AxisAlignedLinearPos::minDist),
                    Codec.INT.fieldOf("max_dist").forGetter(AxisAlignedLinearPos::maxDist)
            ).apply(instance, (type, axis, minChance, maxChance, minDist, maxDist) -> new AxisAlignedLinearPos(axis, minChance, maxChance, minDist, maxDist)));
        }

        // Drops the namespace so that "minecraft:linear_pos" and "linear_pos" resolve to the same type.
        private static String normalizeType(String type) {
            int separator = type.indexOf(':');
            return separator >= 0 ? type.substring(separator + 1) : type;
        }

        /**
         * Same lookup as the other helpers, used here with predicate_type.
         */
        private static <T> String string(MapLike<T> map, DynamicOps<T> ops, String key, String fallback) {
            T value = map.get(key);
            return value == null ? fallback : ops.getStringValue(value).result().orElse(fallback);
        }
    }

    /**
     * Optional modifier on a Rule. It dispatches on the key type rather than processor_type or
     * predicate_type.
     */
    public sealed interface BlockEntityModifier permits BlockEntityModifier.Passthrough,
            BlockEntityModifier.Clear,
            BlockEntityModifier.AppendStatic,
            BlockEntityModifier.AppendLoot {

        Codec<BlockEntityModifier> CODEC = new Codec<>() {
            @Override
            public <T> DataResult<Pair<BlockEntityModifier, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    // A missing or non-string type field falls back to the empty string and so
                    // reaches the error branch.
                    String type = normalizeType(string(map, ops, "type", ""));
                    return switch (type) {
                        case "passthrough" -> Passthrough.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "clear" -> Clear.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "append_static" -> AppendStatic.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        case "append_loot" -> AppendLoot.MAP_CODEC.codec().decode(ops, input).map(pair -> pair.mapFirst(value -> value));
                        default -> DataResult.error(() -> "Unsupported block entity modifier type");
                    };
                });
            }

            @Override
            public <T> DataResult<T> encode(BlockEntityModifier input, DynamicOps<T> ops, T prefix) {
                return switch (input) {
                    case Passthrough value -> Passthrough.MAP_CODEC.codec().encode(value, ops, prefix);
                    case Clear value -> Clear.MAP_CODEC.codec().encode(value, ops, prefix);
                    case AppendStatic value -> AppendStatic.MAP_CODEC.codec().encode(value, ops, prefix);
                    case AppendLoot value -> AppendLoot.MAP_CODEC.codec().encode(value, ops, prefix);
                };
            }
        };

        static BlockEntityModifier passthrough() {
            return new Passthrough();
        }

        static BlockEntityModifier clear() {
            return new Clear();
        }

        /**
         * data is encoded through AttributeValue.CODEC under the data key.
         */
        static BlockEntityModifier appendStatic(AttributeValue data) {
            return new AppendStatic(data);
        }

        /**
         * Stores the loot table id, which is written under loot_table.
         */
        static BlockEntityModifier appendLoot(Identifier lootTable) {
            return new AppendLoot(lootTable);
        }

        record Passthrough() implements BlockEntityModifier {
            /**
             * Passthrough and Clear carry only the type string.
             */
            static final MapCodec<Passthrough> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:passthrough")
            ).apply(instance, type -> new Passthrough()));
        }

        record Clear() implements BlockEntityModifier {
            static final MapCodec<Clear> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:clear")
            ).apply(instance, type -> new Clear()));
        }

        record AppendStatic(AttributeValue data) implements BlockEntityModifier {
            /**
             * data is required, so a map without it fails to decode.
             */
            static final MapCodec<AppendStatic> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:append_static"),
                    AttributeValue.CODEC.fieldOf("data").forGetter(AppendStatic::data)
            ).apply(instance, (type, data) -> new AppendStatic(data)));
        }

        record AppendLoot(Identifier lootTable) implements BlockEntityModifier {
            /**
             * loot_table is required on decode.
             */
            static final MapCodec<AppendLoot> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    Codec.STRING.fieldOf("type").forGetter(value -> "minecraft:append_loot"),
                    Identifier.CODEC.fieldOf("loot_table").forGetter(AppendLoot::lootTable)
            ).apply(instance, (type, lootTable) -> new AppendLoot(lootTable)));
        }

        // Drops the namespace so that "minecraft:clear" and "clear" resolve to the same type.
        private static String normalizeType(String type) {
            int separator = type.indexOf(':');
            return separator >= 0 ? type.substring(separator + 1) : type;
        }

        /**
         * Same lookup as the other helpers, used here with the type key.
         */
        private static <T> String string(MapLike<T> map, DynamicOps<T> ops, String key, String fallback) {
            T value = map.get(key);
            return value == null ? fallback : ops.getStringValue(value).result().orElse(fallback);
        }
    }
}
