// Stand-in for Minecraft's ComponentType (not the game's code): the key of one kind of data an
// item stack can carry.
package net.minecraft;

public interface class_9331<T> {
    /** Stand-in: a component type known by its id. */
    static <T> class_9331<T> of(class_2960 id) {
        return new Simple<>(id);
    }

    /** Stand-in implementation; compared by identity like the game's registered types. */
    final class Simple<T> implements class_9331<T> {
        private final class_2960 id;

        private Simple(class_2960 id) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
