// Stand-in for Minecraft's EntityModel (not the game's code): poses its parts from the entity and
// draws them; the renderer sets the swing progress and the riding and child flags before posing.
package net.minecraft;

import java.util.List;

public abstract class class_583<T extends class_1297> {
    /** handSwingProgress: 0..1 through the current hand swing. */
    public float field_3447;
    /** riding */
    public boolean field_3449;
    /** child */
    public boolean field_3448;

    /** animateModel: prepares the pose before setAngles; plain models need nothing. */
    public void method_17086(T entity, float limbAngle, float limbDistance, float tickDelta) {
    }

    /** setAngles: poses the parts for the entity. */
    public abstract void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch);

    /** Draws every root part with the ARGB colour. */
    public void method_60879(class_4587 matrices, class_4588 vertices, int light, int overlay, int argb) {
        for (class_630 part : parts())
            part.render(matrices, vertices, light, overlay, argb);
    }

    /** Stand-in: the root parts drawn by {@link #method_60879}. */
    protected List<class_630> parts() {
        return List.of();
    }
}
