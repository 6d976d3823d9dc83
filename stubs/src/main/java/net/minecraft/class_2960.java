// Stand-in for Minecraft's Identifier (not the game's code): a namespace and a path that parse,
// compare and print as "namespace:path".
package net.minecraft;

/**
 * Keeps a namespace and path checked character by character, parses "ns:path" with "minecraft" as
 * the default namespace, and compares, hashes and prints by both parts.
 */
public final class class_2960 {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    public class_2960(String namespace, String path) {
        // Bad characters raise IllegalArgumentException here, where Minecraft's Identifier throws
        // its own InvalidIdentifierException.
        if (!valid(namespace, false))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of identifier: " + namespace + ":" + path);
        if (!valid(path, true))
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of identifier: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    /** Parses "namespace:path"; without a colon the namespace is "minecraft". */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        if (colon < 0)
            return new class_2960(DEFAULT_NAMESPACE, id);
        return new class_2960(colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon), id.substring(colon + 1));
    }

    public String method_12836() {
        return namespace;
    }

    public String method_12832() {
        return path;
    }

    private static boolean valid(String text, boolean slashAllowed) {
        if (text == null)
            return false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-'
                    || (slashAllowed && c == '/');
            if (!ok)
                return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof class_2960 id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
