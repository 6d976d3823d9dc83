// Stand-in for Minecraft's DyeableArmorItem (not the game's code): the undyed leather colour.
package net.minecraft;

public interface class_4057 {
    int DEFAULT_COLOR = 0xA06540;

    /** getColor: stand-in stacks carry no dye, so every one has the undyed colour. */
    default int method_7800(class_1799 stack) {
        return DEFAULT_COLOR;
    }
}
