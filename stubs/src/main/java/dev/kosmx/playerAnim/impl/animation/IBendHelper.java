// Stand-in for playerAnimator's IBendHelper (not playerAnimator's code): turns a matrix stack by a
// bend given as (axis angle, bend angle).
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.core.util.Pair;

import net.minecraft.class_4587;

import org.joml.Quaternionf;

public interface IBendHelper {
    /** Rotates by the bend angle around the horizontal axis that lies at the axis angle. */
    static void rotateMatrixStack(class_4587 matrices, Pair<Float, Float> bend) {
        float axis = bend.getLeft();
        float angle = bend.getRight();
        if (angle != 0f)
            matrices.method_22907(new Quaternionf().rotateAxis(angle, (float) Math.cos(axis), 0f, (float) Math.sin(axis)));
    }
}
