// Stand-in for Minecraft's ClientPlayPacketListener (not the game's code): the client side of the
// play phase, with the packet handlers the stand-in has.
package net.minecraft;

public interface class_2602 extends class_2547 {
    void onEntityAnimation(class_2616 packet);
}
