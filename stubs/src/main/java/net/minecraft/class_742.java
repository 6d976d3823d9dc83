// Stand-in for Minecraft's AbstractClientPlayerEntity (not the game's code): a player the client
// draws, with the default skin.
package net.minecraft;

import java.util.UUID;

public abstract class class_742 extends class_1657 {

    protected class_742(class_638 world, UUID uuid) {
        super(world, uuid);
    }

    /** getSkinTextures */
    public class_8685 method_52814() {
        return class_8685.DEFAULT;
    }

}
