// Stand-in for Minecraft's RegistryEntry (not the game's code): a holder of a value.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();

    /** A direct entry: holds the value itself. */
    static <T> class_6880<T> method_40223(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T comp_349) implements class_6880<T> {
    }
}
