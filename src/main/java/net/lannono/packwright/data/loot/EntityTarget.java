/*
 * Maps each entity target to the lowercase id it is written as. The codec writes through id() and
 * reads through byId.
 */
package net.lannono.packwright.data.loot;

import com.mojang.serialization.Codec;

/** The entity whose score a score provider reads, written as its lowercase id. */
public enum EntityTarget {
    THIS("this"),
    ATTACKER("attacker"),
    DIRECT_ATTACKER("direct_attacker"),
    ATTACKING_PLAYER("attacking_player"),
    TARGET_ENTITY("target_entity"),
    INTERACTING_ENTITY("interacting_entity");

    public static final Codec<EntityTarget> CODEC = Codec.STRING.xmap(EntityTarget::byId, EntityTarget::id);

    private final String id;

    EntityTarget(String id) {
        this.id = id;
    }

    public String id() {
        return this.id;
    }

    /**
     * A linear scan of all constants; any id that no constant carries, null included, throws
     * instead of returning null.
     */
    public static EntityTarget byId(String id) {
        for (EntityTarget value : values()) {
            if (value.id.equals(id)) return value;
        }
        throw new IllegalArgumentException("Unknown entity target: " + id);
    }
}
