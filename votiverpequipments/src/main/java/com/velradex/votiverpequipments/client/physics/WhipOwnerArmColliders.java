/*
 * Turns the owning player's two arm model parts into oriented world-space box colliders for the
 * whip solver during one render. capture pushes a thread-local Scope holding the model and a
 * model-to-world matrix. current lazily builds the colliders for the matching entity once per
 * scope, and close pops the scope. Each arm cuboid becomes three boxes (upper, forearm, hand),
 * optionally bent to follow the playeranimator arm bend, then enclosed in an oriented box.
 */
package com.velradex.votiverpequipments.client.physics;

import com.velradex.equipmentlib.client.render.EntityRenderContext;

import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.impl.Helper;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_897;

import org.joml.Matrix3d;
import org.joml.Matrix4d;
import org.joml.Matrix4dc;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class WhipOwnerArmColliders {
    private static final ThreadLocal<Scope> CURRENT = new ThreadLocal<Scope>();

    private WhipOwnerArmColliders() {}

    /**
     * Returns an empty list when there is no scope or the entity is not the innermost scope's
     * entity. Colliders are built on the first call only, so later calls return the same list. If
     * capture stored no model, the list stays empty.
     */
    public static List<WorldWhipSolver.Collider> current(class_1309 entity) {
        Scope scope = CURRENT.get();
        if (scope == null || scope.entity != entity) {
            return List.of();
        }

        if (!scope.captured && scope.model != null) {
            scope.captured = true;
            captureArm(scope.colliders, entity, scope.model.field_3401, class_1306.field_6183, scope.heldArm, scope.worldFromModel);
            captureArm(scope.colliders, entity, scope.model.field_27433, class_1306.field_6182, scope.heldArm, scope.worldFromModel);
        }

        return scope.colliders;
    }

    /**
     * The returned scope must be closed to restore the outer scope. The model and matrix are
     * stored only when the render context belongs to this entity, cloth simulation is allowed and
     * the combined matrix is finite. Otherwise the scope is still pushed but yields no colliders.
     */
    public static Scope capture(class_1309 entity, class_591<?> model, class_4587 pose, float partialTick, class_1306 heldArm) {
        Scope previous = CURRENT.get();
        Scope scope = new Scope(previous, entity);
        EntityRenderContext context = EntityRenderContext.current();
        if (model != null && context.entity() == entity && context.allowClothSimulation()) {
            class_897<? super class_1309> renderer = class_310.method_1551().method_1561().method_3953(entity);
            // World origin of the rendered model: the entity's position at partialTick plus the
            // renderer's offset, with the context's part pose applied on top.
            class_243 base = entity.method_30950(partialTick).method_1019(renderer.method_23169(entity, partialTick));
            Matrix4d root = new Matrix4d()
                    .translation(base.field_1352, base.field_1351, base.field_1350)
                    .mul(new Matrix4d(context.partPose(pose)));
            if (root.isFinite()) {
                scope.model = model;
                scope.heldArm = heldArm;
                scope.worldFromModel = root;
            }
        }

        CURRENT.set(scope);
        return scope;
    }

    public static final class Scope implements AutoCloseable {
        private final Scope previous;
        private final class_1309 entity;
        private final List<WorldWhipSolver.Collider> colliders = new ArrayList<WorldWhipSolver.Collider>(6);
        private class_591<?> model;
        private class_1306 heldArm;
        private Matrix4d worldFromModel;
        private boolean captured;
        private boolean closed;

        private Scope(Scope previous, class_1309 entity) {
            this.previous = previous;
            this.entity = entity;
        }

        @Override
        public void close() {
            // Closing twice does nothing. A scope that is no longer innermost only marks itself
            // closed, so closing out of order never pops another scope.
            if (this.closed) {
                return;
            }

            this.closed = true;
            if (CURRENT.get() == this) {
                if (this.previous == null) {
                    CURRENT.remove();
                } else {
                    CURRENT.set(this.previous);
                }
            }
        }
    }

    private static void captureArm(
            List<WorldWhipSolver.Collider> colliders,
            class_1309 entity,
            class_630 arm,
            class_1306 side,
            class_1306 heldArm,
            Matrix4d worldFromModel
    ) {
        double[] bend = currentBend(entity, side);
        // Visits each cuboid of the arm part with its accumulated pose, which worldFromModel then
        // places in world space.
        arm.method_35745(new class_4587(), (pose, path, index, cube) -> {
            Matrix4d local = new Matrix4d(pose.method_23761());
            Matrix4d worldFromArm = new Matrix4d(worldFromModel).mul(local);
            String owner = "owner-arm:" + entity.method_5845() + ":" + side.name() + ":" + path + ":" + index;
            // boxesForCuboid reads the first three values as the minimum and the last three as the
            // maximum. It rejects the cuboid unless each maximum exceeds its minimum.
            double[] source = {
                    cube.field_3645 / 16.0,
                    cube.field_3644 / 16.0,
                    cube.field_3643 / 16.0,
                    cube.field_3648 / 16.0,
                    cube.field_3647 / 16.0,
                    cube.field_3646 / 16.0
            };
            // Only the cuboid with an empty path and index 0 is bent. The hand box on the held arm
            // gets skip 8, and every other box gets 0.
            boolean bent = path.isEmpty() && index == 0;
            int skip = side == heldArm ? 8 : 0;
            colliders.addAll(boxesForCuboid(owner, skip, worldFromArm, source, bent ? bend[0] : 0, bent ? bend[1] : 0));
        });
    }

    private static double[] currentBend(class_1309 entity, class_1306 side) {
        // Bend comes from playeranimator only when the mod is loaded, bending is enabled and an
        // animation is active. Any missing or non-finite value means no bend.
        if (FabricLoader.getInstance().isModLoaded("playeranimator")
                && Helper.isBendEnabled()
                && entity instanceof IAnimatedPlayer animated) {
            AnimationApplier animation = animated.playerAnimator_getAnimation();
            if (animation.isActive()) {
                Pair<Float, Float> bend = animation.getBend(side == class_1306.field_6183 ? "rightArm" : "leftArm");
                if (bend != null && Float.isFinite(bend.getLeft()) && Float.isFinite(bend.getRight())) {
                    return new double[] {bend.getLeft(), bend.getRight()};
                }
            }
        }

        return new double[] {0, 0};
    }

    public static List<WorldWhipSolver.Collider> boxesForCuboid(
            String owner,
            int skip,
            Matrix4dc worldFromModelLocal,
            double[] source,
            double bendAxis,
            double bendAmount
    ) {
        // Any non-finite input, a source without exactly six values, or a cuboid with no thickness
        // on some axis yields an empty list instead of partial boxes.
        if (!worldFromModelLocal.isFinite() || source.length != 6 || !Double.isFinite(bendAxis) || !Double.isFinite(bendAmount)) {
            return List.of();
        }

        for (double value : source) {
            if (!Double.isFinite(value)) {
                return List.of();
            }
        }

        for (int axis = 0; axis < 3; axis++) {
            if (source[axis + 3] <= source[axis]) {
                return List.of();
            }
        }

        double height = source[4] - source[1];
        // Splits the height into the upper half, the forearm up to five sixths, and the last sixth
        // as the hand. A height of 0.75 from y0 gives boundaries y0, y0 + 0.375, y0 + 0.625 and y0
        // + 0.75.
        double[] boundaries = {
                source[1],
                source[1] + height * 0.5,
                source[4] - height / 6.0,
                source[4]
        };

        List<WorldWhipSolver.Collider> colliders = new ArrayList<WorldWhipSolver.Collider>(3);
        String[] segments = {"upper", "forearm", "hand"};
        for (int segment = 0; segment < 3; segment++) {
            Vector3d[] corners = new Vector3d[8];
            for (int corner = 0; corner < 8; corner++) {
                // Bit 0 of corner picks min or max x, bit 1 the lower or upper boundary of this
                // segment, and bit 2 min or max z. enclose relies on corners 1 and 2 each
                // differing from corner 0 along a single edge.
                Vector3d point = new Vector3d(
                        source[(corner & 1) == 0 ? 0 : 3],
                        boundaries[segment + ((corner & 2) == 0 ? 0 : 1)],
                        source[(corner & 4) == 0 ? 2 : 5]
                );
                deformArmPoint(point, source, bendAxis, bendAmount);
                corners[corner] = worldFromModelLocal.transformPosition(point);
            }

            WorldWhipSolver.Collider collider = enclose(
                    owner + ":" + segments[segment],
                    segment == 2 ? Math.max(0, skip) : 0,
                    corners
            );
            // If one segment is degenerate, the whole cuboid contributes nothing, so a cuboid
            // yields all three boxes or none.
            if (collider == null) {
                return List.of();
            }

            colliders.add(collider);
        }

        return colliders;
    }

    /**
     * Bends the arm around a horizontal axis at angle bendAxis through the box centre. radial is
     * the signed offset perpendicular to that axis in x and z. tan(bendAmount/2) times radial
     * shifts the point in y, in proportion to its signed distance from the nearer end. Points
     * nearer arm[4] are also rotated by bendAmount about the centre, while points nearer arm[1]
     * only shift. A point exactly at arm[1] or arm[4] gets no shift, and one at mid-height falls
     * into the arm[1] branch and moves by -displacement.
     */
    static void deformArmPoint(Vector3d point, double[] arm, double bendAxis, double bendAmount) {
        if (Math.abs(bendAmount) < 1.0E-4) {
            return;
        }

        double centerX = (arm[0] + arm[3]) * 0.5;
        double centerY = (arm[1] + arm[4]) * 0.5;
        double centerZ = (arm[2] + arm[5]) * 0.5;
        double axisX = Math.cos(bendAxis);
        double axisZ = Math.sin(bendAxis);
        double halfHeight = (arm[4] - arm[1]) * 0.5;
        double radial = -(axisZ * (point.x - centerX) - axisX * (point.z - centerZ));
        double displacement = Math.tan(bendAmount * 0.5) * radial;
        double fromBottom = point.y - arm[4];
        double fromTop = point.y - arm[1];
        if (Math.abs(fromBottom) < Math.abs(fromTop)) {
            point.y += -fromBottom / halfHeight * displacement;
            point.sub(centerX, centerY, centerZ).rotateAxis(bendAmount, axisX, 0, axisZ).add(centerX, centerY, centerZ);
        } else {
            point.y += -fromTop / halfHeight * displacement;
        }
    }

    /**
     * Fits an oriented box to eight corners. x is the edge from corner 0 to corner 1, z is the
     * edge to corner 2 made perpendicular to x, and y is their cross product. Each corner is
     * projected onto these axes, and the per-axis min and max give the centre and half extents.
     * Half extents follow the x, z, y column order of the rotation matrix and are padded by 1e-7
     * so none is zero. Returns null on non-finite corners or collapsed edges.
     */
    private static WorldWhipSolver.Collider enclose(String name, int skip, Vector3d[] corners) {
        for (Vector3d corner : corners) {
            if (!corner.isFinite()) {
                return null;
            }
        }

        Vector3d x = new Vector3d(corners[1]).sub(corners[0]);
        Vector3d z = new Vector3d(corners[2]).sub(corners[0]);
        if (x.lengthSquared() < 1.0E-20 || z.lengthSquared() < 1.0E-20) {
            return null;
        }

        x.normalize();
        z.fma(-z.dot(x), x);
        if (z.lengthSquared() < 1.0E-20) {
            return null;
        }

        z.normalize();
        Vector3d y = new Vector3d(x).cross(z).normalize();

        double[] minimum = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
        double[] maximum = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
        Vector3d relative = new Vector3d();
        for (Vector3d corner : corners) {
            relative.set(corner).sub(corners[0]);
            double[] local = {relative.dot(x), relative.dot(z), relative.dot(y)};
            for (int axis = 0; axis < 3; axis++) {
                minimum[axis] = Math.min(minimum[axis], local[axis]);
                maximum[axis] = Math.max(maximum[axis], local[axis]);
            }
        }

        Vector3d center = new Vector3d(corners[0])
                .fma((minimum[0] + maximum[0]) * 0.5, x)
                .fma((minimum[1] + maximum[1]) * 0.5, z)
                .fma((minimum[2] + maximum[2]) * 0.5, y);
        Quaterniond rotation = new Quaterniond().setFromNormalized(new Matrix3d(x, z, y)).normalize();
        return new WorldWhipSolver.Collider(
                name,
                "player",
                new double[] {center.x, center.y, center.z},
                new double[] {
                        (maximum[0] - minimum[0]) * 0.5 + 1.0E-7,
                        (maximum[1] - minimum[1]) * 0.5 + 1.0E-7,
                        (maximum[2] - minimum[2]) * 0.5 + 1.0E-7
                },
                new double[] {rotation.x, rotation.y, rotation.z, rotation.w},
                skip
        );
    }
}
