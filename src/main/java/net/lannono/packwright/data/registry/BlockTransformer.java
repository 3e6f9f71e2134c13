/*
 * Describes a list of block transformations as data, each pairing a required block state provider
 * with optional sound, particle, face restrictions, loot, drop strategy and usage settings.
 * BlockTransformer holds an ordered, mutable list of Transform entries, filled through chained
 * setters or decoded by CODEC, and encodes back to the same shape. Transform keeps unset options
 * as null so its codec can leave them out. The three nested enums map their constants to lowercase
 * string ids for serialization.
 */
package net.lannono.packwright.data.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.lannono.packwright.data.worldgen.feature.BlockStateProvider;

public class BlockTransformer {
    /**
     * Serializes the whole transformer as a bare list of transform objects, not as an object with
     * a named field. Encoding snapshots the list with List.copyOf, which throws
     * NullPointerException if addTransform was ever given null.
     */
    public static final Codec<BlockTransformer> CODEC = Transform.CODEC.listOf().xmap(
            transforms -> {
                BlockTransformer out = new BlockTransformer();
                // Copied into an ArrayList so addTransform keeps working on a decoded instance,
                // whatever list type the list codec produced.
                out.transforms = new ArrayList<>(transforms);
                return out;
            },
            x -> List.copyOf(x.transforms)
    );

    private List<Transform> transforms = new ArrayList<>();

    public static BlockTransformer blockTransformer() {
        return new BlockTransformer();
    }

    public BlockTransformer transforms(List<Transform> transforms) {
        // Null clears to an empty list; otherwise the caller's list is copied, so later changes to
        // it do not reach this transformer.
        this.transforms = transforms == null ? new ArrayList<>() : new ArrayList<>(transforms);
        return this;
    }

    public BlockTransformer addTransform(Transform transform) {
        // Appends in call order, and that order survives encoding and decoding because the codec
        // is a plain list.
        this.transforms.add(transform);
        return this;
    }

    public List<Transform> getTransforms() {
        // Returns the live list, not a copy, so callers that modify it change this transformer
        // directly.
        return this.transforms;
    }

    public static class Transform {
        /**
         * Only block_state_provider is required. Every other key is optional: it decodes to null
         * when absent and is omitted on encode when null. For example, a transform with just a
         * provider and a sound encodes to those two keys alone.
         */
        public static final Codec<Transform> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockStateProvider.CODEC.fieldOf("block_state_provider").forGetter(x -> x.blockStateProvider),
                Identifier.CODEC.optionalFieldOf("sound").forGetter(x -> Optional.ofNullable(x.sound)),
                Particle.CODEC.optionalFieldOf("particle").forGetter(x -> Optional.ofNullable(x.particle)),
                Codec.STRING.listOf().optionalFieldOf("disallowed_faces").forGetter(x -> x.disallowedFaces.isEmpty() ? Optional.empty() : Optional.of(List.copyOf(x.disallowedFaces))),
                Identifier.CODEC.optionalFieldOf("loot").forGetter(x -> Optional.ofNullable(x.loot)),
                DropStrategy.CODEC.optionalFieldOf("drop_strategy").forGetter(x -> Optional.ofNullable(x.dropStrategy)),
                Codec.BOOL.optionalFieldOf("update_from_neighbors").forGetter(x -> Optional.ofNullable(x.updateFromNeighbors)),
                Type.CODEC.optionalFieldOf("transform_type").forGetter(x -> Optional.ofNullable(x.transformType)),
                Codec.BOOL.optionalFieldOf("consume_on_use").forGetter(x -> Optional.ofNullable(x.consumeOnUse)),
                Codec.INT.optionalFieldOf("item_damage_per_use").forGetter(x -> Optional.ofNullable(x.itemDamagePerUse))
        ).apply(i, (blockStateProvider, sound, particle, disallowedFaces, loot, dropStrategy, updateFromNeighbors, transformType, consumeOnUse, itemDamagePerUse) -> {
            Transform out = new Transform();
            out.blockStateProvider = blockStateProvider;
            out.sound = sound.orElse(null);
            out.particle = particle.orElse(null);
            // An absent disallowed_faces key becomes an empty mutable list, which mirrors the
            // encoder dropping the key when the list is empty.
            out.disallowedFaces = new ArrayList<>(disallowedFaces.orElse(List.of()));
            out.loot = loot.orElse(null);
            out.dropStrategy = dropStrategy.orElse(null);
            out.updateFromNeighbors = updateFromNeighbors.orElse(null);
            out.transformType = transformType.orElse(null);
            out.consumeOnUse = consumeOnUse.orElse(null);
            out.itemDamagePerUse = itemDamagePerUse.orElse(null);
            return out;
        }));

        private BlockStateProvider blockStateProvider;
        private Identifier sound;
        private Particle particle;
        private List<String> disallowedFaces = new ArrayList<>();
        private Identifier loot;
        private DropStrategy dropStrategy;
        /**
         * Boxed types keep null apart from false or zero, so an option that was never set is left
         * out of the encoding instead of being written as a default.
         */
        private Boolean updateFromNeighbors;
        private Type transformType;
        private Boolean consumeOnUse;
        private Integer itemDamagePerUse;

        public static Transform transform(BlockStateProvider blockStateProvider) {
            Transform out = new Transform();
            out.blockStateProvider = blockStateProvider;
            return out;
        }

        public Transform blockStateProvider(BlockStateProvider v) {
            this.blockStateProvider = v;
            return this;
        }

        public Transform sound(Identifier v) {
            this.sound = v;
            return this;
        }

        public Transform particle(Particle v) {
            this.particle = v;
            return this;
        }

        /**
         * Replaces the face list rather than extending it. List.of throws NullPointerException on
         * a null array or a null element. A call with no arguments yields an empty list, which the
         * codec then omits.
         */
        public Transform disallowedFaces(String... v) {
            this.disallowedFaces = new ArrayList<>(List.of(v));
            return this;
        }

        public Transform loot(Identifier v) {
            this.loot = v;
            return this;
        }

        public Transform dropStrategy(DropStrategy v) {
            this.dropStrategy = v;
            return this;
        }

        /**
         * Takes a primitive and autoboxes it, so once this option is set through the setter it
         * cannot return to null and is always encoded.
         */
        public Transform updateFromNeighbors(boolean v) {
            this.updateFromNeighbors = v;
            return this;
        }

        public Transform transformType(Type v) {
            this.transformType = v;
            return this;
        }

        public Transform consumeOnUse(boolean v) {
            this.consumeOnUse = v;
            return this;
        }

        public Transform itemDamagePerUse(int v) {
            this.itemDamagePerUse = v;
            return this;
        }

        public BlockStateProvider getBlockStateProvider() {
            return this.blockStateProvider;
        }

        public Identifier getSound() {
            return this.sound;
        }

        public Particle getParticle() {
            return this.particle;
        }

        /**
         * Like the transformer's list, this is returned live rather than copied.
         */
        public List<String> getDisallowedFaces() {
            return this.disallowedFaces;
        }

        public Identifier getLoot() {
            return this.loot;
        }

        public DropStrategy getDropStrategy() {
            return this.dropStrategy;
        }

        public Boolean getUpdateFromNeighbors() {
            return this.updateFromNeighbors;
        }

        public Type getTransformType() {
            return this.transformType;
        }

        public Boolean getConsumeOnUse() {
            return this.consumeOnUse;
        }

        public Integer getItemDamagePerUse() {
            return this.itemDamagePerUse;
        }
    }

    /**
     * Each constant carries the lowercase string id used in serialized data; DropStrategy and Type
     * below follow the same pattern.
     */
    public enum Particle {
        NONE("none"),
        SCRAPE("scrape"),
        WAX_ON("wax_on"),
        WAX_OFF("wax_off");

        public static final Codec<Particle> CODEC = Codec.STRING.xmap(Particle::byId, Particle::id);

        private final String id;

        Particle(String id) {
            this.id = id;
        }

        public String id() {
            return this.id;
        }

        /**
         * Scans every constant with exact, case-sensitive matching, so "Scrape" fails. An unknown
         * id throws IllegalArgumentException instead of returning null, and the codec calls this
         * method on every decoded string.
         */
        public static Particle byId(String id) {
            for (Particle value : values()) {
                if (value.id.equals(id)) return value;
            }
            throw new IllegalArgumentException("Unknown block transformer particle: " + id);
        }
    }

    public enum DropStrategy {
        CLICKED_FACE("clicked_face"),
        FROM_MIDDLE("from_middle");

        public static final Codec<DropStrategy> CODEC = Codec.STRING.xmap(DropStrategy::byId, DropStrategy::id);

        private final String id;

        DropStrategy(String id) {
            this.id = id;
        }

        public String id() {
            return this.id;
        }

        public static DropStrategy byId(String id) {
            for (DropStrategy value : values()) {
                if (value.id.equals(id)) return value;
            }
            throw new IllegalArgumentException("Unknown block transformer drop strategy: " + id);
        }
    }

    public enum Type {
        SINGLE_BLOCK("single_block"),
        COPPER_CHEST("copper_chest");

        public static final Codec<Type> CODEC = Codec.STRING.xmap(Type::byId, Type::id);

        private final String id;

        Type(String id) {
            this.id = id;
        }

        public String id() {
            return this.id;
        }

        public static Type byId(String id) {
            for (Type value : values()) {
                if (value.id.equals(id)) return value;
            }
            throw new IllegalArgumentException("Unknown block transformer type: " + id);
        }
    }
}
