/*
 * Describes a sulfur cube archetype as data: a list of item ids or tags, attribute modifiers,
 * optional buoyancy, explosion and contact damage, and required knockback and sound settings.
 * SulfurCubeArchetype is filled through chained setters or decoded by CODEC. Each nested record
 * carries its own codec for one sub-object. Optional scalar settings stay null when unset so the
 * codec can drop them, while the four required keys are always written.
 */
package net.lannono.packwright.data.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.lannono.packwright.data.entity.IdOrTag;
import net.lannono.packwright.data.worldgen.FloatProvider;

public class SulfurCubeArchetype {
    /**
     * items, attribute_modifiers, knockback_modifiers and sound_settings are required keys and are
     * encoded even when empty or zero. buoyant, explosion and contact_damage are omitted when
     * null.
     */
    public static final Codec<SulfurCubeArchetype> CODEC = RecordCodecBuilder.create(i -> i.group(
            IdOrTag.LIST_CODEC.fieldOf("items").forGetter(x -> List.copyOf(x.items)),
            AttributeEntry.CODEC.listOf().fieldOf("attribute_modifiers").forGetter(x -> List.copyOf(x.attributeModifiers)),
            Codec.BOOL.optionalFieldOf("buoyant").forGetter(x -> Optional.ofNullable(x.buoyant)),
            Explosion.CODEC.optionalFieldOf("explosion").forGetter(x -> Optional.ofNullable(x.explosion)),
            ContactDamage.CODEC.optionalFieldOf("contact_damage").forGetter(x -> Optional.ofNullable(x.contactDamage)),
            KnockbackModifiers.CODEC.fieldOf("knockback_modifiers").forGetter(x -> x.knockbackModifiers),
            SoundSettings.CODEC.fieldOf("sound_settings").forGetter(x -> x.soundSettings)
    ).apply(i, (items, attributeModifiers, buoyant, explosion, contactDamage, knockbackModifiers, soundSettings) -> {
        SulfurCubeArchetype out = new SulfurCubeArchetype();
        // Decoded lists are copied into ArrayLists so that addAttributeModifier can still append
        // to them afterwards.
        out.items = new ArrayList<>(items);
        out.attributeModifiers = new ArrayList<>(attributeModifiers);
        out.buoyant = buoyant.orElse(null);
        out.explosion = explosion.orElse(null);
        out.contactDamage = contactDamage.orElse(null);
        out.knockbackModifiers = knockbackModifiers;
        out.soundSettings = soundSettings;
        return out;
    }));

    private List<IdOrTag> items = new ArrayList<>();
    private List<AttributeEntry> attributeModifiers = new ArrayList<>();
    /**
     * Boxed so an unset flag stays null and is left out of the encoding instead of being written
     * as false.
     */
    private Boolean buoyant;
    private Explosion explosion;
    private ContactDamage contactDamage;
    /**
     * Defaults to zero power on both axes, so an archetype that never calls knockbackModifiers
     * still encodes the required key as 0.0 and 0.0.
     */
    private KnockbackModifiers knockbackModifiers = new KnockbackModifiers(0.0f, 0.0f);
    /**
     * Has no default, unlike knockbackModifiers, even though the codec requires sound_settings;
     * set it before encoding.
     */
    private SoundSettings soundSettings;

    public static SulfurCubeArchetype sulfurCubeArchetype() {
        return new SulfurCubeArchetype();
    }

    public SulfurCubeArchetype itemTag(Identifier tag) {
        // Replaces the whole item list with a single tag entry. itemTag and items each overwrite
        // the other's result, so the last call wins.
        this.items = new ArrayList<>(List.of(IdOrTag.tag(tag)));
        return this;
    }

    public SulfurCubeArchetype items(Identifier... items) {
        // Wraps each id as an IdOrTag id entry in argument order, and no arguments gives an empty
        // list. The result is copied into an ArrayList because Stream.toList returns an
        // unmodifiable list.
        this.items = new ArrayList<>(List.of(items).stream().map(IdOrTag::id).toList());
        return this;
    }

    public SulfurCubeArchetype attributeModifiers(List<AttributeEntry> v) {
        // Replaces every modifier, including any added earlier with addAttributeModifier. Null
        // becomes an empty list, and a non-null list is copied.
        this.attributeModifiers = v == null ? new ArrayList<>() : new ArrayList<>(v);
        return this;
    }

    public SulfurCubeArchetype addAttributeModifier(Identifier attribute, Identifier id, double amount, String operation) {
        // Appends one entry; the operation string is stored as given and is not checked against
        // any set of names here.
        this.attributeModifiers.add(new AttributeEntry(attribute, id, amount, operation));
        return this;
    }

    public SulfurCubeArchetype buoyant(boolean v) {
        this.buoyant = v;
        return this;
    }

    public SulfurCubeArchetype explosion(Explosion v) {
        this.explosion = v;
        return this;
    }

    public SulfurCubeArchetype explosion(int power, boolean causesFire, int fuse) {
        // Convenience overload that builds the record and delegates to explosion(Explosion).
        return this.explosion(new Explosion(power, causesFire, fuse));
    }

    public SulfurCubeArchetype contactDamage(ContactDamage v) {
        this.contactDamage = v;
        return this;
    }

    public SulfurCubeArchetype knockbackModifiers(float horizontalPower, float verticalPower) {
        this.knockbackModifiers = new KnockbackModifiers(horizontalPower, verticalPower);
        return this;
    }

    public SulfurCubeArchetype soundSettings(SoundSettings v) {
        this.soundSettings = v;
        return this;
    }

    /**
     * Getters return the live lists and objects, not copies.
     */
    public List<IdOrTag> getItems() {
        return items;
    }

    public List<AttributeEntry> getAttributeModifiers() {
        return attributeModifiers;
    }

    public Boolean getBuoyant() {
        return buoyant;
    }

    public Explosion getExplosion() {
        return explosion;
    }

    public ContactDamage getContactDamage() {
        return contactDamage;
    }

    public KnockbackModifiers getKnockbackModifiers() {
        return knockbackModifiers;
    }

    public SoundSettings getSoundSettings() {
        return soundSettings;
    }

    /**
     * Maps one modifier to four required keys, with operation kept as a free-form string.
     */
    public record AttributeEntry(Identifier attribute, Identifier id, double amount, String operation) {
        public static final Codec<AttributeEntry> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("attribute").forGetter(AttributeEntry::attribute),
                Identifier.CODEC.fieldOf("id").forGetter(AttributeEntry::id),
                Codec.DOUBLE.fieldOf("amount").forGetter(AttributeEntry::amount),
                Codec.STRING.fieldOf("operation").forGetter(AttributeEntry::operation)
        ).apply(i, AttributeEntry::new));
    }

    /**
     * All three keys are required; power and fuse are plain ints with no range check here.
     */
    public record Explosion(int power, boolean causesFire, int fuse) {
        public static final Codec<Explosion> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("power").forGetter(Explosion::power),
                Codec.BOOL.fieldOf("causes_fire").forGetter(Explosion::causesFire),
                Codec.INT.fieldOf("fuse").forGetter(Explosion::fuse)
        ).apply(i, Explosion::new));
    }

    /**
     * The damage amount comes from a FloatProvider rather than a fixed number.
     */
    public record ContactDamage(Identifier damageType, FloatProvider amount, boolean attributeToSource) {
        public static final Codec<ContactDamage> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("damage_type").forGetter(ContactDamage::damageType),
                FloatProvider.CODEC.fieldOf("amount").forGetter(ContactDamage::amount),
                Codec.BOOL.fieldOf("attribute_to_source").forGetter(ContactDamage::attributeToSource)
        ).apply(i, ContactDamage::new));
    }

    public record KnockbackModifiers(float horizontalPower, float verticalPower) {
        public static final Codec<KnockbackModifiers> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.FLOAT.fieldOf("horizontal_power").forGetter(KnockbackModifiers::horizontalPower),
                Codec.FLOAT.fieldOf("vertical_power").forGetter(KnockbackModifiers::verticalPower)
        ).apply(i, KnockbackModifiers::new));
    }

    /**
     * Both sound ids and both float settings are required keys with no defaults.
     */
    public record SoundSettings(Identifier hitSound, Identifier pushSound, float pushSoundImpulseThreshold, float pushSoundCooldown) {
        public static final Codec<SoundSettings> CODEC = RecordCodecBuilder.create(i -> i.group(
                Identifier.CODEC.fieldOf("hit_sound").forGetter(SoundSettings::hitSound),
                Identifier.CODEC.fieldOf("push_sound").forGetter(SoundSettings::pushSound),
                Codec.FLOAT.fieldOf("push_sound_impulse_threshold").forGetter(SoundSettings::pushSoundImpulseThreshold),
                Codec.FLOAT.fieldOf("push_sound_cooldown").forGetter(SoundSettings::pushSoundCooldown)
        ).apply(i, SoundSettings::new));
    }
}
