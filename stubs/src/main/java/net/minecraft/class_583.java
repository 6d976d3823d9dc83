// Stand-in for Minecraft's EntityModel (not the game's code): poses its parts from the entity and
// draws them.
package net.minecraft;

import java.util.List;

public abstract class class_583<T extends class_1297> {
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
