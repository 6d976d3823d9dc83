// Stand-in for Minecraft's DataComponentTypes (not the game's code): the component types the mods
// read and write.
package net.minecraft;

public final class class_9334 {
    /** CUSTOM_MODEL_DATA */
    public static final class_9331<class_9280> field_49637 = class_9331.of(class_2960.method_60655("minecraft", "custom_model_data"));

    private class_9334() {
    }
}
