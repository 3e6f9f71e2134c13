/*
 * Checks that the registry data types (block transformers, sulfur cube archetypes, test
 * environments, test instances and trial spawner configs) are written by their codecs to exact
 * expected text and read back. Most tests build a value with the fluent builders, hand it to
 * assertRoundTrip with the expected encoded text, and then inspect the decoded value it returns.
 * Raw maps and lists made with map and List.of feed decode and decodes to probe bare type names,
 * defaults and rejected input. A default shows up as a key missing from the expected text, and bad
 * input is caught either as a thrown IllegalArgumentException or as decodes returning false.
 */
package net.lannono.packwright.data.registry;

import static net.lannono.packwright.RoundTrip.assertRoundTrip;
import static net.lannono.packwright.RoundTrip.decode;
import static net.lannono.packwright.RoundTrip.decodes;
import static net.lannono.packwright.RoundTrip.id;
import static net.lannono.packwright.RoundTrip.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import net.lannono.packwright.data.registry.BlockTransformer.Transform;
import net.lannono.packwright.data.registry.TrialSpawnerConfig.CustomSpawnRules;
import net.lannono.packwright.data.registry.TrialSpawnerConfig.EquipmentTable;
import net.lannono.packwright.data.registry.TrialSpawnerConfig.LightLimit;
import net.lannono.packwright.data.registry.TrialSpawnerConfig.SpawnData;
import net.lannono.packwright.data.registry.TrialSpawnerConfig.SpawnEntry;
import net.lannono.packwright.data.worldgen.AttributeValue;
import net.lannono.packwright.data.worldgen.FloatProvider;
import net.lannono.packwright.data.worldgen.WorldgenBlockState;
import net.lannono.packwright.data.worldgen.feature.BlockStateProvider;
import org.junit.jupiter.api.Test;

class RegistryTest {
    @Test
    void blockTransformerWritesAListOfTransforms() {
        // The first transform sets every optional field and the second sets only its block state
        // provider, so the expected text shows unset fields leaving their keys out entirely rather
        // than writing nulls.
        var transformer = BlockTransformer.blockTransformer()
                .addTransform(Transform.transform(new BlockStateProvider(WorldgenBlockState.blockState(id("minecraft:waxed_copper_block"))))
                        .sound(id("minecraft:item.honeycomb.wax_on")).particle(BlockTransformer.Particle.WAX_ON).disallowedFaces("up", "down")
                        .loot(id("example:wax")).dropStrategy(BlockTransformer.DropStrategy.FROM_MIDDLE).updateFromNeighbors(true)
                        .transformType(BlockTransformer.Type.COPPER_CHEST).consumeOnUse(false).itemDamagePerUse(1))
                .addTransform(Transform.transform(new BlockStateProvider(WorldgenBlockState.blockState(id("minecraft:stone")))));
        // The transformer encodes as a bare list of transform maps, not as a map with a transforms
        // key. Enum constants such as WAX_ON and FROM_MIDDLE are written in lower case, and the
        // provider is wrapped in the simple_state_provider type around a state holding only Name,
        // because no properties were given.
        var decoded = assertRoundTrip(BlockTransformer.CODEC, transformer, "[{block_state_provider={type=minecraft:simple_state_provider, state={Name=minecraft:waxed_copper_block}}, "
                + "sound=minecraft:item.honeycomb.wax_on, particle=wax_on, disallowed_faces=[up, down], loot=example:wax, drop_strategy=from_middle, "
                + "update_from_neighbors=true, transform_type=copper_chest, consume_on_use=false, item_damage_per_use=1}, "
                + "{block_state_provider={type=minecraft:simple_state_provider, state={Name=minecraft:stone}}}]");
        // The second transform wrote no disallowed_faces key, yet it reads back as an empty list
        // rather than null.
        assertEquals(List.of(), decoded.getTransforms().get(1).getDisallowedFaces());
    }

    @Test
    void blockTransformerUnknownIdsThrowOutOfDecode() {
        // A valid provider means the only bad value in each decoded map is the enum key under
        // test.
        var provider = map("type", "minecraft:simple_state_provider", "state", map("Name", "minecraft:stone"));
        // Each enum-backed key gets the unknown name sideways, and decode must throw
        // IllegalArgumentException instead of returning a value or a failed result; the test fails
        // at the first key that decodes.
        for (String key : List.of("particle", "drop_strategy", "transform_type")) {
            assertThrows(IllegalArgumentException.class, () -> decode(BlockTransformer.CODEC, List.of(map("block_state_provider", provider, key, "sideways"))));
        }
    }

    @Test
    void sulfurCubeArchetypeWritesEveryPart() {
        // Every builder step is called, so the first expected map carries all seven keys.
        var archetype = SulfurCubeArchetype.sulfurCubeArchetype()
                .itemTag(id("example:sulfur_feed"))
                .addAttributeModifier(id("minecraft:scale"), id("example:big"), 0.5, "add_multiplied_base")
                .buoyant(true)
                .explosion(3, false, 40)
                .contactDamage(new SulfurCubeArchetype.ContactDamage(id("minecraft:acid"), FloatProvider.constant(2f), true))
                .knockbackModifiers(1.5f, 0.25f)
                .soundSettings(new SulfurCubeArchetype.SoundSettings(id("example:hit"), id("example:push"), 0.3f, 10f));
        // itemTag writes items as one string with a leading #, and multi-argument steps such as
        // explosion and knockbackModifiers become nested maps with named keys. The constant float
        // provider of 2f is written as the bare number 2.0, not as a provider map.
        assertRoundTrip(SulfurCubeArchetype.CODEC, archetype, "{items=#example:sulfur_feed, "
                + "attribute_modifiers=[{attribute=minecraft:scale, id=example:big, amount=0.5, operation=add_multiplied_base}], buoyant=true, "
                + "explosion={power=3, causes_fire=false, fuse=40}, contact_damage={damage_type=minecraft:acid, amount=2.0, attribute_to_source=true}, "
                + "knockback_modifiers={horizontal_power=1.5, vertical_power=0.25}, "
                + "sound_settings={hit_sound=example:hit, push_sound=example:push, push_sound_impulse_threshold=0.3, push_sound_cooldown=10.0}}");
        // Calling items with ids replaces the tag with a plain id list, and passing null to
        // explosion and contactDamage clears them, so both keys vanish from this second expected
        // text while the other four stay.
        var listed = assertRoundTrip(SulfurCubeArchetype.CODEC, archetype.items(id("minecraft:slime_ball"), id("minecraft:magma_cream")).explosion(null).contactDamage(null),
                "{items=[minecraft:slime_ball, minecraft:magma_cream], "
                + "attribute_modifiers=[{attribute=minecraft:scale, id=example:big, amount=0.5, operation=add_multiplied_base}], buoyant=true, "
                + "knockback_modifiers={horizontal_power=1.5, vertical_power=0.25}, "
                + "sound_settings={hit_sound=example:hit, push_sound=example:push, push_sound_impulse_threshold=0.3, push_sound_cooldown=10.0}}");
        // The comparison uses the items held by archetype itself, which now hold the two-id list
        // set above, and they must equal the decoded ones in the same order.
        assertEquals(archetype.getItems(), listed.getItems());
    }

    @Test
    void everyTestEnvironmentIsWrittenAndReadBack() {
        // Each key is a built environment and each value is its expected text; Map.of has no fixed
        // order, which does not matter because each entry is checked alone. gameRule takes a
        // boolean or an int and writes it under rules with that type, and functions with a null
        // second id writes only setup.
        var environments = Map.of(
                TestEnvironment.allOf(id("example:a"), id("example:b")), "{type=minecraft:all_of, definitions=[example:a, example:b]}",
                TestEnvironment.weather("thunder"), "{type=minecraft:weather, weather=thunder}",
                TestEnvironment.difficulty("hard"), "{type=minecraft:difficulty, difficulty=hard}",
                TestEnvironment.gameRule("doDaylightCycle", false), "{type=minecraft:game_rules, rules={doDaylightCycle=false}}",
                TestEnvironment.gameRule("randomTickSpeed", 3), "{type=minecraft:game_rules, rules={randomTickSpeed=3}}",
                TestEnvironment.functions(id("example:setup"), null), "{type=minecraft:function, setup=example:setup}",
                TestEnvironment.clockTime(id("minecraft:day"), 6000), "{type=minecraft:clock_time, clock=minecraft:day, time=6000}",
                TestEnvironment.timelines(id("example:dawn")), "{type=minecraft:timeline_attributes, timelines=[example:dawn]}");
        // Besides matching the text, each decoded environment must equal the one built, so
        // TestEnvironment values are compared by content.
        environments.forEach((environment, expected) -> assertEquals(environment, assertRoundTrip(TestEnvironment.CODEC, environment, expected)));
        // The bare type game_rules with a plain integer decodes to the same value as gameRules
        // built with AttributeValue.ofInt(0), so the minecraft namespace is optional on read and
        // the number is kept as an int attribute value.
        assertEquals(TestEnvironment.gameRules(Map.of("spawnChunkRadius", AttributeValue.ofInt(0))),
                decode(TestEnvironment.CODEC, map("type", "game_rules", "rules", map("spawnChunkRadius", 0))));
        // An unknown type such as season does not decode.
        assertFalse(decodes(TestEnvironment.CODEC, map("type", "minecraft:season", "season", "winter")));
        // A map with no type key fails as well, even though weather alone would be a valid field
        // of the weather type.
        assertFalse(decodes(TestEnvironment.CODEC, map("weather", "clear")));
    }

    @Test
    void testInstanceWritesAllFourteenKeys() {
        // function supplies the function, environment, structure and max ticks; with the type and
        // the nine chained setters that makes all fourteen keys in the expected text.
        var instance = TestInstance.function(id("example:check"), id("example:env"), id("example:arena"), 200)
                .setupTicks(5).required(false).dimension(id("minecraft:the_nether")).rotation("clockwise_90").manualOnly(true)
                .maxAttempts(3).requiredSuccesses(2).skyAccess(true).padding(4);
        assertRoundTrip(TestInstance.CODEC, instance, "{type=minecraft:function, function=example:check, environment=example:env, structure=example:arena, "
                + "max_ticks=200, setup_ticks=5, required=false, dimension=minecraft:the_nether, rotation=clockwise_90, manual_only=true, "
                + "max_attempts=3, required_successes=2, sky_access=true, padding=4}");
        // A block-based instance writes no function key, and with no setters called only type,
        // environment, structure and max_ticks appear, so every other field is left out at its
        // default.
        assertRoundTrip(TestInstance.CODEC, TestInstance.blockBased(id("example:env"), id("example:arena"), 100),
                "{type=minecraft:block_based, environment=example:env, structure=example:arena, max_ticks=100}");
    }

    @Test
    void trialSpawnerConfigWritesSpawnPotentialsAndLootTables() {
        // Health ends up inside the entity map next to id. EquipmentTable.of with a chance of 0f
        // is written as one chance per slot, eight slots in the expected text.
        var skeleton = SpawnData.of(id("minecraft:skeleton"), Map.of("Health", 10f))
                .customSpawnRules(new CustomSpawnRules(new LightLimit(0, 7), new LightLimit(0, 15)))
                .equipment(EquipmentTable.of(id("minecraft:equipment/trial_chamber"), 0f));
        // totalMobs and simultaneousMobs are given ints but are written as 6.0 and 2.0, so they
        // are held as floats, while spawnRange and ticksBetweenSpawn stay ints. The zombie, added
        // by id and weight alone, gets an entity map holding nothing but its id.
        var config = TrialSpawnerConfig.trialSpawnerConfig().spawnRange(4).totalMobs(6).simultaneousMobs(2).totalMobsAddedPerPlayer(1)
                .simultaneousMobsAddedPerPlayer(0.5f).ticksBetweenSpawn(79)
                .addSpawnPotential(new SpawnEntry(skeleton, 2))
                .addSpawnPotential(id("minecraft:zombie"), 1)
                .addLootTableToEject(id("minecraft:chests/trial_chambers/reward"), 1)
                .itemsToDropWhenOminous(id("minecraft:spawners/trial_chamber/items_to_drop_when_ominous"));
        // Both weighted lists write each entry as a map of data and weight; for a loot table the
        // data is just the table id.
        var decoded = assertRoundTrip(TrialSpawnerConfig.CODEC, config, "{spawn_range=4, total_mobs=6.0, simultaneous_mobs=2.0, total_mobs_added_per_player=1.0, "
                + "simultaneous_mobs_added_per_player=0.5, ticks_between_spawn=79, spawn_potentials=[{data={entity={id=minecraft:skeleton, Health=10.0}, "
                + "custom_spawn_rules={block_light_limit={min_inclusive=0, max_inclusive=7}, sky_light_limit={min_inclusive=0, max_inclusive=15}}, "
                + "equipment={loot_table=minecraft:equipment/trial_chamber, slot_drop_chances={mainhand=0.0, offhand=0.0, head=0.0, chest=0.0, legs=0.0, feet=0.0, body=0.0, saddle=0.0}}}, weight=2}, "
                + "{data={entity={id=minecraft:zombie}}, weight=1}], loot_tables_to_eject=[{data=minecraft:chests/trial_chambers/reward, weight=1}], "
                + "items_to_drop_when_ominous=minecraft:spawners/trial_chamber/items_to_drop_when_ominous}");
        // The spawn potentials, including the nested skeleton spawn data, compare equal after
        // decoding.
        assertEquals(config.getSpawnPotentials(), decoded.getSpawnPotentials());
        // A config with nothing set writes an empty map, so every field is either optional or left
        // out at its default.
        assertRoundTrip(TrialSpawnerConfig.CODEC, TrialSpawnerConfig.trialSpawnerConfig(), "{}");
        // With an empty drop chance map, slot_drop_chances is left out entirely, unlike the of
        // factory above, which wrote all eight slots.
        assertRoundTrip(EquipmentTable.CODEC, new EquipmentTable(id("a:t"), Map.of()), "{loot_table=a:t}");
    }

    @Test
    void trialSpawnerWeightsOfZeroOrLessAreRejectedBuiltAndDecoded() {
        // The builders check each weight as it is added: zero for a loot table and a negative
        // weight for a spawn potential both throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> TrialSpawnerConfig.trialSpawnerConfig().addLootTableToEject(id("a:t"), 0));
        assertThrows(IllegalArgumentException.class, () -> TrialSpawnerConfig.trialSpawnerConfig().addSpawnPotential(id("a:e"), -2));
        // The codec applies the same rule on read, so a weight of zero or minus one makes the
        // decode fail instead of producing a config.
        assertFalse(decodes(TrialSpawnerConfig.CODEC, map("loot_tables_to_eject", List.of(map("data", "a:t", "weight", 0)))));
        assertFalse(decodes(TrialSpawnerConfig.CODEC, map("spawn_potentials", List.of(map("data", map("entity", map("id", "a:e")), "weight", -1)))));
    }
}
