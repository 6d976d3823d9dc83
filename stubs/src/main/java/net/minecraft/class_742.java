// Stand-in for Minecraft's AbstractClientPlayerEntity (not the game's code): a player the client
// draws, with its skin.
package net.minecraft;

import java.util.UUID;

public abstract class class_742 extends class_1657 {
    private class_8685 skin = class_8685.DEFAULT;

    protected class_742(class_638 world, UUID uuid) {
        super(world, uuid);
    }

    /** getSkinTextures */
    public class_8685 method_52814() {
        return skin;
    }

    /** Stand-in setter (the game downloads it from the profile). */
    public void setSkin(class_8685 skin) {
        this.skin = skin == null ? class_8685.DEFAULT : skin;
    }
}
