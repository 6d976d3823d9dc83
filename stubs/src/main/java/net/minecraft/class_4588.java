// Stand-in for Minecraft's VertexConsumer (not the game's code): receives vertices element by
// element; a vertex starts with method_22912.
package net.minecraft;

public interface class_4588 {
    /** vertex position */
    class_4588 method_22912(float x, float y, float z);

    /** color */
    class_4588 method_1336(int red, int green, int blue, int alpha);

    /** texture uv */
    class_4588 method_22913(float u, float v);

    /** overlay uv */
    class_4588 method_60796(int u, int v);

    /** light uv */
    class_4588 method_22921(int u, int v);

    /** normal */
    class_4588 method_22914(float x, float y, float z);

    /** color from ARGB */
    default class_4588 method_39415(int argb) {
        return method_1336((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, (argb >>> 24) & 0xFF);
    }

    /** light from packed */
    default class_4588 method_60803(int light) {
        return method_22921(light & 0xFFFF, (light >>> 16) & 0xFFFF);
    }

    /** overlay from packed */
    default class_4588 method_22922(int overlay) {
        return method_60796(overlay & 0xFFFF, (overlay >>> 16) & 0xFFFF);
    }

    /** one whole vertex */
    default void method_23919(float x, float y, float z, int argb, float u, float v, int overlay, int light,
            float normalX, float normalY, float normalZ) {
        method_22912(x, y, z);
        method_39415(argb);
        method_22913(u, v);
        method_22922(overlay);
        method_60803(light);
        method_22914(normalX, normalY, normalZ);
    }
}
