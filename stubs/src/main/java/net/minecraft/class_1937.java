// Stand-in for Minecraft's World (not the game's code): the base of the client world.
package net.minecraft;

public abstract class class_1937 {
}
