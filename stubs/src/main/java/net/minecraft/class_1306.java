// Stand-in for Minecraft's Arm (not the game's code).
package net.minecraft;

public enum class_1306 {
    field_6182, // LEFT
    field_6183; // RIGHT

    /** Stand-in: the other arm. */
    public class_1306 opposite() {
        return this == field_6182 ? field_6183 : field_6182;
    }
}
