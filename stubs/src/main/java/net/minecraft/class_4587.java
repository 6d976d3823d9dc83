// Stand-in for Minecraft's MatrixStack (not the game's code): a stack of position and normal
// matrices (JOML).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> field_4667 = new ArrayDeque<>();

    public class_4587() {
        field_4667.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** push */
    public void method_22903() {
        class_4665 top = field_4667.getLast();
        field_4667.addLast(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    /** pop */
    public void method_22909() {
        if (field_4667.size() <= 1)
            throw new IllegalStateException("Pop of the last matrix entry");
        field_4667.removeLast();
    }

    /** peek */
    public class_4665 method_23760() {
        return field_4667.getLast();
    }

    /** translate */
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    /** translate */
    public void method_46416(float x, float y, float z) {
        field_4667.getLast().position.translate(x, y, z);
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        class_4665 top = field_4667.getLast();
        top.position.scale(x, y, z);
        // Unlike Minecraft's MatrixStack, which leaves the normal matrix alone for an equal
        // positive scale, this stub divides the normals by every non-zero scale, so scale(2, 2, 2)
        // halves them, and it skips the normals entirely when any factor is zero.
        if (x != 0 && y != 0 && z != 0)
            top.normal.scale(1f / x, 1f / y, 1f / z);
    }

    /** multiply by a rotation */
    public void method_22907(Quaternionf rotation) {
        class_4665 top = field_4667.getLast();
        top.position.rotate(rotation);
        top.normal.rotate(rotation);
    }

    /** MatrixStack.Entry */
    public static final class class_4665 {
        private final Matrix4f position;
        private final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        public Matrix4f method_23761() {
            return position;
        }

        public Matrix3f method_23762() {
            return normal;
        }
    }
}
