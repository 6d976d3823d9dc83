// Stand-in for Minecraft's PlayerEntity (not the game's code): a living entity of the player type
// with the UUID of its profile.
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    protected class_1657(class_1937 world, UUID uuid) {
        super(class_1299.PLAYER, world);
        setUuid(uuid);
    }
}
