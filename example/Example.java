/*
 * Builds a processor list, a set_count loot function and a sound definitions file, encodes each
 * into plain Java values through its codec with JavaOps and prints them. It then decodes the
 * encoded processor list and prints the first rule's input predicate and output state. Any encode
 * or decode error ends the run with an exception from getOrThrow.
 */
import com.mojang.serialization.JavaOps;

import net.lannono.packwright.assets.sound.SoundDefinitions;
import net.lannono.packwright.data.loot.LootFunction;
import net.lannono.packwright.data.loot.functions.SetCountFunction;
import net.lannono.packwright.data.loot.providers.number.ContextIntProvider;
import net.lannono.packwright.data.worldgen.ProcessorList;
import net.minecraft.resources.Identifier;

/** Builds three pack files, prints their encoded forms and reads one of them back. */
public class Example {
    public static void main(String[] args) {
        var processors = ProcessorList.processorList()
                .rule(ProcessorList.Rule.replace("minecraft:cobblestone", "minecraft:mossy_cobblestone"));
        var encodedProcessors = ProcessorList.CODEC.encodeStart(JavaOps.INSTANCE, processors).getOrThrow();
        System.out.println("processor list: " + encodedProcessors);

        // The second argument is the add flag; LootTest shows only this two-argument form writes
        // an add key.
        LootFunction setCount = new SetCountFunction(ContextIntProvider.uniform(1, 3), true);
        System.out.println("set_count: " + LootFunction.CODEC.encodeStart(JavaOps.INSTANCE, setCount).getOrThrow());

        var sounds = SoundDefinitions.sounds()
                .add("block.example.chime", Identifier.fromNamespaceAndPath("example", "chime"))
                .add("block.example.hum", SoundDefinitions.SoundEvent.soundEvent()
                        .sound(SoundDefinitions.Sound.file(Identifier.fromNamespaceAndPath("example", "hum")).volume(0.5f))
                        .subtitle("subtitles.example.hum"));
        System.out.println("sounds.json: " + SoundDefinitions.CODEC.encodeStart(JavaOps.INSTANCE, sounds).getOrThrow());

        // decode returns a pair of value and leftover input, and getFirst keeps the value.
        var decoded = ProcessorList.CODEC.decode(JavaOps.INSTANCE, encodedProcessors).getOrThrow().getFirst();
        // The cast holds because the list built above holds one rule processor; any other
        // processor kind first would throw ClassCastException.
        var rule = ((ProcessorList.Processor.RuleProcessor) decoded.getProcessors().get(0)).rules().get(0);
        System.out.println("read back: " + rule.getInputPredicate() + " -> " + rule.getOutputState());
    }
}
