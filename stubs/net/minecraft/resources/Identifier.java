// Stand-in for the game's namespaced id (the game is the host program and is not rebuilt here):
// only the members that packwright calls, written from those callers.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/** A namespaced id, written "namespace:path"; a bare "path" has the namespace minecraft. */
public record Identifier(String namespace, String path) {
    public static final Codec<Identifier> CODEC = Codec.STRING.comapFlatMap(text -> {
        Identifier id = tryParse(text);
        return id == null ? DataResult.error(() -> "Not a valid identifier: " + text) : DataResult.success(id);
    }, Identifier::toString);

    public Identifier {
        if (!isValid(namespace, path)) {
            throw new IllegalArgumentException("Not a valid identifier: " + namespace + ":" + path);
        }
    }

    private static boolean isValid(String namespace, String path) {
        return namespace != null && namespace.matches("[a-z0-9_.-]+") && path != null && path.matches("[a-z0-9_./-]+");
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    /** Null when the text is malformed. */
    public static Identifier tryParse(String text) {
        int separator = text.indexOf(':');
        String namespace = separator >= 0 ? text.substring(0, separator) : "minecraft";
        String path = text.substring(separator + 1);
        return isValid(namespace, path) ? new Identifier(namespace, path) : null;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
