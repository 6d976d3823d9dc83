// Stand-in for Minecraft's ModelWithArms (not the game's code).
package net.minecraft;

public interface class_3881 {
    /** setArmAngle: moves the matrices to the given arm. */
    void method_2803(class_1306 arm, class_4587 matrices);
}
