// Stand-in for Minecraft's EntityModelLoader (not the game's code): only handed to item
// renderers; stand-in models build their own parts.
package net.minecraft;

public class class_5599 {
}
