// Stand-in for Minecraft's EntityType (not the game's code): the id of a kind of entity.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    /** Stand-in constant: the player type. */
    public static final class_1299<class_1657> PLAYER = new class_1299<>(class_2960.method_60655("minecraft", "player"));

    private final class_2960 id;

    public class_1299(class_2960 id) {
        this.id = id;
    }

    /** Stand-in accessor. */
    public class_2960 id() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
