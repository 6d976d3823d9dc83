// Stand-in for Minecraft's Packet (not the game's code): a packet hands itself to the handler
// method of its listener.
package net.minecraft;

public interface class_2596<T extends class_2547> {
    /** Stand-in: calls the listener's handler for this packet. */
    void apply(T listener);
}
