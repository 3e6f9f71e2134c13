/*
 * Holds one game test definition as a mutable object and serializes it through a fourteen-field
 * record codec. Instances come from the codec, or from the function or blockBased factories
 * followed by chained setters that change and return the same object. Optional settings live in
 * boxed fields where null means unset. The codec maps null to an absent key on encode and an
 * absent key back to null on decode, while type, environment, structure and max_ticks must be
 * present when decoding.
 */
package net.lannono.packwright.data.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.resources.Identifier;

public class TestInstance {
    /**
     * The getters wrap nullable fields in Optional.ofNullable so unset values are left out of the
     * encoded map. maxTicks is a primitive, so it is always written, as 0 if never set.
     */
    public static final Codec<TestInstance> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("type").forGetter(x -> x.type),
            Identifier.CODEC.optionalFieldOf("function").forGetter(x -> Optional.ofNullable(x.function)),
            Identifier.CODEC.fieldOf("environment").forGetter(x -> x.environment),
            Identifier.CODEC.fieldOf("structure").forGetter(x -> x.structure),
            Codec.INT.fieldOf("max_ticks").forGetter(x -> x.maxTicks),
            Codec.INT.optionalFieldOf("setup_ticks").forGetter(x -> Optional.ofNullable(x.setupTicks)),
            Codec.BOOL.optionalFieldOf("required").forGetter(x -> Optional.ofNullable(x.required)),
            Identifier.CODEC.optionalFieldOf("dimension").forGetter(x -> Optional.ofNullable(x.dimension)),
            Codec.STRING.optionalFieldOf("rotation").forGetter(x -> Optional.ofNullable(x.rotation)),
            Codec.BOOL.optionalFieldOf("manual_only").forGetter(x -> Optional.ofNullable(x.manualOnly)),
            Codec.INT.optionalFieldOf("max_attempts").forGetter(x -> Optional.ofNullable(x.maxAttempts)),
            Codec.INT.optionalFieldOf("required_successes").forGetter(x -> Optional.ofNullable(x.requiredSuccesses)),
            Codec.BOOL.optionalFieldOf("sky_access").forGetter(x -> Optional.ofNullable(x.skyAccess)),
            Codec.INT.optionalFieldOf("padding").forGetter(x -> Optional.ofNullable(x.padding))
    ).apply(i, (type, function, environment, structure, maxTicks, setupTicks, required, dimension, rotation, manualOnly, maxAttempts, requiredSuccesses, skyAccess, padding) -> {
        // The field default for type is overwritten straight away, because "type" is a required
        // key and decoding never falls back to the default.
        TestInstance out = new TestInstance();
        out.type = type;
        out.function = function.orElse(null);
        out.environment = environment;
        out.structure = structure;
        out.maxTicks = maxTicks;
        out.setupTicks = setupTicks.orElse(null);
        out.required = required.orElse(null);
        out.dimension = dimension.orElse(null);
        out.rotation = rotation.orElse(null);
        out.manualOnly = manualOnly.orElse(null);
        out.maxAttempts = maxAttempts.orElse(null);
        out.requiredSuccesses = requiredSuccesses.orElse(null);
        out.skyAccess = skyAccess.orElse(null);
        out.padding = padding.orElse(null);
        return out;
    }));

    /**
     * Applies only to an instance made with new TestInstance(); both factories and the codec
     * assign their own type.
     */
    private String type = "minecraft:block_based";
    private Identifier function;
    private Identifier environment;
    private Identifier structure;
    private int maxTicks;
    /**
     * Boxed types let null mean unset, which keeps these values apart from a zero or false that
     * would be written out.
     */
    private Integer setupTicks;
    private Boolean required;
    private Identifier dimension;
    private String rotation;
    private Boolean manualOnly;
    private Integer maxAttempts;
    private Integer requiredSuccesses;
    private Boolean skyAccess;
    private Integer padding;

    /**
     * Apart from the codec, this is the only way to set function, since the class has no setter
     * for it. Optional settings stay null until a chained setter assigns them.
     */
    public static TestInstance function(Identifier function, Identifier environment, Identifier structure, int maxTicks) {
        TestInstance out = new TestInstance();
        out.type = "minecraft:function";
        out.function = function;
        out.environment = environment;
        out.structure = structure;
        out.maxTicks = maxTicks;
        return out;
    }

    /**
     * Leaves function null, so encoding omits the function key.
     */
    public static TestInstance blockBased(Identifier environment, Identifier structure, int maxTicks) {
        TestInstance out = new TestInstance();
        out.type = "minecraft:block_based";
        out.environment = environment;
        out.structure = structure;
        out.maxTicks = maxTicks;
        return out;
    }

    /**
     * Each setter changes this instance and returns it for chaining, so any other holder of the
     * same object sees the change. A boxed field cannot be reset to null through these setters,
     * because their parameters are primitives.
     */
    public TestInstance environment(Identifier v) { this.environment = v; return this; }
    public TestInstance structure(Identifier v) { this.structure = v; return this; }
    public TestInstance maxTicks(int v) { this.maxTicks = v; return this; }
    public TestInstance setupTicks(int v) { this.setupTicks = v; return this; }
    public TestInstance required(boolean v) { this.required = v; return this; }
    public TestInstance dimension(Identifier v) { this.dimension = v; return this; }
    public TestInstance rotation(String v) { this.rotation = v; return this; }
    public TestInstance manualOnly(boolean v) { this.manualOnly = v; return this; }
    public TestInstance maxAttempts(int v) { this.maxAttempts = v; return this; }
    public TestInstance requiredSuccesses(int v) { this.requiredSuccesses = v; return this; }
    public TestInstance skyAccess(boolean v) { this.skyAccess = v; return this; }
    public TestInstance padding(int v) { this.padding = v; return this; }

    public String getType() { return type; }
    public Identifier getFunction() { return function; }
    public Identifier getEnvironment() { return environment; }
    public Identifier getStructure() { return structure; }
    public int getMaxTicks() { return maxTicks; }
    /**
     * Returns null when the value was never set or was absent from the decoded data, so callers
     * must check before unboxing.
     */
    public Integer getSetupTicks() { return setupTicks; }
    public Boolean getRequired() { return required; }
    public Identifier getDimension() { return dimension; }
    public String getRotation() { return rotation; }
    public Boolean getManualOnly() { return manualOnly; }
    public Integer getMaxAttempts() { return maxAttempts; }
    public Integer getRequiredSuccesses() { return requiredSuccesses; }
    public Boolean getSkyAccess() { return skyAccess; }
    public Integer getPadding() { return padding; }
}
