// Stand-in for Minecraft's SkinTextures (not the game's code): the skin a player is drawn with.
package net.minecraft;

public record class_8685(class_2960 comp_1626) {
    /** Stand-in constant: the skin players get when none was downloaded. */
    public static final class_8685 DEFAULT = new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"));
}
