// Stand-in for Minecraft's LivingEntityRenderer (not the game's code): poses its model, draws it
// into the provider, then runs every feature renderer on the same matrices.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Quaternionf;

public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T> implements class_3883<T, M> {
    protected M model;
    private final List<class_3887<T, M>> features = new ArrayList<>();

    protected class_922(class_898 dispatcher, M model) {
        super(dispatcher);
        this.model = model;
    }

    @Override
    public M method_4038() {
        return model;
    }

    /** Stand-in name: adds a feature renderer; they run in the order added. */
    public final boolean addFeature(class_3887<T, M> feature) {
        return features.add(feature);
    }

    /** Stand-in accessor. */
    public List<class_3887<T, M>> features() {
        return List.copyOf(features);
    }

    @Override
    public void render(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        float animationProgress = entity.field_6012 + tickDelta;
        setupTransforms(entity, matrices, animationProgress, yaw, tickDelta, 1f);
        matrices.method_22905(-1f, -1f, 1f);
        scale(entity, matrices, tickDelta);
        matrices.method_46416(0f, -1.501f, 0f);
        float limbAngle = 0f;
        float limbDistance = 0f;
        float headYaw = 0f;
        float headPitch = 0f;
        model.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        class_1921 layer = class_1921.method_25448(getTexture(entity));
        model.method_60879(matrices, vertexConsumers.getBuffer(layer), light, class_4608.field_21444, 0xFFFFFFFF);
        for (class_3887<T, M> feature : features)
            feature.renderFeature(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
        matrices.method_22909();
    }

    /** Turns the matrices to the body's yaw (degrees). */
    protected void setupTransforms(T entity, class_4587 matrices, float animationProgress, float bodyYaw, float tickDelta, float scale) {
        matrices.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180f - bodyYaw)));
    }

    /** Scales the matrices for the entity; plain living entities keep their size. */
    protected void scale(T entity, class_4587 matrices, float tickDelta) {
    }
}
