// Stand-in for Minecraft's FeatureSet (not the game's code): the enabled feature flags handed to
// item group entry collectors; the stand-in game has no optional features.
package net.minecraft;

public final class class_7699 {
    public class_7699() {
    }
}
