/*
 * Checks the worldgen codecs for block positions, processor lists with their rules, processors,
 * block tests, position tests and block entity modifiers, and the id-or-tag list. Values are built
 * with factories and then either matched against expected encoded text through assertRoundTrip or
 * encoded, decoded and compared by equality. Raw maps made with map feed decode and decodes to
 * show which forms are read and which fail. The type key differs by family: processor_type for
 * processors, predicate_type for block and position tests, and type for modifiers.
 */
package net.lannono.packwright.data.worldgen;

import static net.lannono.packwright.RoundTrip.assertRoundTrip;
import static net.lannono.packwright.RoundTrip.decode;
import static net.lannono.packwright.RoundTrip.decodes;
import static net.lannono.packwright.RoundTrip.encode;
import static net.lannono.packwright.RoundTrip.id;
import static net.lannono.packwright.RoundTrip.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import com.mojang.serialization.Codec;
import net.lannono.packwright.data.entity.IdOrTag;
import net.lannono.packwright.data.worldgen.ProcessorList.BlockEntityModifier;
import net.lannono.packwright.data.worldgen.ProcessorList.PosTest;
import net.lannono.packwright.data.worldgen.ProcessorList.Processor;
import net.lannono.packwright.data.worldgen.ProcessorList.Rule;
import org.junit.jupiter.api.Test;

class WorldgenTest {
    @Test
    void blockPosIsAListOfThreeAndOtherLengthsFail() {
        // A position encodes as a plain list of three numbers in x, y, z order, keeps the negative
        // z, and reads back equal.
        assertEquals(BlockPos.of(1, 64, -2), assertRoundTrip(BlockPos.CODEC, BlockPos.of(1, 64, -2), "[1, 64, -2]"));
        // Lists of two or four numbers do not decode, so the length must be exactly three.
        assertFalse(decodes(BlockPos.CODEC, List.of(1, 2)));
        assertFalse(decodes(BlockPos.CODEC, List.of(1, 2, 3, 4)));
    }

    @Test
    void processorListWritesRulesAndProcessors() {
        // Rule.replace takes block names as strings and writes the input as a block_match
        // predicate and the output as a state holding only Name. The modifier's AttributeValue
        // holds a mixed list of an int and a string.
        var rule = Rule.replace("minecraft:stone", "minecraft:andesite")
                .locationPredicate(ProcessorList.Test.tagMatch(id("minecraft:base_stone_overworld")))
                .positionPredicate(PosTest.axisAlignedLinearPos("y", 0f, 1f, 0, 16))
                .blockEntityModifier(BlockEntityModifier.appendStatic(AttributeValue.ofValue(List.of(1, "a"))));
        // The rule processor is followed by three more processors, four in all. capped wraps a
        // block_rot whose rottable blocks mix an id and a tag, with a constant limit of 5.
        var list = ProcessorList.processorList()
                .rule(rule)
                .blockIgnore(List.of(id("minecraft:structure_block")))
                .processor(Processor.capped(Processor.blockRot(0.5f, List.of(IdOrTag.id(id("minecraft:stone")), IdOrTag.tag(id("minecraft:logs")))), IntProvider.constant(5)))
                .processor(Processor.protectedBlocks(id("minecraft:features_cannot_replace")));
        // capped writes its inner processor under delegate and the constant IntProvider as the
        // bare number 5. protectedBlocks given one tag writes value as a single #-prefixed string,
        // and the mixed rottable list prints the tag with # and the id without.
        var decoded = assertRoundTrip(ProcessorList.CODEC, list, "{processors=[{processor_type=minecraft:rule, rules=[{input_predicate={predicate_type=minecraft:block_match, block=minecraft:stone}, "
                + "location_predicate={predicate_type=minecraft:tag_match, tag=minecraft:base_stone_overworld}, "
                + "position_predicate={predicate_type=minecraft:axis_aligned_linear_pos, axis=y, min_chance=0.0, max_chance=1.0, min_dist=0, max_dist=16}, "
                + "output_state={Name=minecraft:andesite}, block_entity_modifier={type=minecraft:append_static, data=[1, a]}}]}, "
                + "{processor_type=minecraft:block_ignore, blocks=[minecraft:structure_block]}, "
                + "{processor_type=minecraft:capped, delegate={processor_type=minecraft:block_rot, integrity=0.5, rottable_blocks=[minecraft:stone, #minecraft:logs]}, limit=5}, "
                + "{processor_type=minecraft:protected_blocks, value=#minecraft:features_cannot_replace}]}");
        // Only the processors at indexes one to three are compared by value after decoding; the
        // rule processor at index zero is checked only through the expected text.
        assertEquals(list.getProcessors().subList(1, 4), decoded.getProcessors().subList(1, 4));
    }

    @Test
    void everyProcessorTestAndModifierVariantIsWrittenAndReadBack() {
        // One state shared by the two state-based tests below.
        var state = WorldgenBlockState.blockState(id("minecraft:tuff"));
        // These factories take other argument forms than above, such as blockRot with integrity
        // alone, blockIgnore with one id and protectedBlocks with a list of ids, and each
        // processor must come back equal after an encode and a decode.
        var processors = List.of(Processor.blockIgnore(id("minecraft:air")), Processor.blockRot(0.9f), Processor.blockAge(0.3f), Processor.gravity("WORLD_SURFACE", -1),
                Processor.protectedBlocks(List.of(IdOrTag.id(id("a:b")), IdOrTag.id(id("a:c")))), Processor.blackstoneReplace(), Processor.lavaSubmergedBlock(),
                Processor.jigsawReplacement(), Processor.nop());
        processors.forEach(processor -> assertEquals(processor, decode(Processor.CODEC, encode(Processor.CODEC, processor))));
        // The last test nests allOf, anyOf and not, so combinators must carry their inner tests,
        // including heightMatch, through the round trip.
        var tests = List.of(ProcessorList.Test.alwaysTrue(), ProcessorList.Test.matchBlockState(state), ProcessorList.Test.randomBlockMatch(id("minecraft:gravel"), 0.2f), ProcessorList.Test.random(0.1f),
                ProcessorList.Test.randomBlockStateMatch(state, 0.4f), ProcessorList.Test.allOf(ProcessorList.Test.anyOf(ProcessorList.Test.matchBlock("minecraft:dirt")), ProcessorList.Test.not(ProcessorList.Test.heightMatch(-64, 0))));
        tests.forEach(test -> assertEquals(test, decode(ProcessorList.Test.CODEC, encode(ProcessorList.Test.CODEC, test))));
        var positions = List.of(PosTest.alwaysTrue(), PosTest.linearPos(0f, 0.5f, 1, 10));
        positions.forEach(position -> assertEquals(position, decode(PosTest.CODEC, encode(PosTest.CODEC, position))));
        // appendStatic here holds a nested map with a string and a list of maps carrying an int, a
        // boolean and a double, checking that mixed data comes back equal.
        var modifiers = List.of(BlockEntityModifier.passthrough(), BlockEntityModifier.clear(), BlockEntityModifier.appendLoot(id("minecraft:chests/ruin")),
                BlockEntityModifier.appendStatic(AttributeValue.ofValue(map("CustomName", "x", "Items", List.of(map("Count", 1, "Fire", true, "Chance", 0.5))))));
        modifiers.forEach(modifier -> assertEquals(modifier, decode(BlockEntityModifier.CODEC, encode(BlockEntityModifier.CODEC, modifier))));
        // The rule processor is checked by comparing its encoded form with the form encoded again
        // after a decode, not by equality of the values.
        var rules = Processor.rule(new Rule().outputState(id("minecraft:air")));
        assertEquals(encode(Processor.CODEC, rules), encode(Processor.CODEC, decode(Processor.CODEC, encode(Processor.CODEC, rules))));
    }

    @Test
    void typesReadBareOrNamespacedAndUnknownOrMissingFail() {
        // A local record pairs a codec with its type key and one type it accepts, so the same
        // checks run over all four families.
        record Family(Codec<?> codec, String key, String type) {
        }
        for (var family : List.of(new Family(Processor.CODEC, "processor_type", "nop"), new Family(ProcessorList.Test.CODEC, "predicate_type", "always_true"),
                new Family(PosTest.CODEC, "predicate_type", "always_true"), new Family(BlockEntityModifier.CODEC, "type", "clear"))) {
            // A bare type without minecraft: decodes to the same value as the namespaced one.
            assertEquals(decode(family.codec(), map(family.key(), "minecraft:" + family.type())), decode(family.codec(), map(family.key(), family.type())));
            // An unknown type fails, and so does an empty map with no type key.
            assertFalse(decodes(family.codec(), map(family.key(), "minecraft:unknown")));
            assertFalse(decodes(family.codec(), map()));
        }
        // block_match is a block test type, and the position test codec rejects it although both
        // families use predicate_type, so the families do not share type names.
        assertFalse(decodes(PosTest.CODEC, map("predicate_type", "block_match", "block", "minecraft:stone")));
    }

    @Test
    void ruleWithoutLocationPredicateReadsItAsAlwaysTrue() {
        // The rule map holds only input_predicate and output_state.
        var rule = decode(Rule.CODEC, map("input_predicate", map("predicate_type", "block_match", "block", "minecraft:stone"), "output_state", map("Name", "minecraft:air")));
        // A missing location predicate reads as alwaysTrue, while a missing position predicate
        // reads as null.
        assertEquals(ProcessorList.Test.alwaysTrue(), rule.getLocationPredicate());
        assertNull(rule.getPositionPredicate());
        // Without output_state the rule does not decode, so that key is required.
        assertFalse(decodes(Rule.CODEC, map("input_predicate", map("predicate_type", "always_true"))));
        // A misspelt type tag_mach under location_predicate fails the whole rule instead of
        // falling back to alwaysTrue, so the default applies only when the key is absent.
        assertFalse(decodes(Rule.CODEC, map("input_predicate", map("predicate_type", "always_true"), "location_predicate", map("predicate_type", "tag_mach"), "output_state", map("Name", "minecraft:air"))));
    }

    @Test
    void idOrTagListReadsItsOneStringAndListForms() {
        var tag = List.of(IdOrTag.tag(id("minecraft:logs")));
        // A single #-prefixed string decodes to a one-element list equal to the list form.
        assertEquals(tag, decode(IdOrTag.LIST_CODEC, "#minecraft:logs"));
        assertEquals(tag, decode(IdOrTag.LIST_CODEC, List.of("#minecraft:logs")));
        // A bare id reads as minecraft:stone, and ids and tags may be mixed in one list.
        assertEquals(List.of(IdOrTag.id(id("minecraft:stone")), IdOrTag.tag(id("a:b"))), decode(IdOrTag.LIST_CODEC, List.of("stone", "#a:b")));
        // A tag name with a space and a capital letter does not decode.
        assertFalse(decodes(IdOrTag.LIST_CODEC, "#Not Valid"));
    }
}
