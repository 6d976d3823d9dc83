// Stand-in for Fabric API's PacketSender (not Fabric's code): sends a payload over the connection
// it belongs to.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

@FunctionalInterface
public interface PacketSender {
    void sendPacket(class_8710 payload);
}
