// Stand-in for Minecraft's HeldItemRenderer (not the game's code): hands a held stack to the item
// renderer.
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
}
