// Stand-in for Minecraft's ModelPart (not the game's code): boxes and child parts with a pivot,
// a rotation and a visibility flag; drawing sends 4 vertices per box face to the consumer.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class class_630 {
    /** pivot x, y, z (in 1/16 block) */
    public float field_3657;
    public float field_3656;
    public float field_3655;
    /** pitch, yaw, roll (radians) */
    public float field_3654;
    public float field_3675;
    public float field_3674;
    /** visible */
    public boolean field_3665 = true;

    private float restX;
    private float restY;
    private float restZ;
    private final List<class_628> cuboids;
    private final Map<String, class_630> children;

    public class_630(List<class_628> cuboids, Map<String, class_630> children) {
        this.cuboids = List.copyOf(cuboids);
        this.children = new LinkedHashMap<>(children);
    }

    /** Stand-in: the child part of that name. */
    public class_630 child(String name) {
        class_630 child = children.get(name);
        if (child == null)
            throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Stand-in setter: the pivot, which also becomes the part's rest pivot. */
    public class_630 setPivot(float x, float y, float z) {
        field_3657 = restX = x;
        field_3656 = restY = y;
        field_3655 = restZ = z;
        return this;
    }

    /** Stand-in: back to the rest pivot with no rotation. */
    public void resetTransform() {
        field_3657 = restX;
        field_3656 = restY;
        field_3655 = restZ;
        field_3654 = 0;
        field_3675 = 0;
        field_3674 = 0;
    }

    /** copyTransform: takes pivot and rotation of another part. */
    public void method_17138(class_630 other) {
        field_3657 = other.field_3657;
        field_3656 = other.field_3656;
        field_3655 = other.field_3655;
        field_3654 = other.field_3654;
        field_3675 = other.field_3675;
        field_3674 = other.field_3674;
    }

    /** rotate: applies this part's pivot and rotation to the matrices. */
    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f);
        if (field_3654 != 0 || field_3675 != 0 || field_3674 != 0)
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
    }

    /** render, white */
    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        render(matrices, vertices, light, overlay, 0xFFFFFFFF);
    }

    /** Stand-in: render with an ARGB colour; an invisible part draws neither itself nor its children. */
    public void render(class_4587 matrices, class_4588 vertices, int light, int overlay, int argb) {
        if (!field_3665 || (cuboids.isEmpty() && children.isEmpty()))
            return;
        matrices.method_22903();
        method_22703(matrices);
        for (class_628 cuboid : cuboids)
            cuboid.draw(matrices.method_23760(), vertices, light, overlay, argb);
        for (class_630 child : children.values())
            child.render(matrices, vertices, light, overlay, argb);
        matrices.method_22909();
    }

    /**
     * forEachCuboid: hands every box of this part and its children to the consumer with the
     * matrices moved to the box's part, the part's path ("" for this part, then "name/" per child
     * level) and the box's index in its part. Visibility does not matter here.
     */
    public void method_35745(class_4587 matrices, class_6229 consumer) {
        forEachCuboid(matrices, consumer, "");
    }

    private void forEachCuboid(class_4587 matrices, class_6229 consumer, String path) {
        matrices.method_22903();
        method_22703(matrices);
        for (int index = 0; index < cuboids.size(); index++)
            consumer.method_35746(matrices.method_23760(), path, index, cuboids.get(index));
        for (Map.Entry<String, class_630> child : children.entrySet())
            child.getValue().forEachCuboid(matrices, consumer, path + child.getKey() + "/");
        matrices.method_22909();
    }

    /** ModelPart.CuboidConsumer */
    @FunctionalInterface
    public interface class_6229 {
        void method_35746(class_4587.class_4665 entry, String path, int index, class_628 cuboid);
    }

    /** ModelPart.Cuboid: an axis-aligned box, grown by a dilation when drawn. */
    public static final class class_628 {
        public final float field_3645; // minX
        public final float field_3644; // minY
        public final float field_3643; // minZ
        public final float field_3648; // maxX
        public final float field_3647; // maxY
        public final float field_3646; // maxZ
        private final float dilation;

        public class_628(float x, float y, float z, float sizeX, float sizeY, float sizeZ, float dilation) {
            this.field_3645 = x;
            this.field_3644 = y;
            this.field_3643 = z;
            this.field_3648 = x + sizeX;
            this.field_3647 = y + sizeY;
            this.field_3646 = z + sizeZ;
            this.dilation = dilation;
        }

        // corner indices per face (x bit 1, y bit 2, z bit 4) and the face normal
        private static final int[][] FACES = {
                {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}, {0, 4, 6, 2}, {1, 3, 7, 5}};
        private static final float[][] NORMALS = {
                {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
        private static final float[][] UV = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};

        void draw(class_4587.class_4665 entry, class_4588 vertices, int light, int overlay, int argb) {
            Matrix4f position = entry.method_23761();
            Matrix3f normalMatrix = entry.method_23762();
            Vector3f point = new Vector3f();
            Vector3f normal = new Vector3f();
            for (int face = 0; face < FACES.length; face++) {
                normalMatrix.transform(NORMALS[face][0], NORMALS[face][1], NORMALS[face][2], normal);
                for (int i = 0; i < 4; i++) {
                    int corner = FACES[face][i];
                    float x = ((corner & 1) == 0 ? field_3645 - dilation : field_3648 + dilation) / 16f;
                    float y = ((corner & 2) == 0 ? field_3644 - dilation : field_3647 + dilation) / 16f;
                    float z = ((corner & 4) == 0 ? field_3643 - dilation : field_3646 + dilation) / 16f;
                    position.transformPosition(x, y, z, point);
                    vertices.method_23919(point.x, point.y, point.z, argb, UV[i][0], UV[i][1], overlay, light,
                            normal.x, normal.y, normal.z);
                }
            }
        }
    }
}
