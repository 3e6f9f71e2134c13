/*
 * Models a post-processing effect as named render targets plus an ordered list of passes. Each
 * pass names its vertex and fragment shaders, its sampler inputs, an output target and its uniform
 * blocks. Objects are assembled with chained calls such as postEffect(), target and pass, then
 * Pass.input and Pass.uniforms, and are serialised through the nested CODECs. Those codecs leave
 * out empty collections and null optional fields when encoding, and rebuild mutable collections
 * when decoding so building can continue afterwards. An Input is written in one of two shapes,
 * chosen by whether it has a render target.
 */
package net.lannono.packwright.assets.post;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.lannono.packwright.data.worldgen.AttributeValue;

public class PostEffect {
    /**
     * "targets" is written only when the map is non-empty, while "passes" is always written, as []
     * if empty. On decode a missing targets field becomes an empty LinkedHashMap.
     */
    public static final Codec<PostEffect> CODEC = RecordCodecBuilder.<PostEffect>create(
            i -> i.group(Codec.unboundedMap(Identifier.CODEC, Target.CODEC).optionalFieldOf("targets")
                    .forGetter(x -> x.targets.isEmpty() ? Optional.empty() : Optional.of(x.targets)), Pass.CODEC.listOf()
                    .fieldOf("passes").forGetter(x -> List.copyOf(x.passes))).apply(i, (targets, passes) -> {
                var out = new PostEffect();
                out.targets = new LinkedHashMap<>(targets.orElse(Map.of()));
                out.passes = new ArrayList<>(passes);
                return out;
            })
    );

    /**
     * Keyed by target name; adding a name that is already present replaces its Target.
     */
    private Map<Identifier, Target> targets = new LinkedHashMap<>();
    private List<Pass> passes = new ArrayList<>();

    public static PostEffect postEffect() {
        return new PostEffect();
    }

    /**
     * A screen-sized target has every field null, so it encodes as an empty object {}.
     */
    public PostEffect target(Identifier name) {
        this.targets.put(name, Target.screenSized());
        return this;
    }

    public PostEffect target(Identifier name, Target target) {
        this.targets.put(name, target);
        return this;
    }

    public PostEffect pass(Pass pass) {
        this.passes.add(pass);
        return this;
    }

    public Map<Identifier, Target> getTargets() {
        return this.targets;
    }

    public List<Pass> getPasses() {
        return this.passes;
    }

    public static class Target {
        /**
         * All four fields are optional: null fields are skipped on encode, and missing ones decode
         * to null. For example, sized(320, 240).persistent(true) encodes as
         * {"width":320,"height":240,"persistent":true}.
         */
        public static final Codec<Target> CODEC = RecordCodecBuilder.<Target>create(i -> i.group(Codec.INT.optionalFieldOf("width").forGetter(x -> Optional.ofNullable(x.width)), Codec.INT.optionalFieldOf("height").forGetter(x -> Optional.ofNullable(x.height)), Codec.BOOL.optionalFieldOf("persistent").forGetter(x -> Optional.ofNullable(x.persistent)), Codec.INT.optionalFieldOf("clear_color").forGetter(x -> Optional.ofNullable(x.clearColor))).apply(i, (width, height, persistent, clearColor) -> {
            var out = new Target();
            out.width = width.orElse(null);
            out.height = height.orElse(null);
            out.persistent = persistent.orElse(null);
            out.clearColor = clearColor.orElse(null);
            return out;
        }));

        /**
         * Boxed types so that null can mean the field is absent from the data.
         */
        private Integer width;
        private Integer height;
        private Boolean persistent;
        private Integer clearColor;

        public static Target screenSized() {
            return new Target();
        }

        /**
         * Sets only the size; persistent and clearColor stay null unless set afterwards.
         */
        public static Target sized(int width, int height) {
            var out = new Target();
            out.width = width;
            out.height = height;
            return out;
        }

        public Target persistent(boolean persistent) {
            this.persistent = persistent;
            return this;
        }

        public Target clearColor(int clearColor) {
            this.clearColor = clearColor;
            return this;
        }

        public Integer getWidth() {
            return this.width;
        }

        public Integer getHeight() {
            return this.height;
        }

        public Boolean getPersistent() {
            return this.persistent;
        }

        public Integer getClearColor() {
            return this.clearColor;
        }
    }

    public static class Pass {
        /**
         * The shaders and output are required. Inputs and uniforms are omitted when empty, and
         * decode into mutable copies when missing or present.
         */
        public static final Codec<Pass> CODEC = RecordCodecBuilder.<Pass>create(
                i -> i.group(Identifier.CODEC.fieldOf("vertex_shader").forGetter(x -> x.vertexShader), Identifier.CODEC.fieldOf("fragment_shader")
                                .forGetter(x -> x.fragmentShader), Input.CODEC.listOf().optionalFieldOf("inputs")
                                .forGetter(x -> x.inputs.isEmpty() ? Optional.empty() : Optional.of(List.copyOf(x.inputs))), Identifier.CODEC.fieldOf("output").forGetter(x -> x.output), Codec.unboundedMap(Codec.STRING, Uniform.CODEC.listOf()).optionalFieldOf("uniforms")
                                .forGetter(x -> x.uniforms.isEmpty() ? Optional.empty() : Optional.of(x.uniforms)))
                        .apply(i, (vertexShader, fragmentShader, inputs, output, uniforms) -> {
                            var out = new Pass();
                            out.vertexShader = vertexShader;
                            out.fragmentShader = fragmentShader;
                            out.inputs = new ArrayList<>(inputs.orElse(List.of()));
                            out.output = output;
                            out.uniforms = new LinkedHashMap<>(uniforms.orElse(Map.of()));
                            return out;
                        })
        );

        private Identifier vertexShader;
        private Identifier fragmentShader;
        private List<Input> inputs = new ArrayList<>();
        private Identifier output;
        /**
         * Maps a uniform block name to its uniforms, in the order they were given.
         */
        private Map<String, List<Uniform>> uniforms = new LinkedHashMap<>();

        /**
         * Starts with no inputs and no uniforms; add these with input and uniforms.
         */
        public static Pass pass(Identifier vertexShader, Identifier fragmentShader, Identifier output) {
            var out = new Pass();
            out.vertexShader = vertexShader;
            out.fragmentShader = fragmentShader;
            out.output = output;
            return out;
        }

        public Pass input(Input input) {
            this.inputs.add(input);
            return this;
        }

        /**
         * Shorthand for a target-form input with no depth-buffer or bilinear flag set.
         */
        public Pass input(String samplerName, Identifier target) {
            return input(Input.target(samplerName, target));
        }

        /**
         * Replaces any earlier list for the same block. List.of stores an immutable copy of the
         * varargs and rejects null elements. Calling it with no uniforms still stores the block
         * name with an empty list, which makes the map non-empty, so it is written.
         */
        public Pass uniforms(String block, Uniform... uniforms) {
            this.uniforms.put(block, List.of(uniforms));
            return this;
        }

        public Identifier getVertexShader() {
            return this.vertexShader;
        }

        public Identifier getFragmentShader() {
            return this.fragmentShader;
        }

        public List<Input> getInputs() {
            return this.inputs;
        }

        public Identifier getOutput() {
            return this.output;
        }

        public Map<String, List<Uniform>> getUniforms() {
            return this.uniforms;
        }
    }

    /**
     * Decoding uses Codec.xor, which succeeds only when exactly one of the two shapes parses. An
     * object that carries both a target and location, width and height matches both shapes and is
     * rejected.
     */
    public static class Input {
        /**
         * sampler_name and target are required; use_depth_buffer and bilinear are optional and
         * decode to null when missing.
         */
        private static final Codec<Input> TARGET_CODEC = RecordCodecBuilder.<Input>create(
                i -> i.group(Codec.STRING.fieldOf("sampler_name").forGetter(x -> x.samplerName), Identifier.CODEC.fieldOf("target")
                        .forGetter(x -> x.target), Codec.BOOL.optionalFieldOf("use_depth_buffer").forGetter(x -> Optional.ofNullable(x.useDepthBuffer)), Codec.BOOL.optionalFieldOf("bilinear")
                        .forGetter(x -> Optional.ofNullable(x.bilinear))).apply(i, (samplerName, target, useDepthBuffer, bilinear) -> {
                            var out = new Input();
                    out.samplerName = samplerName;
                    out.target = target;
                    out.useDepthBuffer = useDepthBuffer.orElse(null);
                    out.bilinear = bilinear.orElse(null);
                    return out;
                })
        );

        /**
         * location, width and height are required and bilinear is optional. This shape has no
         * use_depth_buffer field, so the flag is never written for a texture input.
         */
        private static final Codec<Input> TEXTURE_CODEC = RecordCodecBuilder.<Input>create(
                i -> i.group(Codec.STRING.fieldOf("sampler_name").forGetter(x -> x.samplerName), Identifier.CODEC.fieldOf("location")
                        .forGetter(x -> x.location), Codec.INT.fieldOf("width").forGetter(x -> x.width), Codec.INT.fieldOf("height").forGetter(x -> x.height), Codec.BOOL.optionalFieldOf("bilinear")
                        .forGetter(x -> Optional.ofNullable(x.bilinear))).apply(i, (samplerName, location, width, height, bilinear) -> {
                            var out = new Input();
                    out.samplerName = samplerName;
                    out.location = location;
                    out.width = width;
                    out.height = height;
                    out.bilinear = bilinear.orElse(null);
                    return out;
                })
        );

        // Inputs with a render target are encoded in the target form, all others as a texture.
        public static final Codec<Input> CODEC = Codec.xor(TEXTURE_CODEC, TARGET_CODEC).xmap(either -> either.map((texture) -> texture, (target) -> target), input -> input.target != null ? Either.right(input) : Either.left(input));

        private String samplerName;
        /**
         * A non-null target selects the target shape on encode. location, width and height are
         * read only by the texture shape.
         */
        private Identifier target;
        private Identifier location;
        private Integer width;
        private Integer height;
        private Boolean useDepthBuffer;
        private Boolean bilinear;

        public static Input target(String samplerName, Identifier target) {
            var out = new Input();
            out.samplerName = samplerName;
            out.target = target;
            return out;
        }

        /**
         * Builds a texture-form input: target stays null, so encoding picks TEXTURE_CODEC, which
         * writes width and height as required fields.
         */
        public static Input texture(String samplerName, Identifier location, int width, int height) {
            var out = new Input();
            out.samplerName = samplerName;
            out.location = location;
            out.width = width;
            out.height = height;
            return out;
        }

        /**
         * Only TARGET_CODEC writes this flag; on a texture input it stays in memory but is not
         * encoded.
         */
        public Input useDepthBuffer(boolean useDepthBuffer) {
            this.useDepthBuffer = useDepthBuffer;
            return this;
        }

        public Input bilinear(boolean bilinear) {
            this.bilinear = bilinear;
            return this;
        }

        public String getSamplerName() {
            return this.samplerName;
        }

        public Identifier getTarget() {
            return this.target;
        }

        public Identifier getLocation() {
            return this.location;
        }

        public Integer getWidth() {
            return this.width;
        }

        public Integer getHeight() {
            return this.height;
        }

        public Boolean getUseDepthBuffer() {
            return this.useDepthBuffer;
        }

        public Boolean getBilinear() {
            return this.bilinear;
        }
    }

    /**
     * A named shader uniform whose type string tags the shape of value; the value is encoded
     * through AttributeValue.CODEC.
     */
    public record Uniform(String name, String type, AttributeValue value) {
        public static final Codec<Uniform> CODEC = RecordCodecBuilder
                .<Uniform>create(i -> i.group(Codec.STRING.fieldOf("name").forGetter(Uniform::name), Codec.STRING.fieldOf("type").forGetter(Uniform::type), AttributeValue.CODEC.fieldOf("value").forGetter(Uniform::value))
                        .apply(i, Uniform::new));

        public static Uniform ofInt(String name, int value) {
            return new Uniform(name, "int", AttributeValue.ofInt(value));
        }

        public static Uniform ofFloat(String name, float value) {
            return new Uniform(name, "float", AttributeValue.ofFloat(value));
        }

        /**
         * The vector factories store their components as a float list in argument order, of length
         * 2, 3 or 4 for vec2, vec3 and vec4.
         */
        public static Uniform ofVec2(String name, float x, float y) {
            return new Uniform(name, "vec2", AttributeValue.ofValue(List.of(x, y)));
        }

        public static Uniform ofVec3(String name, float x, float y, float z) {
            return new Uniform(name, "vec3", AttributeValue.ofValue(List.of(x, y, z)));
        }

        public static Uniform ofVec4(String name, float x, float y, float z, float w) {
            return new Uniform(name, "vec4", AttributeValue.ofValue(List.of(x, y, z, w)));
        }

        /**
         * Like ofVec3, but with integer components and the "ivec3" type tag.
         */
        public static Uniform ofIVec3(String name, int x, int y, int z) {
            return new Uniform(name, "ivec3", AttributeValue.ofValue(List.of(x, y, z)));
        }

        /**
         * The values list is passed to AttributeValue.ofValue unchanged; its length is not checked
         * here.
         */
        public static Uniform ofMatrix4x4(String name, List<Float> values) {
            return new Uniform(name, "matrix4x4", AttributeValue.ofValue(values));
        }
    }
}
