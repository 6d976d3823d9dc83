// Stand-in for Minecraft's ItemRenderer (not the game's code): a GeckoLib item is drawn by its
// GeckoLib item renderer; any other item as one textured quad into the cutout layer of its item
// texture "ns:textures/item/<path>.png".
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public class class_918 {
    public class_918() {
    }

    /** Stand-in name for renderItem(entity, stack, mode, leftHanded, matrices, provider, world, light, overlay, seed). */
    public void renderItem(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
            class_4597 vertexConsumers, class_1937 world, int light, int overlay, int seed) {
        if (stack.method_7960())
            return;
        matrices.method_22903();
        if (stack.method_7909() instanceof GeoItem) {
            class_756 renderer = GeoRenderProvider.of(stack).getGeoItemRenderer();
            if (renderer != null)
                renderer.method_3166(stack, mode, matrices, vertexConsumers, light, overlay);
        } else {
            drawQuad(stack, matrices, vertexConsumers, light, overlay);
        }
        matrices.method_22909();
    }

    private static void drawQuad(class_1799 stack, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        class_4588 buffer = vertexConsumers.getBuffer(class_1921.method_25448(texture(stack.method_7909())));
        Matrix4f position = matrices.method_23760().method_23761();
        Vector3f normal = matrices.method_23760().method_23762().transform(new Vector3f(0, 0, 1));
        float[][] corners = {{-0.5f, -0.5f, 0, 1}, {0.5f, -0.5f, 1, 1}, {0.5f, 0.5f, 1, 0}, {-0.5f, 0.5f, 0, 0}};
        Vector3f point = new Vector3f();
        for (float[] corner : corners) {
            position.transformPosition(corner[0], corner[1], 0f, point);
            buffer.method_23919(point.x, point.y, point.z, 0xFFFFFFFF, corner[2], corner[3], overlay, light, normal.x, normal.y, normal.z);
        }
    }

    private static class_2960 texture(class_1792 item) {
        class_2960 id = class_7923.field_41178.getId(item);
        if (id == null)
            return class_2960.method_60655("minecraft", "textures/item/missing.png");
        return class_2960.method_60655(id.method_12836(), "textures/item/" + id.method_12832() + ".png");
    }
}
