/*
 * Builds and serializes sound definitions with Mojang codecs: an ordered map from event name to
 * SoundEvent, where each SoundEvent holds a list of Sound entries plus an optional subtitle and
 * replace flag. Each Sound holds an identifier and optional playback settings. The builder methods
 * change the instance in place and return it for chaining. Each codec turns null fields into
 * absent optional fields, so unset values are left out of the encoded output. A Sound with no
 * settings encodes as a bare identifier rather than an object.
 */
package net.lannono.packwright.assets.sound;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

@SuppressWarnings({"CodeBlock2Expr", "FieldCanBeLocal"})
public class SoundDefinitions {

    // Decodes an object keyed by event name and encodes by handing back the live events map, so
    // the encoded order is the map's insertion order.
    public static final Codec<SoundDefinitions> CODEC = Codec.unboundedMap(Codec.STRING, SoundEvent.CODEC)
        .xmap(events -> {
            SoundDefinitions out = new SoundDefinitions();
            // Copying into a LinkedHashMap keeps the decoded order and leaves the instance open to
            // later add calls.
            out.events = new LinkedHashMap<>(events);
            return out;
        }, x -> x.events);

    private Map<String, SoundEvent> events = new LinkedHashMap<>();

    public static SoundDefinitions sounds() {
        return new SoundDefinitions();
    }

    // Adding a name that is already present replaces its event but keeps its original position,
    // because LinkedHashMap.put does not reorder existing keys.
    public SoundDefinitions add(String eventName, SoundEvent event) {
        events.put(eventName, event);
        return this;
    }

    // A call with exactly one Identifier binds to this overload rather than the varargs one.
    public SoundDefinitions add(String eventName, Identifier sound) {
        return add(eventName, SoundEvent.soundEvent().sound(sound));
    }

    // With zero identifiers the event has an empty sounds list, which still encodes, as an empty
    // "sounds" array.
    public SoundDefinitions add(String eventName, Identifier... sounds) {
        SoundEvent event = SoundEvent.soundEvent();
        for (Identifier sound : sounds) {
            event.sound(sound);
        }
        return add(eventName, event);
    }

    // Returns the live map, so changes made through it change what CODEC encodes.
    public Map<String, SoundEvent> getEvents() {
        return events;
    }

    @SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "unchecked"})
    public static class SoundEvent {

        // "sounds" is required on decode, while subtitle and replace are omitted when null; the
        // getter copies the list before encoding.
        public static final Codec<SoundEvent> CODEC = RecordCodecBuilder.create(i -> i.group(
            Sound.CODEC.listOf().fieldOf("sounds").forGetter(x -> List.copyOf(x.sounds)),
            Codec.STRING.optionalFieldOf("subtitle").forGetter(x -> Optional.ofNullable(x.subtitle)),
            Codec.BOOL.optionalFieldOf("replace").forGetter(x -> Optional.ofNullable(x.replace))
        ).apply(i, (sounds, subtitle, replace) -> {
            SoundEvent out = new SoundEvent();
            // The decoded list is copied into an ArrayList so sound(...) can still append after
            // decoding.
            out.sounds = new ArrayList<>(sounds);
            out.subtitle = subtitle.orElse(null);
            out.replace = replace.orElse(null);
            return out;
        }));

        private List<Sound> sounds = new ArrayList<>();
        private String subtitle;
        // A boxed Boolean lets "not set" (null, omitted) differ from an explicit false.
        private Boolean replace;

        public static SoundEvent soundEvent() {
            return new SoundEvent();
        }

        public SoundEvent sound(Sound sound) {
            sounds.add(sound);
            return this;
        }

        public SoundEvent sound(Identifier sound) {
            return sound(Sound.file(sound));
        }

        public SoundEvent subtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public SoundEvent replace(boolean replace) {
            this.replace = replace;
            return this;
        }

        public List<Sound> getSounds() {
            return sounds;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public Boolean getReplace() {
            return replace;
        }
    }

    @SuppressWarnings({"OptionalUsedAsFieldOrParameterType", "unchecked"})
    public static class Sound {

        // Decoding tries a bare identifier first and wraps it with Sound.file, then falls back to
        // the object form; encoding picks the bare form only when isPlain is true. For example,
        // Sound.file(id) encodes as just id, while Sound.file(id).volume(0.5f) encodes as an
        // object with name and volume.
        public static final Codec<Sound> CODEC = Codec.either(
            Identifier.CODEC,
            RecordCodecBuilder.<Sound>create(i -> i.group(
                Identifier.CODEC.fieldOf("name").forGetter(x -> x.name),
                Codec.FLOAT.optionalFieldOf("volume").forGetter(x -> Optional.ofNullable(x.volume)),
                Codec.FLOAT.optionalFieldOf("pitch").forGetter(x -> Optional.ofNullable(x.pitch)),
                Codec.INT.optionalFieldOf("weight").forGetter(x -> Optional.ofNullable(x.weight)),
                Codec.BOOL.optionalFieldOf("stream").forGetter(x -> Optional.ofNullable(x.stream)),
                Codec.INT.optionalFieldOf("attenuation_distance").forGetter(x -> Optional.ofNullable(x.attenuationDistance)),
                Codec.BOOL.optionalFieldOf("preload").forGetter(x -> Optional.ofNullable(x.preload)),
                Codec.STRING.optionalFieldOf("type").forGetter(x -> Optional.ofNullable(x.type))
            ).apply(i, (name, volume, pitch, weight, stream, attenuationDistance, preload, type) -> {
                Sound out = new Sound();
                out.name = name;
                out.volume = volume.orElse(null);
                out.pitch = pitch.orElse(null);
                out.weight = weight.orElse(null);
                out.stream = stream.orElse(null);
                out.attenuationDistance = attenuationDistance.orElse(null);
                out.preload = preload.orElse(null);
                out.type = type.orElse(null);
                return out;
            }))
        ).xmap(either -> either.map(Sound::file, sound -> sound), sound -> sound.isPlain()
            ? Either.left(sound.name)
            : Either.right(sound));

        private Identifier name;
        private Float volume;
        private Float pitch;
        private Integer weight;
        private Boolean stream;
        private Integer attenuationDistance;
        private Boolean preload;
        private String type;

        public static Sound file(Identifier name) {
            Sound out = new Sound();
            out.name = name;
            return out;
        }

        // Setting type to "event" makes isPlain false, so this Sound always encodes in object
        // form.
        public static Sound event(Identifier name) {
            Sound out = new Sound();
            out.name = name;
            out.type = "event";
            return out;
        }

        public Sound volume(float volume) {
            this.volume = volume;
            return this;
        }

        public Sound pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Sound weight(int weight) {
            this.weight = weight;
            return this;
        }

        public Sound stream(boolean stream) {
            this.stream = stream;
            return this;
        }

        public Sound attenuationDistance(int attenuationDistance) {
            this.attenuationDistance = attenuationDistance;
            return this;
        }

        public Sound preload(boolean preload) {
            this.preload = preload;
            return this;
        }

        public Identifier getName() {
            return name;
        }

        public Float getVolume() {
            return volume;
        }

        public Float getPitch() {
            return pitch;
        }

        public Integer getWeight() {
            return weight;
        }

        public Boolean getStream() {
            return stream;
        }

        public Integer getAttenuationDistance() {
            return attenuationDistance;
        }

        public Boolean getPreload() {
            return preload;
        }

        public String getType() {
            return type;
        }

        @SuppressWarnings("ConstantConditions")
        private boolean isPlain() {
            // Every optional field must appear here, because a Sound judged plain is encoded as
            // its name alone, and any field left out of this check would then be dropped silently.
            return volume == null
                && pitch == null
                && weight == null
                && stream == null
                && attenuationDistance == null
                && preload == null
                && type == null;
        }
    }
}
