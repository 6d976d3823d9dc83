// Stand-in for Minecraft's LivingEntityRenderer (not the game's code): poses its model from the
// entity (interpolated body and head yaw, pitch, limb swing, hand swing), draws it into the
// provider, then runs every feature renderer on the same matrices.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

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
        model.field_3447 = entity.method_6055(tickDelta);
        model.field_3449 = entity.method_5765();
        model.field_3448 = entity.method_6109();
        float bodyYaw = class_3532.method_17821(tickDelta, entity.field_6220, entity.field_6283);
        float headYaw = class_3532.method_17821(tickDelta, entity.field_6259, entity.field_6241);
        float relativeHeadYaw = headYaw - bodyYaw;
        float pitch = class_3532.method_16439(tickDelta, entity.field_6004, entity.method_36455());
        float animationProgress = entity.field_6012 + tickDelta;
        float scale = entity.method_55693();
        matrices.method_22905(scale, scale, scale);
        setupTransforms(entity, matrices, animationProgress, bodyYaw, tickDelta, scale);
        matrices.method_22905(-1f, -1f, 1f);
        scale(entity, matrices, tickDelta);
        matrices.method_46416(0f, -1.501f, 0f);
        float limbDistance = entity.method_5765() ? 0f : Math.min(1f, entity.field_42108.method_48570(tickDelta));
        float limbAngle = entity.method_5765() ? 0f : entity.field_42108.method_48572(tickDelta);
        model.method_17086(entity, limbAngle, limbDistance, tickDelta);
        model.method_17087(entity, limbAngle, limbDistance, animationProgress, relativeHeadYaw, pitch);
        if (!entity.method_5767()) {
            class_1921 layer = class_1921.method_25448(getTexture(entity));
            model.method_60879(matrices, vertexConsumers.getBuffer(layer), light, class_4608.field_21444, 0xFFFFFFFF);
        }
        for (class_3887<T, M> feature : features)
            feature.renderFeature(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress,
                    relativeHeadYaw, pitch);
        matrices.method_22909();
    }

    /** Turns the matrices to the body's yaw (degrees). */
    protected void setupTransforms(T entity, class_4587 matrices, float animationProgress, float bodyYaw, float tickDelta, float scale) {
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f - bodyYaw));
    }

    /** Scales the matrices for the entity; plain living entities keep their size. */
    protected void scale(T entity, class_4587 matrices, float tickDelta) {
    }
}
