// Stand-in for Minecraft's EntityAttribute (not the game's code): a named value an entity has, with
// the value it takes when none was set.
package net.minecraft;

public class class_1320 {
    private final String name;
    private final double fallback;

    public class_1320(String name, double fallback) {
        this.name = name;
        this.fallback = fallback;
    }

    /** Stand-in accessor. */
    public String name() {
        return name;
    }

    /** Stand-in accessor: the value when the entity has none set. */
    public double fallback() {
        return fallback;
    }

    @Override
    public String toString() {
        return "attribute[" + name + "]";
    }
}
