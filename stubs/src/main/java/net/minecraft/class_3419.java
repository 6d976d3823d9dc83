// Stand-in for Minecraft's SoundCategory (not the game's code): the volume slider a sound obeys.
package net.minecraft;

public enum class_3419 {
    field_15248 // PLAYERS
}
