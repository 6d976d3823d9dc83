/*
 * Clips a first-person arm model at an elbow plane while it is drawn. render works out the plane
 * from the arm part's root cuboid and an optional playeranimator bend, and moves it from local
 * model space into the space in which vertices are emitted. It then draws the part through an
 * instance that sits in front of the real vertex consumer. That instance buffers vertices into
 * quads, clips each full quad with clip and writes what remains to the target as quads; finish
 * must be called afterwards to flush the last vertex.
 */
package com.velradex.votiverpequipments.client.whip;

import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.impl.Helper;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Vertex calls must come in groups of four, and each attribute setter writes to the vertex begun
 * by the last method_22912 call, so calling a setter first fails on a null vertex.
 */
public final class WhipFirstPersonArmClipper implements class_4588 {
    private final class_4588 target;
    private final double[] plane;
    private final List<Vertex> quad = new ArrayList<>(4);
    private Vertex current;

    public WhipFirstPersonArmClipper(class_4588 target, double[] plane) {
        this.target = target;
        // Cloned, so later changes to the caller's array do not move the plane.
        this.plane = plane.clone();
    }

    public static void render(class_630 part, class_4587 root,
                              class_4588 target, int light, int overlay,
                              class_1309 owner,
                              class_1306 side) {
        final double[] bend = currentBend(owner, side);
        final double[][] plane = new double[1][];
        part.method_35745(new class_4587(), (entry, path, cubeIndex, cube) -> {
            // Only the first cuboid at the part's root is used; once a plane is found, every later
            // cuboid is skipped.
            if (!path.isEmpty() || cubeIndex != 0 || plane[0] != null) return;
            // Each centre coordinate is the midpoint of the cuboid's two bounds divided by 16,
            // e.g. bounds -1 and 3 give 1/16.
            double cx = (cube.field_3645 + cube.field_3648) / 32.0;
            double cy = (cube.field_3644 + cube.field_3647) / 32.0;
            double cz = (cube.field_3643 + cube.field_3646) / 32.0;
            double[] local = elbowPlane(cx, cy, cz, bend[0], bend[1]);
            // Planes transform by the inverse transpose of the point transform, so the combined
            // root and part matrix must be finite and invertible; otherwise no plane is set.
            Matrix4f m = new Matrix4f(root.method_23760().method_23761()).mul(entry.method_23761());
            if (!m.isFinite() || Math.abs(m.determinant()) < 1.0e-12) return;
            Vector4f v = new Vector4f((float) local[0], (float) local[1], (float) local[2], (float) local[3]);
            m.invert().transpose().transform(v);
            // Dividing all four terms by the normal's length keeps the same plane while making
            // distance return true distances.
            double length = Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
            if (length > 1.0e-12 && Double.isFinite(length))
                plane[0] = new double[]{v.x / length, v.y / length, v.z / length, v.w / length};
        });
        // Without a plane the part is drawn unclipped.
        if (plane[0] == null) {
            part.method_22698(root, target, light, overlay);
            return;
        }
        WhipFirstPersonArmClipper stream = new WhipFirstPersonArmClipper(target, plane[0]);
        part.method_22698(root, stream, light, overlay);
        stream.finish();
    }

    /**
     * Returns the bend axis and angle for this side's arm from an active playeranimator animation.
     * It gives 0 and 0 when the mod is absent, bending is off, no animation runs or either value
     * is not finite.
     */
    private static double[] currentBend(class_1309 owner, class_1306 side) {
        if (FabricLoader.getInstance().isModLoaded("playeranimator")
                && Helper.isBendEnabled() && owner instanceof IAnimatedPlayer animated) {
            AnimationApplier animation = animated.playerAnimator_getAnimation();
            if (animation.isActive()) {
                Pair<Float, Float> bend = animation.getBend(side == class_1306.field_6183 ? "rightArm" : "leftArm");
                if (bend != null && Float.isFinite(bend.getLeft()) && Float.isFinite(bend.getRight()))
                    return new double[]{bend.getLeft(), bend.getRight()};
            }
        }
        return new double[]{0.0, 0.0};
    }

    /**
     * Returns the bent-elbow clipping plane in local model space.
     */
    public static double[] elbowPlane(double cx, double cy, double cz, double axis, double angle) {
        // The normal is local +Y tilted by half the bend angle around the bend axis.
        double half = Math.tan(angle * 0.5);
        // With no bend, half is 0 and the plane is {0, 1, 0, -cy}, which keeps points with y at or
        // above the centre, e.g. y >= 0.25 when cy is 0.25.
        double x = -Math.sin(axis) * half;
        double z = Math.cos(axis) * half;
        // The plane passes through the cuboid's centre.
        return new double[]{x, 1.0, z, -x * cx - cy - z * cz};
    }

    /** Full vertex state needed by Minecraft's fixed immediate-mode quad stream. */
    public static final class Vertex {
        public float x;
        public float y;
        public float z;
        public float u;
        public float v;
        public float nx;
        /**
         * The defaults, normal (0, 1, 0) and opaque white, stand for any attribute the stream
         * never sets.
         */
        public float ny = 1.0F;
        public float nz;
        public int red = 255;
        public int green = 255;
        public int blue = 255;
        public int alpha = 255;
        public int ou;
        public int ov;
        public int lu;
        public int lv;

        public Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        private static float mix(float a, float b, double t) {
            return (float) (a + (b - a) * t);
        }

        private static int mix(int a, int b, double t) {
            return (int) Math.round(a + (b - a) * t);
        }

        /**
         * Linearly interpolates every attribute at t and rounds the integer ones, e.g. red 0 to
         * 255 at t 0.25 gives 64. The interpolated normal is renormalised unless its length is
         * near zero.
         */
        static Vertex between(Vertex a, Vertex b, double t) {
            Vertex v = new Vertex(mix(a.x, b.x, t), mix(a.y, b.y, t), mix(a.z, b.z, t));
            v.u = mix(a.u, b.u, t);
            v.v = mix(a.v, b.v, t);
            v.red = mix(a.red, b.red, t);
            v.green = mix(a.green, b.green, t);
            v.blue = mix(a.blue, b.blue, t);
            v.alpha = mix(a.alpha, b.alpha, t);
            v.ou = mix(a.ou, b.ou, t);
            v.ov = mix(a.ov, b.ov, t);
            v.lu = mix(a.lu, b.lu, t);
            v.lv = mix(a.lv, b.lv, t);
            v.nx = mix(a.nx, b.nx, t);
            v.ny = mix(a.ny, b.ny, t);
            v.nz = mix(a.nz, b.nz, t);
            float n = (float) Math.sqrt(v.nx * v.nx + v.ny * v.ny + v.nz * v.nz);
            if (n > 1.0e-9) {
                v.nx /= n;
                v.ny /= n;
                v.nz /= n;
            }
            return v;
        }
    }

    /**
     * Sutherland-Hodgman clipping against {@code dot(point, plane.xyz) + plane.w >= 0}.
     * The clipped polygon can have up to five vertices.
     */
    public static List<Vertex> clip(List<Vertex> polygon, double[] plane) {
        // Walks each edge from the previous vertex, starting with the edge from the last vertex to
        // the first, and counts points at distance 0 as inside. A crossing adds the point at t =
        // dPrev / (dPrev - d), e.g. 0.2 and -0.6 give t 0.25. An empty polygon gives an empty
        // result.
        List<Vertex> out = new ArrayList<>(6);
        if (polygon.isEmpty()) return out;
        Vertex previous = polygon.getLast();
        double previousDistance = distance(previous, plane);
        for (Vertex vertex : polygon) {
            double distance = distance(vertex, plane);
            boolean inside = distance >= 0.0;
            boolean previousInside = previousDistance >= 0.0;
            if (inside != previousInside)
                out.add(Vertex.between(previous, vertex, previousDistance / (previousDistance - distance)));
            if (inside) out.add(vertex);
            previous = vertex;
            previousDistance = distance;
        }
        return out;
    }

    private static double distance(Vertex v, double[] p) {
        return v.x * p[0] + v.y * p[1] + v.z * p[2] + p[3];
    }

    /**
     * Commits the vertex in progress, and every fourth commit clips the quad. Four clipped
     * vertices are emitted unchanged, and fewer than three emit nothing. Five give the triangles
     * (0,1,2), (0,2,3) and (0,3,4), each written with its last vertex repeated.
     */
    private void finishVertex() {
        if (current == null) return;
        quad.add(current);
        current = null;
        if (quad.size() == 4) {
            List<Vertex> p = clip(quad, plane);
            if (p.size() == 4) {
                for (Vertex v : p) emit(v);
            } else {
                // Fan-triangulate and emit each triangle as a degenerate quad.
                for (int i = 1; i < p.size() - 1; i++) {
                    emit(p.getFirst());
                    emit(p.get(i));
                    emit(p.get(i + 1));
                    emit(p.get(i + 1));
                }
            }
            quad.clear();
        }
    }

    private void emit(Vertex v) {
        target.method_22912(v.x, v.y, v.z).method_1336(v.red, v.green, v.blue, v.alpha)
                .method_22913(v.u, v.v)
                .method_60796(v.ou, v.ov).method_22921(v.lu, v.lv).method_22914(v.nx, v.ny, v.nz);
    }

    /**
     * Flushes the last vertex. A leftover partial quad means the vertex count was not a multiple
     * of four, and it throws.
     */
    public void finish() {
        finishVertex();
        if (!quad.isEmpty()) throw new IllegalStateException("Incomplete skin quad in first-person arm stream");
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        // A vertex is only known to be complete when the next one begins, so the previous one is
        // finished here.
        finishVertex();
        current = new Vertex(x, y, z);
        return this;
    }

    @Override
    public class_4588 method_1336(int r, int g, int b, int a) {
        current.red = r;
        current.green = g;
        current.blue = b;
        current.alpha = a;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        current.u = u;
        current.v = v;
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        current.ou = u;
        current.ov = v;
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        current.lu = u;
        current.lv = v;
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        current.nx = x;
        current.ny = y;
        current.nz = z;
        return this;
    }
}
