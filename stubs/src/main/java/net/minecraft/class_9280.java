// Stand-in for Minecraft's CustomModelDataComponent (not the game's code): the number resource
// packs pick a model by.
package net.minecraft;

public record class_9280(int comp_2382) {
}
