// Stand-in for Minecraft's FeatureRendererContext (not the game's code): what a feature renderer
// reads from the renderer it belongs to.
package net.minecraft;

public interface class_3883<T extends class_1297, M extends class_583<T>> {
    /** getModel */
    M method_4038();
}
