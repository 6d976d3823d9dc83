// Stand-in for Minecraft's ComponentMap (not the game's code): the data components an item stack
// carries, readable by type.
package net.minecraft;

public interface class_9323 {
    /** get: the value of a component, or null when absent. */
    <T> T method_57829(class_9331<? extends T> type);
}
