// Stand-in for Minecraft's PacketCodec (not the game's code): reads a value from a buffer and
// writes one to it.
package net.minecraft;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);
}
