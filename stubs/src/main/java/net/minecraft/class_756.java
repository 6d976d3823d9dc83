// Stand-in for Minecraft's BuiltinModelItemRenderer (not the game's code): the renderer of items
// drawn by code; for an item it does not know it draws nothing.
package net.minecraft;

public class class_756 {
    public class_756(class_824 blockEntityRenderDispatcher, class_5599 entityModelLoader) {
    }

    /** render: nothing, for an item this renderer does not know. */
    public void method_3166(class_1799 stack, class_811 mode, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
    }
}
