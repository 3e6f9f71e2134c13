package net.lannono.packwright.data.entity;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;

import net.minecraft.resources.Identifier;

/** One entry of an id-or-tag list: an id written "namespace:path", a tag "#namespace:path". */
public record IdOrTag(Identifier value, boolean isTag) {
    private static final Codec<IdOrTag> CODEC = Codec.STRING.comapFlatMap(text -> {
        boolean isTag = text.startsWith("#");
        Identifier value = Identifier.tryParse(isTag ? text.substring(1) : text);
        return value == null ? DataResult.error(() -> "Not a valid id or tag: " + text) : DataResult.success(new IdOrTag(value, isTag));
    }, IdOrTag::toString);

    /** One entry is written as a bare string, several as a list of strings; both forms read back. */
    public static final Codec<List<IdOrTag>> LIST_CODEC = Codec.either(CODEC, CODEC.listOf()).xmap(
            either -> either.map(List::of, list -> list),
            list -> list.size() == 1 ? Either.left(list.get(0)) : Either.right(list));

    public static IdOrTag id(Identifier id) {
        return new IdOrTag(id, false);
    }

    public static IdOrTag tag(Identifier tag) {
        return new IdOrTag(tag, true);
    }

    @Override
    public String toString() {
        return (isTag ? "#" : "") + value;
    }
}
