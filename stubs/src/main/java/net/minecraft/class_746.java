// Stand-in for Minecraft's ClientPlayerEntity (not the game's code): the local player.
package net.minecraft;

import java.util.UUID;

public class class_746 extends class_742 {
    public class_746(class_638 world, UUID uuid) {
        super(world, uuid);
    }
}
