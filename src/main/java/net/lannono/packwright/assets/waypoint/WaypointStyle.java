/*
 * Describes a waypoint style as optional near and far distances plus an ordered list of sprite
 * identifiers, with chainable builder methods and a codec. Distances are stored as nullable
 * Integers and left out of the encoding when unset, while "sprites" is always written and is
 * required on decode.
 */
package net.lannono.packwright.assets.waypoint;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class WaypointStyle {

    /**
     * The sprites getter passes a copy of the list to the encoder; List.copyOf throws if any
     * element is null.
     */
    public static final Codec<WaypointStyle> CODEC = RecordCodecBuilder.create(i -> i.group(
        Codec.INT.optionalFieldOf("near_distance").forGetter(x -> Optional.ofNullable(x.nearDistance)),
        Codec.INT.optionalFieldOf("far_distance").forGetter(x -> Optional.ofNullable(x.farDistance)),
        Identifier.CODEC.listOf().fieldOf("sprites").forGetter(x -> List.copyOf(x.sprites))
    ).apply(i, (nearDistance, farDistance, sprites) -> {
        WaypointStyle out = new WaypointStyle();
        out.nearDistance = nearDistance.orElse(null);
        out.farDistance = farDistance.orElse(null);
        // Copying into an ArrayList lets sprite(...) append after decoding.
        out.sprites = new ArrayList<>(sprites);
        return out;
    }));

    private Integer nearDistance;
    private Integer farDistance;
    private List<Identifier> sprites = new ArrayList<>();

    public static WaypointStyle waypointStyle() {
        return new WaypointStyle();
    }

    /**
     * Calling with no arguments gives a style with an empty sprite list.
     */
    public static WaypointStyle of(Identifier... sprites) {
        WaypointStyle out = waypointStyle();
        for (Identifier sprite : sprites) {
            out.sprite(sprite);
        }
        return out;
    }

    public WaypointStyle nearDistance(int nearDistance) {
        this.nearDistance = nearDistance;
        return this;
    }

    public WaypointStyle farDistance(int farDistance) {
        this.farDistance = farDistance;
        return this;
    }

    public WaypointStyle sprites(List<Identifier> sprites) {
        // A null argument resets to an empty list; copying keeps later changes to the caller's
        // list from reaching this style.
        this.sprites = sprites == null ? new ArrayList<>() : new ArrayList<>(sprites);
        return this;
    }

    public WaypointStyle sprite(Identifier sprite) {
        sprites.add(sprite);
        return this;
    }

    public Integer getNearDistance() {
        return nearDistance;
    }

    public Integer getFarDistance() {
        return farDistance;
    }

    /**
     * Returns the live list, so edits through it change what gets encoded.
     */
    public List<Identifier> getSprites() {
        return sprites;
    }
}
