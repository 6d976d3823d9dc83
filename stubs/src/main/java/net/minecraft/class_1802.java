// Stand-in for Minecraft's Items (not the game's code): the few vanilla items the project names,
// registered under minecraft ids.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air");
    // The project only uses this one as the equipmentlib tab icon; which vanilla item it is does
    // not matter to it, so the stand-in gives it a neutral id.
    public static final class_1792 field_8759 = register("item_8759");
    // The managed whip is one of these two vanilla items carrying its custom model data; which
    // vanilla items they are does not matter to the project either.
    public static final class_1792 field_8145 = register("item_8145");
    public static final class_1792 field_8600 = register("item_8600");

    private class_1802() {
    }

    /** Loads this class, registering its items. */
    static void bootstrap() {
    }

    private static class_1792 register(String name) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", name), new class_1792(new class_1792.class_1793()));
    }
}
