// Stand-in for Minecraft's OtherClientPlayerEntity (not the game's code): another player the
// server told the client about.
package net.minecraft;

import java.util.UUID;

public class class_745 extends class_742 {
    public class_745(class_638 world, UUID uuid) {
        super(world, uuid);
    }
}
