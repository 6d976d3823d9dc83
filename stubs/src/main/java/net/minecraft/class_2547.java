// Stand-in for Minecraft's PacketListener (not the game's code): the receiving end of packets.
package net.minecraft;

public interface class_2547 {
}
