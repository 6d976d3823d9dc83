// Stand-in for Minecraft's ArmorMaterials (not the game's code): the vanilla materials.
package net.minecraft;

public final class class_1740 {
    public static final class_6880<class_1741> field_7897 = of("leather");
    public static final class_6880<class_1741> field_7892 = of("iron");
    public static final class_6880<class_1741> field_7895 = of("gold");
    public static final class_6880<class_1741> field_7889 = of("diamond");
    public static final class_6880<class_1741> field_7890 = of("turtle");
    public static final class_6880<class_1741> field_21977 = of("netherite");

    private class_1740() {
    }

    /**
     * Wraps the material as a direct entry without registering it, unlike the game, which
     * registers its armor materials.
     */
    private static class_6880<class_1741> of(String name) {
        return class_6880.method_40223(new class_1741(class_2960.method_60655("minecraft", name)));
    }
}
