// Stand-in for Minecraft's ItemGroup (not the game's code): a creative tab with an id, an icon and
// an entry collector that lists its stacks.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class class_1761 {
    private final class_2960 id;
    private final Supplier<class_1799> icon;
    private final class_7914 entryCollector;

    protected class_1761(class_2960 id, Supplier<class_1799> icon, class_7914 entryCollector) {
        this.id = id;
        this.icon = icon;
        this.entryCollector = entryCollector;
    }

    /** Stand-in accessor. */
    public class_2960 id() {
        return id;
    }

    /** Stand-in accessor: the icon stack (empty without an icon). */
    public class_1799 icon() {
        class_1799 stack = icon == null ? null : icon.get();
        return stack == null ? class_1799.field_8037 : stack;
    }

    /** Stand-in: runs the entry collector and returns the stacks it added, in order. */
    public List<class_1799> displayStacks() {
        List<class_1799> stacks = new ArrayList<>();
        if (entryCollector != null)
            entryCollector.accept(new class_7699(), stacks::add, false);
        return Collections.unmodifiableList(stacks);
    }

    @Override
    public String toString() {
        return "ItemGroup[" + id + "]";
    }

    /** ItemGroup.Entries */
    @FunctionalInterface
    public interface class_7704 {
        void method_45420(class_1799 stack);
    }

    /** ItemGroup.EntryCollector */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_7699 enabledFeatures, class_7704 entries, boolean operatorEnabled);
    }

    /** ItemGroup.Builder */
    public static class class_7913 {
        private final class_2960 id;
        private Supplier<class_1799> icon;
        private class_7914 entryCollector;

        public class_7913(class_2960 id) {
            this.id = id;
        }

        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        public class_7913 method_47317(class_7914 entryCollector) {
            this.entryCollector = entryCollector;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(id, icon, entryCollector);
        }
    }
}
