/*
 * Locates a GeckoLib chain of 96 links named lash_000 to lash_095, ending in the bone12 tip. It
 * runs forward kinematics from the root to sample 97 world-space joint points, then measures rest
 * lengths and collision radii from them. drawMatrices turns simulated points back into per-bone
 * matrices whose Y axis follows each segment. sample must run first, because segmentRadii,
 * tipRadius and drawMatrices read the authored matrices and the rootOverride flag it sets.
 * Matrices, point arrays and scratch vectors are reused, so returned arrays and maps change on the
 * next call.
 */
package com.velradex.votiverpequipments.client.physics;

import software.bernie.geckolib.cache.object.GeoBone;

/** Model-space forward kinematics and draw matrices for the 96-link whip rig. */
public final class WhipBoneRig {
    public static final int LINKS = 96;
    private final GeoBone root;
    private final GeoBone[] chain = new GeoBone[LINKS];
    private final GeoBone tip;
    /**
     * Holds each bone's forward-kinematics matrix from the last sample, keyed by bone identity and
     * allocated once per bone.
     */
    private final java.util.Map<software.bernie.geckolib.cache.object.GeoBone, org.joml.Matrix4d> authored = new java.util.IdentityHashMap<>();
    private final java.util.Map<software.bernie.geckolib.cache.object.GeoBone, org.joml.Matrix4d> drawn = new java.util.IdentityHashMap<>();
    private final double[][] sampledPoints = new double[LINKS + 1][3];
    private final org.joml.Vector3d samplePoint = new org.joml.Vector3d(), drawX = new org.joml.Vector3d(), drawY = new org.joml.Vector3d(), drawZ = new org.joml.Vector3d(), projection = new org.joml.Vector3d(), scaleVector = new org.joml.Vector3d();
    private boolean rootOverride;

    public WhipBoneRig(GeoBone root) {
        this.root = root;
        java.util.Map<String, GeoBone> names = new java.util.HashMap<>(); collect(root, names);
        for (int i = 0; i < LINKS; i++) {
            chain[i] = names.get(String.format(java.util.Locale.ROOT, "lash_%03d", i));
            // Each link must be the direct child of the previous one, so the chain is a single
            // unbranched path.
            if (chain[i] == null || (i > 0 && chain[i].getParent() != chain[i - 1])) throw new IllegalArgumentException("ropePhysics requires the contiguous 96-link Astra rig");
        }
        tip = names.get("bone12");
        // The tip must hang directly off the last link, since it supplies point 96.
        if (tip == null || tip.getParent() != chain[LINKS - 1]) throw new IllegalArgumentException("ropePhysics requires the terminal cracker bone12");
    }

    private static void collect(GeoBone bone, java.util.Map<String, GeoBone> names) {
        names.put(bone.getName(), bone);
        for (GeoBone child : bone.getChildBones()) collect(child, names);
    }

    /** Parent, position offset, then rotation Z, Y, X and scale about the bone pivot. */
    public static org.joml.Matrix4d frame(org.joml.Matrix4d parent, GeoBone bone) { return frame(parent, bone, new org.joml.Matrix4d()); }
    private static org.joml.Matrix4d frame(org.joml.Matrix4d parent, GeoBone bone, org.joml.Matrix4d target) { return frame(parent, bone, target, bone.getRotX(), bone.getRotY(), bone.getRotZ()); }
    private static org.joml.Matrix4d frame(org.joml.Matrix4d parent, GeoBone bone, org.joml.Matrix4d target, double x, double y, double z) {
        // Pivots and positions are in model pixels, divided by 16; position X enters negated while
        // Y and Z keep their sign.
        double px = bone.getPivotX() / 16.0, py = bone.getPivotY() / 16.0, pz = bone.getPivotZ() / 16.0;
        return target.set(parent).translate(-bone.getPosX() / 16.0, bone.getPosY() / 16.0, bone.getPosZ() / 16.0)
                .translate(px, py, pz).rotateZ(z).rotateY(y).rotateX(x)
                .scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ()).translate(-px, -py, -pz);
    }
    private void fk(GeoBone bone, org.joml.Matrix4d parent, float[] rootRotation) {
        org.joml.Matrix4d matrix = this.authored.get(bone);
        if (matrix == null) { matrix = new org.joml.Matrix4d(); this.authored.put(bone, matrix); }
        // rootRotation, ordered x, y, z, replaces only the root bone's own rotation; every
        // descendant still uses its own.
        if (bone == root && rootRotation != null) frame(parent, bone, matrix, rootRotation[0], rootRotation[1], rootRotation[2]); else frame(parent, bone, matrix);
        java.util.List<GeoBone> children = bone.getChildBones();
        for (int i = 0; i < children.size(); i++) fk(children.get(i), matrix, rootRotation);
    }

    /** @param worldFromGeo transform from model space into world space */
    public double[][] sample(org.joml.Matrix4d worldFromGeo) { return sample(worldFromGeo, null); }

    public double[][] sample(org.joml.Matrix4d worldFromGeo, float[] rootRotation) {
        this.rootOverride = rootRotation != null;
        fk(root, worldFromGeo, rootRotation);
        for (int i = 0; i <= LINKS; i++) {
            GeoBone bone = i == LINKS ? tip : chain[i];
            // Point i is bone i's pivot carried through its forward-kinematics matrix; point 96
            // uses the tip's pivot.
            org.joml.Vector3d point = authored.get(bone).transformPosition(samplePoint.set(bone.getPivotX(), bone.getPivotY(), bone.getPivotZ()).div(16.0));
            this.sampledPoints[i][0] = point.x; this.sampledPoints[i][1] = point.y; this.sampledPoints[i][2] = point.z;
        }
        return this.sampledPoints;
    }

    public double[] restLengths(double[][] points) {
        double[] lengths = new double[LINKS];
        for (int i = 0; i < LINKS; i++) lengths[i] = new org.joml.Vector3d(points[i + 1]).distance(new org.joml.Vector3d(points[i]));
        return lengths;
    }

    /** Largest cube-vertex distance from each collision segment, padded by 10%. */
    public double[] segmentRadii(double[][] points) {
        double[] radii = new double[LINKS];
        // Segment i runs from point i to point i + 1 and is measured against link i's cubes.
        for (int i = 0; i < LINKS; i++) radii[i] = radius(chain[i], new org.joml.Vector3d(points[i]), new org.joml.Vector3d(points[i + 1])) * 1.10;
        return radii;
    }

    public double tipRadius(double[][] points) {
        org.joml.Vector3d point = new org.joml.Vector3d(points[LINKS]);
        // A zero-length segment makes the result the distance of the farthest tip vertex from the
        // tip point.
        return radius(tip, point, point);
    }

    public java.util.Map<software.bernie.geckolib.cache.object.GeoBone, org.joml.Matrix4d> drawMatrices(double[][] points, java.util.Map<software.bernie.geckolib.cache.object.GeoBone, org.joml.Vector3d> transportedX) {
        // With a root override the root is drawn with its sampled matrix; otherwise it is left out.
        if (rootOverride) this.drawn.put(root, this.authored.get(root)); else this.drawn.remove(root);
        org.joml.Vector3d lastX = null, lastY = null;
        for (int i = 0; i < LINKS; i++) {
            GeoBone bone = chain[i];
            org.joml.Vector3d y = this.drawY.set(points[i + 1]).sub(points[i][0], points[i][1], points[i][2]);
            double length = y.length();
            // Y is the unit segment direction; a near-zero segment falls back to +Y.
            if (length < 1.0E-10) y.set(0,1,0); else y.div(length);
            org.joml.Vector3d savedX = transportedX.get(bone);
            // X starts from the last call's side axis for this bone, or from the bone's
            // forward-kinematics X axis the first time, so the twist carries over between frames.
            org.joml.Vector3d x = savedX == null ? authored.get(bone).transformDirection(drawX.set(1,0,0)).normalize() : drawX.set(savedX);
            // Removes the part of X that lies along Y, leaving X perpendicular to the segment.
            x.sub(projection.set(y).mul(x.dot(y)));
            // If X was parallel to Y, uses world X, or world Y when Y lies mostly along X, and
            // makes it perpendicular; for Y = (1,0,0) this yields (0,1,0).
            if (x.lengthSquared() < 1.0E-10) x.set(Math.abs(y.x) < 0.8 ? 1 : 0, Math.abs(y.x) < 0.8 ? 0 : 1, 0).sub(projection.set(y).mul(Math.abs(y.x) < 0.8 ? y.x : y.y));
            x.normalize();
            // Stores the result in the caller's map, as a copy the first time and in place
            // afterwards, so the next call starts from it.
            if (savedX == null) transportedX.put(bone, new org.joml.Vector3d(x)); else savedX.set(x);
            // Width and depth scales are the lengths of the forward-kinematics X and Z axes, which
            // keeps the authored scale.
            double sx = authored.get(bone).transformDirection(scaleVector.set(1,0,0)).length(), sz = authored.get(bone).transformDirection(scaleVector.set(0,0,1)).length();
            GeoBone next = i == LINKS - 1 ? tip : chain[i + 1];
            // Rest length is the pivot Y gap to the next bone, and Y scale stretches the link to
            // the simulated length: pivots at 0 and 2 pixels give a rest length of 0.125, and a
            // 0.25 segment then gets Y scale 2.
            double restLength = ((double) next.getPivotY() - bone.getPivotY()) / 16.0;
            drawFrame(points[i], x, y, sx, Math.max(length, 1.0E-9) / restLength, sz, bone);
            lastX = x; lastY = y;
        }
        double tipScale = authored.get(tip).transformDirection(scaleVector.set(1,0,0)).length();
        // The tip reuses the last link's axes at a uniform scale taken from its forward-kinematics
        // X axis.
        drawFrame(points[LINKS], lastX, lastY, tipScale, tipScale, tipScale, tip);
        return this.drawn;
    }

    /** Bone matrix from the frame axes and scales at the origin, offset back by the bone pivot. */
    private org.joml.Matrix4d drawFrame(double[] origin, org.joml.Vector3d x, org.joml.Vector3d y, double sx, double sy, double sz, GeoBone bone) {
        // X is unit length and perpendicular to unit Y, so Z is unit length too and the axes form
        // a right-handed frame.
        org.joml.Vector3d z = this.drawZ.set(x).cross(y);
        org.joml.Matrix4d matrix = this.drawn.get(bone);
        if (matrix == null) { matrix = new org.joml.Matrix4d(); this.drawn.put(bone, matrix); }
        // JOML's m0x entries are column 0, so X, Y and Z fill columns 0 to 2 and the origin fills
        // column 3.
        return matrix.identity()
                .m00(x.x * sx).m01(x.y * sx).m02(x.z * sx)
                .m10(y.x * sy).m11(y.y * sy).m12(y.z * sy)
                .m20(z.x * sz).m21(z.y * sz).m22(z.z * sz)
                .m30(origin[0]).m31(origin[1]).m32(origin[2])
                .translate(-bone.getPivotX() / 16.0, -bone.getPivotY() / 16.0, -bone.getPivotZ() / 16.0);
    }
    private double radius(GeoBone bone, org.joml.Vector3d a, org.joml.Vector3d b) {
        double worst = 0; org.joml.Vector3d ab = new org.joml.Vector3d(b).sub(a); double lengthSquared = ab.lengthSquared();
        for (software.bernie.geckolib.cache.object.GeoCube cube : bone.getCubes()) {
            net.minecraft.class_243 pivot = cube.pivot(), rotation = cube.rotation();
            // Applies the cube's own rotation about its pivot on top of the bone's
            // forward-kinematics matrix, in Z, Y, X order.
            org.joml.Matrix4d matrix = new org.joml.Matrix4d(this.authored.get(bone)).translate(pivot.field_1352 / 16, pivot.field_1351 / 16, pivot.field_1350 / 16)
                    .rotateZ(rotation.field_1350).rotateY(rotation.field_1351).rotateX(rotation.field_1352)
                    .translate(-pivot.field_1352 / 16, -pivot.field_1351 / 16, -pivot.field_1350 / 16);
            for (software.bernie.geckolib.cache.object.GeoQuad quad : cube.quads()) if (quad != null) for (software.bernie.geckolib.cache.object.GeoVertex vertex : quad.vertices()) {
                org.joml.Vector3d point = matrix.transformPosition(new org.joml.Vector3d(vertex.position()));
                // u is the vertex's projection onto the segment, clamped to the segment, so the
                // distance is to the nearest point on it; a zero-length segment measures from a.
                double u = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, new org.joml.Vector3d(point).sub(a).dot(ab) / lengthSquared));
                worst = Math.max(worst, point.distance(new org.joml.Vector3d(ab).mul(u).add(a)));
            }
        }
        // The margin keeps the radius positive even for a bone without cubes;
        // RopeQueryBounds.finiteGeometry rejects zero radii.
        return worst + 1.0E-4;
    }
}
