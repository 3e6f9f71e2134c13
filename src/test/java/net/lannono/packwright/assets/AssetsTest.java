/*
 * Round-trip tests for the asset builders. Each test builds a value through its fluent API and
 * checks the exact plain-Java text the codec writes, key order and number types included. It then
 * decodes that text and checks that the result writes the same again. Other tests use encodes and
 * decodes, which report success as a boolean without throwing, to check that incomplete or
 * contradictory forms are rejected both ways.
 */
package net.lannono.packwright.assets;

import static net.lannono.packwright.RoundTrip.assertRoundTrip;
import static net.lannono.packwright.RoundTrip.decodes;
import static net.lannono.packwright.RoundTrip.encodes;
import static net.lannono.packwright.RoundTrip.id;
import static net.lannono.packwright.RoundTrip.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.lannono.packwright.assets.equipment.TrimOverride;
import net.lannono.packwright.assets.equipment.TrimPredicate;
import net.lannono.packwright.assets.particle.ParticleDefinition;
import net.lannono.packwright.assets.post.PostEffect;
import net.lannono.packwright.assets.post.PostEffect.Input;
import net.lannono.packwright.assets.post.PostEffect.Pass;
import net.lannono.packwright.assets.post.PostEffect.Target;
import net.lannono.packwright.assets.post.PostEffect.Uniform;
import net.lannono.packwright.assets.sound.SoundDefinitions;
import net.lannono.packwright.assets.sound.SoundDefinitions.Sound;
import net.lannono.packwright.assets.sound.SoundDefinitions.SoundEvent;
import net.lannono.packwright.assets.waypoint.WaypointStyle;
import org.junit.jupiter.api.Test;

class AssetsTest {
    @Test
    void trimOverrideWritesPredicateTextureAndPalette() {
        // The predicate sets both material and pattern and the override sets both texture and
        // palette, so the expected text shows every key in the order set.
        var override = TrimOverride.texture(TrimPredicate.ofMaterial(id("minecraft:gold")).pattern(id("minecraft:coast")), id("example:trims/gold"))
                .palette(id("example:palettes/gold"));
        var decoded = assertRoundTrip(TrimOverride.CODEC, override,
                "{when={material=minecraft:gold, pattern=minecraft:coast}, texture=example:trims/gold, palette=example:palettes/gold}");
        // Reading the pattern back through the getter shows decoding rebuilt the predicate, not
        // only text that writes the same.
        assertEquals(id("minecraft:coast"), decoded.getPredicate().getPattern());
    }

    @Test
    void trimOverrideAndPredicateWithNeitherOfTheirPairFailBothWays() {
        var predicate = TrimPredicate.ofPattern(id("minecraft:coast"));
        // A predicate with neither material nor pattern cannot be written.
        assertFalse(encodes(TrimPredicate.CODEC, TrimPredicate.trimPredicate()));
        // An override whose predicate is valid but which has neither texture nor palette cannot be
        // written.
        assertFalse(encodes(TrimOverride.CODEC, TrimOverride.trimOverride().when(predicate)));
        // A palette alone cannot save an override whose predicate is empty.
        assertFalse(encodes(TrimOverride.CODEC, TrimOverride.palette(TrimPredicate.trimPredicate(), id("example:palette"))));
        // The decoding checks mirror the encoding ones: an empty predicate, a missing texture and
        // palette, and an empty "when" map each fail.
        assertFalse(decodes(TrimPredicate.CODEC, map()));
        assertFalse(decodes(TrimOverride.CODEC, map("when", map("pattern", "minecraft:coast"))));
        assertFalse(decodes(TrimOverride.CODEC, map("when", map(), "texture", "example:trim")));
        // A pattern plus a palette alone is enough to read.
        assertTrue(decodes(TrimOverride.CODEC, map("when", map("pattern", "minecraft:coast"), "palette", "example:palette")));
    }

    @Test
    void particleWritesTexturesAndFrames() {
        // frames with a count of 2 expands into two ids suffixed _0 and _1 after the base texture,
        // giving three textures.
        var particle = ParticleDefinition.of(id("example:spark")).frames(id("example:glow"), 2);
        var decoded = assertRoundTrip(ParticleDefinition.CODEC, particle, "{textures=[example:spark, example:glow_0, example:glow_1]}");
        // The decoded texture list still accepts additions: three read plus one added gives the
        // four asserted below.
        decoded.texture(id("example:late"));
        assertEquals(4, decoded.getTextures().size());
    }

    @Test
    void postEffectWritesTargetsPassesInputsAndUniforms() {
        // Covers an unsized target, which writes as an empty map, and a sized one, which writes
        // width, height, persistent and clear_color in that order. It also covers the three input
        // forms: bare target, target with options, and sized texture.
        var effect = PostEffect.postEffect()
                .target(id("example:swap"))
                .target(id("example:half"), Target.sized(128, 64).persistent(true).clearColor(0))
                .pass(Pass.pass(id("minecraft:post/blit"), id("example:post/wobble"), id("example:swap"))
                        .input("In", id("minecraft:main"))
                        .input(Input.target("Depth", id("minecraft:main")).useDepthBuffer(true).bilinear(false))
                        .input(Input.texture("Noise", id("example:noise"), 16, 8).bilinear(true))
                        .uniforms("Config", Uniform.ofInt("Steps", 4), Uniform.ofFloat("Strength", 0.5f),
                                Uniform.ofVec2("Offset", 1f, 2f), Uniform.ofVec3("Tint", 1f, 0.5f, 0f),
                                Uniform.ofVec4("Color", 0f, 0f, 0f, 1f), Uniform.ofIVec3("Cell", 1, 2, 3),
                                Uniform.ofMatrix4x4("Matrix", List.of(1f, 0f, 0f, 1f))));
        // Float uniforms print with a decimal point (0.5, 1.0) and int ones without it (4, [1, 2,
        // 3]), so this text also checks that each uniform kept its number type.
        var decoded = assertRoundTrip(PostEffect.CODEC, effect, "{targets={example:swap={}, example:half={width=128, height=64, persistent=true, clear_color=0}}, "
                + "passes=[{vertex_shader=minecraft:post/blit, fragment_shader=example:post/wobble, inputs=[{sampler_name=In, target=minecraft:main}, "
                + "{sampler_name=Depth, target=minecraft:main, use_depth_buffer=true, bilinear=false}, "
                + "{sampler_name=Noise, location=example:noise, width=16, height=8, bilinear=true}], output=example:swap, "
                + "uniforms={Config=[{name=Steps, type=int, value=4}, {name=Strength, type=float, value=0.5}, {name=Offset, type=vec2, value=[1.0, 2.0]}, "
                + "{name=Tint, type=vec3, value=[1.0, 0.5, 0.0]}, {name=Color, type=vec4, value=[0.0, 0.0, 0.0, 1.0]}, {name=Cell, type=ivec3, value=[1, 2, 3]}, "
                + "{name=Matrix, type=matrix4x4, value=[1.0, 0.0, 0.0, 1.0]}]}}]}");
        // Comparing the uniform lists with equals checks that the decoded uniforms are equal
        // objects, beyond writing the same text.
        assertEquals(effect.getPasses().get(0).getUniforms(), decoded.getPasses().get(0).getUniforms());
    }

    @Test
    void postEffectLeavesEmptyPartsOutAndRejectsInputsOfBothFormsOrNeither() {
        // An effect with no targets and a pass with no inputs or uniforms write none of those
        // keys.
        assertRoundTrip(PostEffect.CODEC, PostEffect.postEffect().pass(Pass.pass(id("a:v"), id("a:f"), id("a:out"))),
                "{passes=[{vertex_shader=a:v, fragment_shader=a:f, output=a:out}]}");
        // map returns a mutable LinkedHashMap, so the put calls below can swap the inputs entry in
        // place.
        var pass = map("vertex_shader", "a:v", "fragment_shader", "a:f", "output", "a:out", "inputs", List.of());
        // An empty inputs list written out explicitly still reads.
        assertTrue(decodes(PostEffect.Pass.CODEC, pass));
        // An input carrying both a target and a location with size is rejected.
        pass.put("inputs", List.of(map("sampler_name", "In", "target", "a:t", "location", "a:l", "width", 1, "height", 1)));
        assertFalse(decodes(PostEffect.Pass.CODEC, pass));
        // An input with only a sampler name, in neither form, is rejected too.
        pass.put("inputs", List.of(map("sampler_name", "In")));
        assertFalse(decodes(PostEffect.Pass.CODEC, pass));
    }

    @Test
    void soundDefinitionsWriteBareIdsObjectsAndEventReferences() {
        // The chime event gets bare ids, which are written as plain strings. A file sound is
        // written as a map of the options set, and an event reference adds type=event.
        var sounds = SoundDefinitions.sounds()
                .add("block.example.chime", id("example:chime"), id("example:chime2"))
                .add("block.example.hum", SoundEvent.soundEvent()
                        .sound(Sound.file(id("example:hum")).volume(0.5f).pitch(1.5f).weight(2).stream(true).attenuationDistance(8).preload(false))
                        .sound(Sound.event(id("example:base")))
                        .subtitle("subtitles.example.hum")
                        .replace(true));
        var decoded = assertRoundTrip(SoundDefinitions.CODEC, sounds, "{block.example.chime={sounds=[example:chime, example:chime2]}, "
                + "block.example.hum={sounds=[{name=example:hum, volume=0.5, pitch=1.5, weight=2, stream=true, attenuation_distance=8, preload=false}, "
                + "{name=example:base, type=event}], subtitle=subtitles.example.hum, replace=true}}");
        // The second sound's type reads back as "event", so the reference form survives decoding.
        assertEquals("event", decoded.getEvents().get("block.example.hum").getSounds().get(1).getType());
    }

    @Test
    void waypointStyleWritesDistancesAndSprites() {
        // The expected text puts near_distance and far_distance ahead of sprites.
        var style = WaypointStyle.of(id("example:near"), id("example:far")).nearDistance(10).farDistance(200);
        assertRoundTrip(WaypointStyle.CODEC, style, "{near_distance=10, far_distance=200, sprites=[example:near, example:far]}");
        // An empty style leaves out the unset distances but still writes an empty sprites list.
        assertRoundTrip(WaypointStyle.CODEC, WaypointStyle.waypointStyle(), "{sprites=[]}");
    }
}
