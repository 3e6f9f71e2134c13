/*
 * Tests for loot functions, conditions, entity targets and the context int and float number
 * providers. Most tests check exact encoded text with assertRoundTrip. Several also check that a
 * decoded value equals the one built, which depends on value equality in the provider types and in
 * TypedParameters. Others check defaults, reading of alternate forms, and rejection of bad input.
 * The chance helper supplies the conditions that the conditional and dispatcher providers need.
 */
package net.lannono.packwright.data.loot;

import static net.lannono.packwright.RoundTrip.assertRoundTrip;
import static net.lannono.packwright.RoundTrip.decode;
import static net.lannono.packwright.RoundTrip.decodes;
import static net.lannono.packwright.RoundTrip.encode;
import static net.lannono.packwright.RoundTrip.id;
import static net.lannono.packwright.RoundTrip.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import com.mojang.serialization.Codec;
import net.lannono.packwright.data.loot.functions.EnchantWithLevelsFunction;
import net.lannono.packwright.data.loot.functions.SetCountFunction;
import net.lannono.packwright.data.loot.functions.SetDamageFunction;
import net.lannono.packwright.data.loot.functions.SetOminousBottleAmplifierFunction;
import net.lannono.packwright.data.loot.functions.SetRandomDyesFunction;
import net.lannono.packwright.data.loot.providers.number.ContextFloatProvider;
import net.lannono.packwright.data.loot.providers.number.ContextIntProvider;
import net.lannono.packwright.data.registry.enchantment.LevelBasedValue;
import org.junit.jupiter.api.Test;

class LootTest {
    /**
     * Builds a random_chance condition. parameter keeps a plain Float as it is, so it prints as
     * chance=0.5 inside the condition map.
     */
    private static Condition chance(float chance) {
        var condition = new Condition("minecraft:random_chance");
        condition.parameter("chance", chance);
        return condition;
    }

    @Test
    void lootFunctionsWriteTheirParametersAndAddOnlyFromTheTwoArgumentForm() {
        // The one-argument form writes no add key, while the two-argument form writes add even
        // when it is false.
        assertRoundTrip(LootFunction.CODEC, new SetCountFunction(ContextIntProvider.constant(2)), "{function=minecraft:set_count, count=2}");
        assertRoundTrip(LootFunction.CODEC, new SetCountFunction(ContextIntProvider.uniform(1, 3), false),
                "{function=minecraft:set_count, count={type=minecraft:uniform, min=1, max=3}, add=false}");
        assertRoundTrip(LootFunction.CODEC, new SetDamageFunction(ContextFloatProvider.uniform(0.25f, 0.75f)),
                "{function=minecraft:set_damage, damage={type=minecraft:uniform, min=0.25, max=0.75}}");
        // A constant float provider writes as the bare number 0.5; the uniform form above writes a
        // typed map.
        assertRoundTrip(LootFunction.CODEC, new SetDamageFunction(ContextFloatProvider.constant(0.5f), true), "{function=minecraft:set_damage, damage=0.5, add=true}");
        assertRoundTrip(LootFunction.CODEC, new EnchantWithLevelsFunction(ContextIntProvider.constant(30)), "{function=minecraft:enchant_with_levels, levels=30}");
        // A reference provider writes as its bare id. The option strings become a list that mixes
        // a plain id with a #tag.
        assertRoundTrip(LootFunction.CODEC, new EnchantWithLevelsFunction(ContextIntProvider.reference(id("example:levels")), "minecraft:sharpness", "#minecraft:on_random_loot"),
                "{function=minecraft:enchant_with_levels, levels=example:levels, options=[minecraft:sharpness, #minecraft:on_random_loot]}");
        assertRoundTrip(LootFunction.CODEC, new SetOminousBottleAmplifierFunction(ContextIntProvider.uniform(0, 4)),
                "{function=minecraft:set_ominous_bottle_amplifier, amplifier={type=minecraft:uniform, min=0, max=4}}");
        // LootFunction.CODEC decodes into a plain LootFunction. TypedParameters.equals compares
        // only the entry maps, so the check below can pass across the two classes.
        var dyes = assertRoundTrip(LootFunction.CODEC, new SetRandomDyesFunction(ContextIntProvider.constant(3)), "{function=minecraft:set_random_dyes, number_of_dyes=3}");
        assertEquals(new SetRandomDyesFunction(ContextIntProvider.constant(3)), dyes);
        // A map with no string under "function" fails, because the shared codec requires one under
        // its type key.
        assertFalse(decodes(LootFunction.CODEC, map("count", 2)));
    }

    @Test
    void floatProviderWritesNestedVariantsAndValue() {
        // The add inputs cover the constant, reference and nested-map forms. The constant 1 given
        // to storage is written as the float 1.0.
        var provider = ContextFloatProvider.add(ContextFloatProvider.constant(1.5f), ContextFloatProvider.reference(id("example:base")),
                ContextFloatProvider.enchantmentLevel(2f),
                ContextFloatProvider.storage(id("example:store"), "a.b", ContextFloatProvider.constant(1)),
                ContextFloatProvider.weightedList(List.of(ContextFloatProvider.weighted(ContextFloatProvider.environmentAttribute(id("minecraft:gravity")), 3))),
                ContextFloatProvider.fromInt(ContextIntProvider.constant(4)),
                ContextFloatProvider.sqrt(ContextFloatProvider.sub(ContextFloatProvider.constant(9), ContextFloatProvider.constant(1))));
        String expected = "{type=minecraft:add, inputs=[1.5, example:base, {type=minecraft:enchantment_level, amount=2.0}, "
                + "{type=minecraft:storage, storage=example:store, path=a.b, fallback=1.0}, "
                + "{type=minecraft:weighted_list, distribution=[{data={type=minecraft:environment_attribute, attribute=minecraft:gravity}, weight=3}]}, "
                + "{type=minecraft:from_int, input=4}, {type=minecraft:sqrt, input={type=minecraft:sub, left=9.0, right=1.0}}]}";
        // The decoded provider must equal the built one, not only write the same text.
        assertEquals(provider, assertRoundTrip(ContextFloatProvider.CODEC, provider, expected));
        // value() yields the same plain structure the codec writes, and that structure is what
        // TypedParameters.parameter stores.
        assertEquals(expected, provider.value().toString());
        // For a constant, value() is the bare number; for a reference, it is the id string.
        assertEquals(0.5f, ContextFloatProvider.constant(0.5f).value());
        assertEquals("example:base", ContextFloatProvider.reference(id("example:base")).value());
    }

    @Test
    void intProviderWritesNestedVariantsAndValue() {
        var provider = ContextIntProvider.max(ContextIntProvider.constant(1), ContextIntProvider.reference(id("example:base")),
                ContextIntProvider.binomial(10, 0.5f),
                ContextIntProvider.score(EntityTarget.ATTACKING_PLAYER, "kills", ContextIntProvider.constant(2)),
                ContextIntProvider.fromFloat(ContextFloatProvider.constant(2.5f)),
                ContextIntProvider.floorMod(ContextIntProvider.pow(ContextIntProvider.constant(2), ContextIntProvider.constant(5)), ContextIntProvider.constant(7)),
                ContextIntProvider.negate(ContextIntProvider.environmentAttribute(id("minecraft:sky_light"))));
        // The float parameters 0.5 and 2.5 keep their decimals inside this int provider. The score
        // target is written through EntityTarget's lowercase id.
        String expected = "{type=minecraft:max, inputs=[1, example:base, {type=minecraft:binomial, n=10, p=0.5}, "
                + "{type=minecraft:score, target=attacking_player, score=kills, fallback=2}, {type=minecraft:from_float, input=2.5}, "
                + "{type=minecraft:floor_mod, left={type=minecraft:pow, base=2, exponent=5}, right=7}, "
                + "{type=minecraft:negate, input={type=minecraft:environment_attribute, attribute=minecraft:sky_light}}]}";
        assertEquals(provider, assertRoundTrip(ContextIntProvider.CODEC, provider, expected));
        assertEquals(expected, provider.value().toString());
        assertEquals(7, ContextIntProvider.constant(7).value());
    }

    @Test
    void everyProviderVariantIsWrittenAndReadBack() {
        // One shared constant of each kind feeds every variant below.
        var i = ContextIntProvider.constant(1);
        var f = ContextFloatProvider.constant(1);
        var ints = List.of(ContextIntProvider.uniform(1, 2), ContextIntProvider.storage(id("a:s"), "p"),
                ContextIntProvider.weightedList(List.of(ContextIntProvider.weighted(i, 1))),
                ContextIntProvider.conditional(chance(0.5f), i, ContextIntProvider.constant(3)),
                ContextIntProvider.numberDispatcher(ContextIntProvider.constant(5), List.of(ContextIntProvider.dispatchCase(chance(0.1f), i))),
                ContextIntProvider.add(i, i), ContextIntProvider.mul(i, i), ContextIntProvider.min(i), ContextIntProvider.avg(i),
                ContextIntProvider.sub(i, i), ContextIntProvider.div(i, i), ContextIntProvider.mod(i, i), ContextIntProvider.floorDiv(i, i),
                ContextIntProvider.abs(i));
        // Only equality after a round trip is checked here, not the encoded text, so each
        // remaining variant must decode back into an equal object.
        for (var provider : ints) assertEquals(provider, decode(ContextIntProvider.CODEC, encode(ContextIntProvider.CODEC, provider)));
        var floats = List.of(ContextFloatProvider.enchantmentLevel(LevelBasedValue.constant(3)),
                ContextFloatProvider.conditional(chance(0.5f), f, ContextFloatProvider.constant(2)),
                ContextFloatProvider.numberDispatcher(f, List.of(ContextFloatProvider.dispatchCase(chance(0.1f), f))),
                ContextFloatProvider.pow(f, f), ContextFloatProvider.mul(f), ContextFloatProvider.min(f), ContextFloatProvider.max(f),
                ContextFloatProvider.avg(f), ContextFloatProvider.length(f), ContextFloatProvider.div(f, f), ContextFloatProvider.mod(f, f),
                ContextFloatProvider.abs(f), ContextFloatProvider.negate(f), ContextFloatProvider.sin(f), ContextFloatProvider.cos(f),
                ContextFloatProvider.floor(f), ContextFloatProvider.ceil(f), ContextFloatProvider.round(f), ContextFloatProvider.truncate(f));
        for (var provider : floats) assertEquals(provider, decode(ContextFloatProvider.CODEC, encode(ContextFloatProvider.CODEC, provider)));
    }

    @Test
    void providerTypesReadBareOrNamespacedAndUnknownOrMissingFail() {
        for (Codec<?> codec : List.of(ContextIntProvider.CODEC, ContextFloatProvider.CODEC)) {
            // A type name reads the same with or without the minecraft: namespace, for both
            // codecs.
            assertEquals(decode(codec, map("type", "minecraft:abs", "input", 2)), decode(codec, map("type", "abs", "input", 2)));
            // An unknown type, a missing type and a list in place of a map each fail to decode.
            assertFalse(decodes(codec, map("type", "minecraft:unknown", "input", 2)));
            assertFalse(decodes(codec, map("input", 2)));
            assertFalse(decodes(codec, List.of(2)));
        }
    }

    @Test
    void constantsAreBareNumbersAndTheirMapFormStillReads() {
        // The long map form of a constant still reads, and it equals the bare-number form.
        assertEquals(ContextIntProvider.constant(3), decode(ContextIntProvider.CODEC, map("type", "minecraft:constant", "value", 3)));
        assertEquals(ContextFloatProvider.constant(3), decode(ContextFloatProvider.CODEC, map("type", "constant", "value", 3)));
        // A bare 3, an int, reads as the float constant 3.
        assertEquals(ContextFloatProvider.constant(3), decode(ContextFloatProvider.CODEC, 3));
        // Encoding a constant gives the Integer 3 itself, not a map.
        assertEquals(3, encode(ContextIntProvider.CODEC, ContextIntProvider.constant(3)));
    }

    @Test
    void defaultsEqualToConstantZeroAreLeftOutAndFilledInWhenAbsent() {
        // Built without a fallback, the score provider writes no fallback key.
        var score = ContextIntProvider.score(EntityTarget.THIS, "points");
        assertEquals(score, assertRoundTrip(ContextIntProvider.CODEC, score, "{type=minecraft:score, target=this, score=points}"));
        // A null fallback yields a provider equal to one built with the fallback left out.
        assertEquals(score, ContextIntProvider.score(EntityTarget.THIS, "points", null));
        // A fallback equal to constant 0 is left out when written and is filled back in when read,
        // so the decoded value still equals the built one.
        var storage = ContextFloatProvider.storage(id("a:s"), "p", ContextFloatProvider.constant(0));
        assertEquals(storage, assertRoundTrip(ContextFloatProvider.CODEC, storage, "{type=minecraft:storage, storage=a:s, path=p}"));
        // A null on_false is written as absent; only on_true remains.
        var conditional = ContextIntProvider.conditional(chance(0.5f), ContextIntProvider.constant(1), null);
        assertEquals(conditional, assertRoundTrip(ContextIntProvider.CODEC, conditional,
                "{type=minecraft:conditional, condition={condition=minecraft:random_chance, chance=0.5}, on_true=1}"));
        // A null default leaves out its key, while an empty cases list is still written.
        var dispatcher = ContextFloatProvider.numberDispatcher(null, List.of());
        assertEquals(dispatcher, assertRoundTrip(ContextFloatProvider.CODEC, dispatcher, "{type=minecraft:number_dispatcher, cases=[]}"));
    }

    @Test
    void weightsOfZeroOrLessAreRejectedBuiltAndDecoded() {
        // The weighted builders reject a weight of 0 and a negative weight with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ContextIntProvider.weighted(ContextIntProvider.constant(1), 0));
        assertThrows(IllegalArgumentException.class, () -> ContextFloatProvider.weighted(ContextFloatProvider.constant(1), -1));
        // Decoding rejects a weight of 0 as well, for both codecs.
        var list = map("type", "minecraft:weighted_list", "distribution", List.of(map("data", 1, "weight", 0)));
        assertFalse(decodes(ContextIntProvider.CODEC, list));
        assertFalse(decodes(ContextFloatProvider.CODEC, list));
    }

    @Test
    void scoreTargetsAreLowercaseIdsAndUnknownOnesThrow() {
        // Every constant survives an encode and decode.
        for (EntityTarget target : EntityTarget.values()) {
            assertEquals(target, decode(EntityTarget.CODEC, encode(EntityTarget.CODEC, target)));
        }
        assertEquals("direct_attacker", encode(EntityTarget.CODEC, EntityTarget.DIRECT_ATTACKER));
        // EntityTarget.CODEC reads through xmap into byId, so an unknown id surfaces as byId's
        // IllegalArgumentException rather than as a failed result.
        assertThrows(IllegalArgumentException.class, () -> decode(EntityTarget.CODEC, "nobody"));
    }
}
