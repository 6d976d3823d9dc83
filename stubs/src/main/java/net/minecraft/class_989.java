// Stand-in for Minecraft's HeldItemFeatureRenderer (not the game's code): draws the main-hand
// stack, then the off-hand stack, each at the end of its arm through the held item renderer.
package net.minecraft;

public class class_989<T extends class_1309, M extends class_583<T> & class_3881> extends class_3887<T, M> {
    private final class_759 heldItemRenderer;

    public class_989(class_3883<T, M> context, class_759 heldItemRenderer) {
        super(context);
        this.heldItemRenderer = heldItemRenderer;
    }

    @Override
    public void renderFeature(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        render(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
    }

    public void render(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        class_1799 mainStack = entity.method_6047();
        class_1799 offStack = entity.method_6079();
        if (mainStack.method_7960() && offStack.method_7960())
            return;
        class_1306 mainArm = entity.method_6068();
        boolean rightHanded = mainArm == class_1306.field_6183;
        matrices.method_22903();
        renderItem(entity, mainStack, rightHanded ? class_811.field_4320 : class_811.field_4323, mainArm, matrices, vertexConsumers, light);
        renderItem(entity, offStack, rightHanded ? class_811.field_4323 : class_811.field_4320, mainArm.opposite(), matrices, vertexConsumers, light);
        matrices.method_22909();
    }

    /**
     * Moves to the hand at the end of the arm (turned so the item points forward, a sixteenth to the
     * arm's outer side) and hands the stack to the held item renderer.
     */
    protected void renderItem(class_1309 entity, class_1799 stack, class_811 mode, class_1306 arm,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (stack.method_7960())
            return;
        boolean left = arm == class_1306.field_6182;
        matrices.method_22903();
        method_17165().method_2803(arm, matrices);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-90f));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180f));
        matrices.method_46416((left ? -1 : 1) / 16f, 0.125f, -0.625f);
        heldItemRenderer.method_3233(entity, stack, mode, left, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
