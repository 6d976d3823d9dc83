// Stand-in for Minecraft's HeldItemRenderer (not the game's code): hands a held stack to the item
// renderer, and draws the local player's hands in first person: each held stack at its side of the
// view (dipping with the hand swing), or the bare main arm when the main hand is empty.
package net.minecraft;

public class class_759 {
    private final class_918 itemRenderer;

    public class_759(class_918 itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    /** renderItem */
    public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        if (stack.method_7960())
            return;
        itemRenderer.renderItem(entity, stack, mode, leftHanded, matrices, vertexConsumers, entity.method_37908(),
                light, class_4608.field_21444, entity.method_5628() + mode.ordinal());
    }

    /** Stand-in name for the first-person pass renderItem(tickDelta, matrices, vertexConsumers, player, light). */
    public void renderItem(float tickDelta, class_4587 matrices, class_4597 vertexConsumers, class_746 player, int light) {
        float swingProgress = player.method_6055(tickDelta);
        float pitch = class_3532.method_16439(tickDelta, player.field_6004, player.method_36455());
        for (class_1268 hand : class_1268.values()) {
            float handSwing = hand == player.swingingHand() ? swingProgress : 0f;
            renderFirstPersonItem(player, tickDelta, pitch, hand, handSwing, player.method_5998(hand), 0f, matrices,
                    vertexConsumers, light);
        }
    }

    /** Stand-in name: one hand in first person (the stand-in has no equip animation: equipProgress 0). */
    private void renderFirstPersonItem(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
            class_1799 item, float equipProgress, class_4587 matrices, class_4597 vertexConsumers, int light) {
        boolean mainHand = hand == class_1268.field_5808;
        class_1306 arm = mainHand ? player.method_6068() : player.method_6068().opposite();
        boolean right = arm == class_1306.field_6183;
        float side = right ? 1f : -1f;
        float dip = (float) Math.sin(swingProgress * Math.PI) * 0.2f;
        matrices.method_22903();
        if (item.method_7960()) {
            if (mainHand && !player.method_5767()
                    && class_310.method_1551().method_1561().method_3953(player) instanceof class_1007 renderer) {
                matrices.method_46416(side * 0.64f, -0.6f - dip - equipProgress * 0.6f, -0.72f);
                if (right)
                    renderer.renderRightArm(matrices, vertexConsumers, light, player);
                else
                    renderer.renderLeftArm(matrices, vertexConsumers, light, player);
            }
        } else {
            matrices.method_46416(side * 0.56f, -0.52f - dip - equipProgress * 0.6f, -0.72f - dip);
            method_3233(player, item, right ? class_811.field_4322 : class_811.field_4321, !right, matrices, vertexConsumers, light);
        }
        matrices.method_22909();
    }
}
