// Stand-in for Minecraft's Registry (not the game's code): maps ids to values and back, in
// registration order. An id or a value can be registered once.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface class_2378<T> extends Iterable<T> {
    /** The value under the id, or the registry's default value (null when it has none). */
    T method_10223(class_2960 id);

    /** Stand-in: the id of a value, or null. */
    class_2960 getId(T value);

    /** Stand-in: whether an id is registered. */
    boolean containsId(class_2960 id);

    /** Stand-in: adds a value; an id or value already present is an error. */
    void add(class_2960 id, T value);

    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.add(id, value);
        return value;
    }

    /** Stand-in implementation; a non-null default id makes it a defaulted registry. */
    final class Simple<T> implements class_2378<T> {
        private final String name;
        private final class_2960 defaultId;
        private final Map<class_2960, T> byId = new HashMap<>();
        private final Map<T, class_2960> ids = new IdentityHashMap<>();
        private final List<T> values = new ArrayList<>();

        public Simple(String name, class_2960 defaultId) {
            this.name = name;
            this.defaultId = defaultId;
        }

        @Override
        public synchronized T method_10223(class_2960 id) {
            T value = id == null ? null : byId.get(id);
            return value != null || defaultId == null ? value : byId.get(defaultId);
        }

        @Override
        public synchronized class_2960 getId(T value) {
            return ids.get(value);
        }

        @Override
        public synchronized boolean containsId(class_2960 id) {
            return byId.containsKey(id);
        }

        @Override
        public synchronized void add(class_2960 id, T value) {
            if (id == null || value == null)
                throw new NullPointerException("Registry " + name + ": null id or value");
            if (byId.containsKey(id))
                throw new IllegalStateException("Registry " + name + ": duplicate id " + id);
            if (ids.containsKey(value))
                throw new IllegalStateException("Registry " + name + ": " + value.getClass().getName() + " is already registered as " + ids.get(value));
            byId.put(id, value);
            ids.put(value, id);
            values.add(value);
        }

        @Override
        public synchronized Iterator<T> iterator() {
            return List.copyOf(values).iterator();
        }

        @Override
        public String toString() {
            return "Registry[" + name + "]";
        }
    }
}
