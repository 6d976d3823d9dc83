// Stand-in for Minecraft's BlockEntityRenderDispatcher (not the game's code): only handed to
// item renderers; the stand-in game has no block entities.
package net.minecraft;

public class class_824 {
}
