// Stand-in for Minecraft's PlayerInventory (not the game's code): 36 main slots, the first 9 the
// hotbar, one of which is selected and held in the main hand, and the off-hand slot.
package net.minecraft;

import java.util.Arrays;

public class class_1661 {
    /** Stand-in constant: hotbar slots. */
    public static final int HOTBAR_SIZE = 9;
    /** Stand-in constant: main slots (hotbar included). */
    public static final int MAIN_SIZE = 36;

    private final class_1799[] main = new class_1799[MAIN_SIZE];
    private class_1799 offHand = class_1799.field_8037;
    /** selectedSlot: the hotbar slot held in the main hand (0..8). */
    public int field_7545;

    public class_1661() {
        Arrays.fill(main, class_1799.field_8037);
    }

    /** Stand-in: the stack in a main slot (empty outside 0..35). */
    public class_1799 getStack(int slot) {
        return slot >= 0 && slot < MAIN_SIZE ? main[slot] : class_1799.field_8037;
    }

    /** Stand-in: puts a stack into a main slot. */
    public void setStack(int slot, class_1799 stack) {
        main[slot] = stack == null ? class_1799.field_8037 : stack;
    }

    /** Stand-in: the stack of the selected hotbar slot. */
    public class_1799 getMainHandStack() {
        return field_7545 >= 0 && field_7545 < HOTBAR_SIZE ? main[field_7545] : class_1799.field_8037;
    }

    /** Stand-in: puts a stack into the selected hotbar slot. */
    public void setMainHandStack(class_1799 stack) {
        setStack(field_7545, stack);
    }

    /** Stand-in accessor. */
    public class_1799 getOffHandStack() {
        return offHand;
    }

    /** Stand-in setter. */
    public void setOffHandStack(class_1799 stack) {
        offHand = stack == null ? class_1799.field_8037 : stack;
    }
}
