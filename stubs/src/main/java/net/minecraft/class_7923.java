// Stand-in for Minecraft's Registries (not the game's code): the item registry, defaulting to air.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378.Simple<>("item", class_2960.method_60655("minecraft", "air"));

    static {
        class_1802.bootstrap(); // the vanilla items are registered with the registry
    }

    private class_7923() {
    }
}
