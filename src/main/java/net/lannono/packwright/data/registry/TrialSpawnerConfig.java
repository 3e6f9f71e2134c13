/*
 * Holds a trial spawner configuration as a mutable object that is filled in through chained
 * setters, and converts it to and from JSON with a Mojang serialization codec. Scalar settings are
 * boxed values where null means unset. The codec turns null into an absent field, and turns an
 * absent field back into null. The two lists are always ArrayLists and are never null. The codec
 * leaves them out when they are empty and decodes a missing list as empty. Nested records describe
 * weighted spawn entries, spawn data, light limits and equipment, each with its own codec.
 */
package net.lannono.packwright.data.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.lannono.packwright.data.worldgen.AttributeValue;

/**
 * Configure how a trial spawner behaves.
 *
 * <p>Every field is optional. Unset fields and empty lists are left out of the
 * encoded JSON.
 *
 * <p><blockquote><pre>{@code
 * {
 *   "spawn_range": 4,
 *   "total_mobs": 6,
 *   "simultaneous_mobs": 2,
 *   "total_mobs_added_per_player": 1,
 *   "simultaneous_mobs_added_per_player": 1,
 *   "ticks_between_spawn": 79,
 *   "spawn_potentials": [
 *     {
 *       "data": { "entity": { "id": "minecraft:skeleton" } },
 *       "weight": 1
 *     }
 *   ],
 *   "loot_tables_to_eject": [
 *     { "data": "minecraft:chests/trial_chambers/reward_ominous", "weight": 1 }
 *   ],
 *   "items_to_drop_when_ominous": "minecraft:spawners/trial_chamber/items_to_drop_when_ominous"
 * }
 * }</pre></blockquote>
 */
public class TrialSpawnerConfig {
    /**
     * When encoding, each scalar getter wraps its field with Optional.ofNullable, so unset fields
     * are dropped. Each list getter returns an empty Optional for an empty list, so an empty list
     * is never written as []. For example, decoding "spawn_potentials": [] gives an empty list,
     * and encoding that result leaves the key out entirely.
     */
    public static final Codec<TrialSpawnerConfig> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.optionalFieldOf("spawn_range")
                    .forGetter(c -> Optional.ofNullable(c.spawnRange)),
            Codec.FLOAT.optionalFieldOf("total_mobs")
                    .forGetter(c -> Optional.ofNullable(c.totalMobs)),
            Codec.FLOAT.optionalFieldOf("simultaneous_mobs")
                    .forGetter(c -> Optional.ofNullable(c.simultaneousMobs)),
            Codec.FLOAT.optionalFieldOf("total_mobs_added_per_player")
                    .forGetter(c -> Optional.ofNullable(c.totalMobsAddedPerPlayer)),
            Codec.FLOAT.optionalFieldOf("simultaneous_mobs_added_per_player")
                    .forGetter(c -> Optional.ofNullable(c.simultaneousMobsAddedPerPlayer)),
            Codec.INT.optionalFieldOf("ticks_between_spawn")
                    .forGetter(c -> Optional.ofNullable(c.ticksBetweenSpawn)),
            SpawnEntry.CODEC.listOf().optionalFieldOf("spawn_potentials")
                    .forGetter(c -> c.spawnPotentials.isEmpty() ? Optional.empty() : Optional.of(List.copyOf(c.spawnPotentials))),
            LootTableEntry.CODEC.listOf().optionalFieldOf("loot_tables_to_eject")
                    .forGetter(c -> c.lootTablesToEject.isEmpty() ? Optional.empty() : Optional.of(List.copyOf(c.lootTablesToEject))),
            Identifier.CODEC.optionalFieldOf("items_to_drop_when_ominous")
                    .forGetter(c -> Optional.ofNullable(c.itemsToDropWhenOminous))
    ).apply(i, (spawnRange, totalMobs, simultaneousMobs, totalMobsAddedPerPlayer,
                simultaneousMobsAddedPerPlayer, ticksBetweenSpawn, spawnPotentials,
                lootTablesToEject, itemsToDropWhenOminous) -> {
        // The decoder sets the fields directly instead of calling the setters, because the setters
        // take primitives and cannot accept null; orElse(null) restores the unset state.
        final TrialSpawnerConfig config = new TrialSpawnerConfig();
        config.spawnRange = spawnRange.orElse(null);
        config.totalMobs = totalMobs.orElse(null);
        config.simultaneousMobs = simultaneousMobs.orElse(null);
        config.totalMobsAddedPerPlayer = totalMobsAddedPerPlayer.orElse(null);
        config.simultaneousMobsAddedPerPlayer = simultaneousMobsAddedPerPlayer.orElse(null);
        config.ticksBetweenSpawn = ticksBetweenSpawn.orElse(null);
        // Copying into an ArrayList keeps the field mutable. Without the copy, the List.of()
        // fallback is immutable, and a later addSpawnPotential on a config decoded without this
        // key would throw UnsupportedOperationException.
        config.spawnPotentials = new ArrayList<>(spawnPotentials.orElse(List.of()));
        config.lootTablesToEject = new ArrayList<>(lootTablesToEject.orElse(List.of()));
        config.itemsToDropWhenOminous = itemsToDropWhenOminous.orElse(null);
        return config;
    }));

    /**
     * Once one of these six numeric fields is set, its setter cannot clear it back to null,
     * because each setter takes a primitive.
     */
    private Integer spawnRange;
    private Float totalMobs;
    private Float simultaneousMobs;
    private Float totalMobsAddedPerPlayer;
    private Float simultaneousMobsAddedPerPlayer;
    private Integer ticksBetweenSpawn;
    /**
     * Both lists start empty rather than null, so the codec getters and the add methods can call
     * isEmpty and add without null checks.
     */
    private List<SpawnEntry> spawnPotentials = new ArrayList<>();
    private List<LootTableEntry> lootTablesToEject = new ArrayList<>();
    private Identifier itemsToDropWhenOminous;

    public static TrialSpawnerConfig trialSpawnerConfig() {
        return new TrialSpawnerConfig();
    }

    /**
     * Each setter boxes its primitive into the field and returns this, so calls chain, for example
     * trialSpawnerConfig().spawnRange(4).totalMobs(6f).
     */
    public TrialSpawnerConfig spawnRange(int spawnRange) {
        this.spawnRange = spawnRange;
        return this;
    }

    public TrialSpawnerConfig totalMobs(float totalMobs) {
        this.totalMobs = totalMobs;
        return this;
    }

    public TrialSpawnerConfig simultaneousMobs(float simultaneousMobs) {
        this.simultaneousMobs = simultaneousMobs;
        return this;
    }

    public TrialSpawnerConfig totalMobsAddedPerPlayer(float totalMobsAddedPerPlayer) {
        this.totalMobsAddedPerPlayer = totalMobsAddedPerPlayer;
        return this;
    }

    public TrialSpawnerConfig simultaneousMobsAddedPerPlayer(float simultaneousMobsAddedPerPlayer) {
        this.simultaneousMobsAddedPerPlayer = simultaneousMobsAddedPerPlayer;
        return this;
    }

    public TrialSpawnerConfig ticksBetweenSpawn(int ticksBetweenSpawn) {
        this.ticksBetweenSpawn = ticksBetweenSpawn;
        return this;
    }

    /** Replaces the spawn potentials with the given entries; {@code null} clears them. */
    public TrialSpawnerConfig spawnPotentials(List<SpawnEntry> spawnPotentials) {
        // The copy means that later changes to the caller's list do not reach this config, and
        // changes made here do not reach the caller.
        this.spawnPotentials = spawnPotentials == null ? new ArrayList<>() : new ArrayList<>(spawnPotentials);
        return this;
    }

    /** Adds one weighted spawn potential. */
    public TrialSpawnerConfig addSpawnPotential(SpawnEntry entry) {
        // Appends to the list this config owns; any list passed earlier to spawnPotentials was
        // copied, so it is not changed.
        this.spawnPotentials.add(entry);
        return this;
    }

    /** Adds an entity id with no extra spawn data as a weighted spawn potential. */
    public TrialSpawnerConfig addSpawnPotential(Identifier entity, int weight) {
        // The spawn data holds only the entity id and has no custom spawn rules or equipment. A
        // weight of zero or less throws from the SpawnEntry constructor before anything is added.
        return addSpawnPotential(new SpawnEntry(SpawnData.of(entity), weight));
    }

    /** Replaces the complete reward loot table list; {@code null} clears it. */
    public TrialSpawnerConfig lootTablesToEject(List<LootTableEntry> lootTables) {
        // Copied for the same reason as spawnPotentials, so the config and the caller never share
        // one list.
        this.lootTablesToEject = lootTables == null ? new ArrayList<>() : new ArrayList<>(lootTables);
        return this;
    }

    /** Appends one weighted reward loot table id. */
    public TrialSpawnerConfig addLootTableToEject(Identifier lootTable, int weight) {
        // Building the entry comes first, so addLootTableToEject(id, 0) throws and leaves the list
        // unchanged.
        this.lootTablesToEject.add(new LootTableEntry(lootTable, weight));
        return this;
    }

    /**
     * Unlike the numeric setters, this one accepts null, which clears the field so it is left out
     * of the encoded JSON.
     */
    public TrialSpawnerConfig itemsToDropWhenOminous(Identifier itemsToDropWhenOminous) {
        this.itemsToDropWhenOminous = itemsToDropWhenOminous;
        return this;
    }

    /**
     * Each scalar getter returns null when the setting is unset.
     */
    public Integer getSpawnRange() { return spawnRange; }
    public Float getTotalMobs() { return totalMobs; }
    public Float getSimultaneousMobs() { return simultaneousMobs; }
    public Float getTotalMobsAddedPerPlayer() { return totalMobsAddedPerPlayer; }
    public Float getSimultaneousMobsAddedPerPlayer() { return simultaneousMobsAddedPerPlayer; }
    public Integer getTicksBetweenSpawn() { return ticksBetweenSpawn; }
    /**
     * These two getters return the live internal lists, so changes a caller makes to them change
     * this config and are encoded.
     */
    public List<SpawnEntry> getSpawnPotentials() { return spawnPotentials; }
    public List<LootTableEntry> getLootTablesToEject() { return lootTablesToEject; }
    public Identifier getItemsToDropWhenOminous() { return itemsToDropWhenOminous; }

    /** One weighted mob available to the trial spawner. */
    public record SpawnEntry(SpawnData data, int weight) {
        /**
         * Both "data" and "weight" are required fields. The validate step turns a JSON weight such
         * as 0 into the error "weight must be positive: 0".
         */
        public static final Codec<SpawnEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                SpawnData.CODEC.fieldOf("data").forGetter(SpawnEntry::data),
                Codec.INT.validate(w -> w > 0 ? DataResult.success(w) : DataResult.error(() -> "weight must be positive: " + w)).fieldOf("weight").forGetter(SpawnEntry::weight)
        ).apply(i, SpawnEntry::new));

        /**
         * The codec checks the weight first, so a zero or negative weight in JSON gives an error
         * result instead of this exception.
         */
        public SpawnEntry {
            // This check covers entries built in code, such as those from addSpawnPotential.
            if (weight <= 0) throw new IllegalArgumentException("weight must be positive: " + weight);
        }
    }

    /** A single reward loot table with a weight. */
    public record LootTableEntry(Identifier data, int weight) {
        /**
         * Both keys are required; "data" holds the loot table id, not a nested object.
         */
        public static final Codec<LootTableEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("data").forGetter(LootTableEntry::data),
                Codec.INT.validate(w -> w > 0 ? DataResult.success(w) : DataResult.error(() -> "weight must be positive: " + w)).fieldOf("weight").forGetter(LootTableEntry::weight)
        ).apply(i, LootTableEntry::new));

        /**
         * Same rule as SpawnEntry, with the same error result when decoding.
         */
        public LootTableEntry {
            // For example, new LootTableEntry(id, -1) throws here with the message "weight must be
            // positive: -1".
            if (weight <= 0) throw new IllegalArgumentException("weight must be positive: " + weight);
        }
    }

    /** Nested spawn configuration. The entity field remains data-driven. */
    public record SpawnData(
            AttributeValue entity,
            Optional<CustomSpawnRules> customSpawnRules,
            Optional<EquipmentTable> equipment
    ) {
        /**
         * Only "entity" is required. The two optional fields map straight onto the record's
         * Optional components, so Optional.empty() leaves the key out.
         */
        public static final Codec<SpawnData> CODEC = RecordCodecBuilder.create(i -> i.group(
                AttributeValue.CODEC.fieldOf("entity").forGetter(SpawnData::entity),
                CustomSpawnRules.CODEC.optionalFieldOf("custom_spawn_rules").forGetter(SpawnData::customSpawnRules),
                EquipmentTable.CODEC.optionalFieldOf("equipment").forGetter(SpawnData::equipment)
        ).apply(i, SpawnData::new));

        /**
         * The entity becomes a one-entry map whose "id" holds the identifier in string form.
         */
        public static SpawnData of(Identifier entity) {
            return new SpawnData(AttributeValue.ofValue(Map.of("id", entity.toString())), Optional.empty(), Optional.empty());
        }

        /**
         * Because "id" is put first and the nbt entries are added after it, an "id" key inside nbt
         * replaces the given entity id. The LinkedHashMap keeps insertion order.
         */
        public static SpawnData of(Identifier entity, Map<String, ?> nbt) {
            final Map<String, Object> tag = new LinkedHashMap<>();
            tag.put("id", entity.toString());
            tag.putAll(nbt);
            return new SpawnData(AttributeValue.ofValue(tag), Optional.empty(), Optional.empty());
        }

        /**
         * Records are immutable, so this returns a new SpawnData with only the rules replaced;
         * null becomes Optional.empty() and removes the key.
         */
        public SpawnData customSpawnRules(CustomSpawnRules customSpawnRules) {
            return new SpawnData(entity, Optional.ofNullable(customSpawnRules), equipment);
        }

        /**
         * Works the same way as customSpawnRules: a new instance is returned, and null removes the
         * equipment.
         */
        public SpawnData equipment(EquipmentTable equipment) {
            return new SpawnData(entity, customSpawnRules, Optional.ofNullable(equipment));
        }
    }

    /**
     * Both light limits are required fields in JSON.
     */
    public record CustomSpawnRules(LightLimit blockLightLimit, LightLimit skyLightLimit) {
        public static final Codec<CustomSpawnRules> CODEC = RecordCodecBuilder.create(i -> i.group(
                LightLimit.CODEC.fieldOf("block_light_limit").forGetter(CustomSpawnRules::blockLightLimit),
                LightLimit.CODEC.fieldOf("sky_light_limit").forGetter(CustomSpawnRules::skyLightLimit)
        ).apply(i, CustomSpawnRules::new));
    }

    /**
     * Both bounds are required JSON fields, named to show that they are inclusive.
     */
    public record LightLimit(int minInclusive, int maxInclusive) {
        public static final Codec<LightLimit> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("min_inclusive").forGetter(LightLimit::minInclusive),
                Codec.INT.fieldOf("max_inclusive").forGetter(LightLimit::maxInclusive)
        ).apply(i, LightLimit::new));
    }

    /**
     * A missing "slot_drop_chances" decodes as an empty map. Keys are plain strings and are not
     * checked against the slot names.
     */
    public record EquipmentTable(Identifier lootTable, Map<String, Float> slotDropChances) {
        public static final Codec<EquipmentTable> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("loot_table").forGetter(EquipmentTable::lootTable),
                Codec.unboundedMap(Codec.STRING, Codec.FLOAT).optionalFieldOf("slot_drop_chances", Map.of())
                        .forGetter(EquipmentTable::slotDropChances)
        ).apply(i, EquipmentTable::new));

        /** Uses the same drop chance for every equipment slot. */
        public static EquipmentTable of(Identifier lootTable, float dropChance) {
            // The LinkedHashMap keeps the slots in the order listed below. For example, of(table,
            // 0.5f) gives eight entries that are each 0.5.
            final Map<String, Float> slotDropChances = new LinkedHashMap<>();
            for (String slot : List.of("mainhand", "offhand", "head", "chest", "legs", "feet", "body", "saddle")) {
                slotDropChances.put(slot, dropChance);
            }
            return new EquipmentTable(lootTable, slotDropChances);
        }
    }

}
