// Stand-in for Minecraft's Item (not the game's code): built from settings; its id is whatever
// the item registry holds for it.
package net.minecraft;

public class class_1792 implements class_1935 {
    public class_1792(class_1793 settings) {
    }

    @Override
    public class_1792 asItem() {
        return this;
    }

    /** A stack of one of this item. */
    public class_1799 method_7854() {
        return new class_1799(this);
    }

    /** hasGlint: whether a stack of this item shows the enchantment glint; plain items do not. */
    public boolean method_7886(class_1799 stack) {
        return false;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.getId(this);
        return id != null ? id.toString() : getClass().getSimpleName();
    }

    /** Stand-in for Item.Settings: nothing the stand-in game reads yet. */
    public static class class_1793 {
        public class_1793() {
        }
    }
}
