/*
 * Represents a block coordinate and converts it to and from a JSON list of three integers.
 */
package net.lannono.packwright.data.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

/** Three-integer coordinate list used by worldgen data files as {@code [x, y, z]}. */
public record BlockPos(int x, int y, int z) {

    /**
     * Decoding rejects a list whose length is not three, so [1, 2] gives an error result; encoding
     * writes x, y and z in that order.
     */
    public static final Codec<BlockPos> CODEC = Codec.INT.listOf().comapFlatMap(list ->
            list.size() != 3 ? DataResult.error(() -> "BlockPos must have 3 elements, got " + list.size()) :
                    DataResult.success(new BlockPos(list.get(0), list.get(1), list.get(2))),
            pos -> List.of(pos.x, pos.y, pos.z)
    );

    public static BlockPos of(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }
}
