// Stand-in for Minecraft's FeatureRenderer (not the game's code): an extra layer a living entity
// renderer draws after its model, e.g. armor or held items.
package net.minecraft;

public abstract class class_3887<T extends class_1297, M extends class_583<T>> {
    private final class_3883<T, M> context;

    public class_3887(class_3883<T, M> context) {
        this.context = context;
    }

    /** getContextModel: the model of the renderer this feature belongs to. */
    public M method_17165() {
        return context.method_4038();
    }

    /**
     * Stand-in name: what the living entity renderer calls for each feature; the features draw in
     * their own {@code render}. (Under another name so that a feature's {@code render} is the only
     * method of that name in its class: no bridge method shares it.)
     */
    public abstract void renderFeature(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch);
}
