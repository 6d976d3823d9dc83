// Stand-in for Minecraft's EntityAttributes (not the game's code): the attributes the mods read, as
// registry entries.
package net.minecraft;

public final class class_5134 {
    /** GENERIC_ATTACK_SPEED: full attacks per second; players start at 4. */
    public static final class_6880<class_1320> field_23723 = class_6880.method_40223(new class_1320("generic.attack_speed", 4.0));

    private class_5134() {
    }
}
