// Stand-in for Minecraft's ItemStack (not the game's code): an item and a count, its data
// components (read and written by type).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    /** The empty stack. */
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();
    private final class_9323 componentView = new class_9323() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T method_57829(class_9331<? extends T> type) {
            return (T) components.get(type);
        }

        @Override
        public String toString() {
            return components.toString();
        }
    };

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** The item, or air when the stack is empty. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_7960() {
        return item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** hasGlint, as the item answers for this stack. */
    public boolean method_7958() {
        return !method_7960() && item.method_7886(this);
    }

    /** isOf */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    /** getDamage: stand-in items take no damage. */
    public int method_7919() {
        return 0;
    }

    /** get: the value of a component, or null when the stack does not carry it. */
    public <T> T method_57824(class_9331<? extends T> type) {
        return componentView.method_57829(type);
    }

    /** set: gives the stack a component value (null removes it); returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037)
            throw new UnsupportedOperationException("The empty stack cannot change");
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** getComponents */
    public class_9323 method_57353() {
        return componentView;
    }

    /** Stand-in accessor. */
    public int getCount() {
        return method_7960() ? 0 : count;
    }

    @Override
    public String toString() {
        return getCount() + " " + method_7909() + (components.isEmpty() ? "" : " " + components);
    }
}
