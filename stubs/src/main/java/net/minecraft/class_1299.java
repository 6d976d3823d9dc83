// Stand-in for Minecraft's EntityType (not the game's code): the id of a kind of entity and the
// size of its box (blocks) with its eye height.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    /** Stand-in constant: the player type, 0.6 wide, 1.8 high, eyes at 1.62. */
    public static final class_1299<class_1657> PLAYER = new class_1299<>(class_2960.method_60655("minecraft", "player"), 0.6f, 1.8f, 1.62f);

    private final class_2960 id;
    private final float width;
    private final float height;
    private final float eyeHeight;

    /** Stand-in: a type with a one-block box, eyes at 85% of its height. */
    public class_1299(class_2960 id) {
        this(id, 1f, 1f, 0.85f);
    }

    /** Stand-in: a type with its box size and eye height. */
    public class_1299(class_2960 id, float width, float height, float eyeHeight) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    /** Stand-in accessor. */
    public class_2960 id() {
        return id;
    }

    /** Stand-in accessor: box width (x and z), blocks. */
    public float width() {
        return width;
    }

    /** Stand-in accessor: box height, blocks. */
    public float height() {
        return height;
    }

    /** Stand-in accessor: eye height above the feet, blocks. */
    public float eyeHeight() {
        return eyeHeight;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
