// Stand-in for Minecraft's ItemConvertible (not the game's code).
package net.minecraft;

public interface class_1935 {
    /** Stand-in name: the item this stands for. */
    class_1792 asItem();
}
