// Stand-in for Minecraft's ResourceType (not the game's code): which resources a reload listener
// belongs to.
package net.minecraft;

public enum class_3264 {
    field_14188 // CLIENT_RESOURCES
}
