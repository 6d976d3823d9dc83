// Stand-in for Minecraft's RotationAxis (not the game's code): a rotation axis handing out JOML
// quaternions.
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    /** POSITIVE_X */
    class_7833 field_40714 = radians -> new Quaternionf().rotationX(radians);
    /** POSITIVE_Y */
    class_7833 field_40716 = radians -> new Quaternionf().rotationY(radians);

    /** The rotation by an angle in radians. */
    Quaternionf rotation(float radians);

    /** The rotation by an angle in degrees. */
    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
