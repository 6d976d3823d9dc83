// Stand-in for Minecraft's CustomPayload (not the game's code): a payload sent on a channel; its
// id names the channel.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** The channel of a payload type. */
    record class_9154<T extends class_8710>(class_2960 id) {
        public class_9154 {
            java.util.Objects.requireNonNull(id, "id");
        }

        @Override
        public String toString() {
            return id.toString();
        }
    }
}
