// Stand-in for Minecraft's ArmorItem (not the game's code): an item worn in one armor slot, made
// of a material.
package net.minecraft;

public class class_1738 extends class_1792 {
    private final class_6880<class_1741> material;
    private final class_8051 type;

    public class_1738(class_6880<class_1741> material, class_8051 type, class_1792.class_1793 settings) {
        super(settings);
        this.material = material;
        this.type = type;
    }

    /** The slot this armor is worn in. */
    public class_1304 method_7685() {
        return type.method_48399();
    }

    /** Stand-in accessor. */
    public class_6880<class_1741> material() {
        return material;
    }

    /** ArmorItem.Type */
    public enum class_8051 {
        field_41934(class_1304.field_6169), // HELMET
        field_41935(class_1304.field_6174), // CHESTPLATE
        field_41936(class_1304.field_6172), // LEGGINGS
        field_41937(class_1304.field_6166); // BOOTS

        private final class_1304 slot;

        class_8051(class_1304 slot) {
            this.slot = slot;
        }

        public class_1304 method_48399() {
            return slot;
        }
    }
}
