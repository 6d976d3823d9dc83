// Stand-in for Minecraft's DyeableArmorItem (not the game's code): the RGB colour a stack was
// dyed, or the undyed leather colour.
package net.minecraft;

public interface class_4057 {
    int DEFAULT_COLOR = 0xA06540;

    default int method_7800(class_1799 stack) {
        Integer dyed = stack.getDyedColor();
        return dyed != null ? dyed : DEFAULT_COLOR;
    }
}
