/*
 * Rebuilds a chain of points link by link from its first point, giving each link its input
 * direction and length. When a link's segment would overlap any oriented box collider, it turns
 * the link to the nearest direction whose endpoint ends just outside a box face. Each box is
 * inflated by the largest radius plus a margin. constrain caches the colliders as Box frames and
 * tests segments with a slab clip. It tries single-face corrections first, then, through
 * pairCandidate, directions that meet two face limits at once. All scratch arrays and the
 * pairEndpoint result are instance fields, so one instance can serve only one call at a time.
 */
package com.velradex.votiverpequipments.client.physics;

import java.util.List;

// Re-aims each whip link, keeping its length, so that the segment stays clear of the
// collider boxes inflated by the largest link radius.
public final class WhipFoldClearance {
    /**
     * Distance the re-aimed endpoint must lie beyond an inflated face plane, which keeps the
     * required cosine slightly positive even when the start sits exactly on that plane.
     */
    private static final double PAD = 1.0E-9D;
    /**
     * Extra inflation added to the largest radius: 0.8 / 128 = 0.00625 units.
     */
    private static final double MARGIN = 0.80D / 128D;
    /**
     * Pooled Box objects; only the first boxCount entries hold the current call's colliders.
     */
    private Box[] boxes = new Box[0];
    private int boxCount;
    private final double[] localA = new double[3], localB = new double[3], faceOrigin = new double[3];
    /**
     * Scratch for pairCandidate: outward world normal and threshold cosine per face, sized for six
     * faces per cached box.
     */
    private double[] faceX = new double[0], faceY = new double[0], faceZ = new double[0], faceThreshold = new double[0];
    /**
     * Result of pairCandidate, read by constrain only when that method returns true.
     */
    private final double[] pairEndpoint = new double[3];

    /**
     * Centre, half extents and orientation of one collider; axes holds its local x, y and z axes
     * as world unit vectors in triples at 0-2, 3-5 and 6-8.
     */
    private static final class Box {
        double cx, cy, cz, hx, hy, hz;
        final double[] axes = new double[9];

        void set(WorldWhipSolver.Collider collider) {
            double[] centre = collider.center();
            double[] q = collider.quaternion();
            double[] half = collider.half();
            cx = centre[0];
            cy = centre[1];
            cz = centre[2];
            hx = half[0];
            hy = half[1];
            hz = half[2];
            // Normalising first keeps the matrix below a pure rotation even if the stored
            // quaternion is slightly off unit length.
            double inv = 1.0D / Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
            double x = q[0] * inv, y = q[1] * inv, z = q[2] * inv, w = q[3] * inv;
            // Each triple is one column of the rotation matrix, i.e. the direction a local axis
            // points in world space.
            axes[0] = 1.0D - 2.0D * (y * y + z * z);
            axes[1] = 2.0D * (x * y + z * w);
            axes[2] = 2.0D * (x * z - y * w);
            axes[3] = 2.0D * (x * y - z * w);
            axes[4] = 1.0D - 2.0D * (x * x + z * z);
            axes[5] = 2.0D * (y * z + x * w);
            axes[6] = 2.0D * (x * z + y * w);
            axes[7] = 2.0D * (y * z - x * w);
            axes[8] = 1.0D - 2.0D * (x * x + y * y);
        }

        /**
         * Subtracts the centre and dots the offset with each local axis, which applies the inverse
         * rotation; the result goes into the caller's buffer.
         */
        void local(double x, double y, double z, double[] out) {
            x -= cx;
            y -= cy;
            z -= cz;
            out[0] = x * axes[0] + y * axes[1] + z * axes[2];
            out[1] = x * axes[3] + y * axes[4] + z * axes[5];
            out[2] = x * axes[6] + y * axes[7] + z * axes[8];
        }

        double half(int axis) {
            return axis == 0 ? hx : axis == 1 ? hy : hz;
        }
    }

    /**
     * Copies colliders into pooled boxes, growing capacity to the largest of size, 8 and double
     * the old length, so repeated calls stop allocating; face arrays are scratch and are
     * reallocated rather than copied.
     */
    private void cache(List<WorldWhipSolver.Collider> colliders) {
        int size = colliders.size();
        if (this.boxes.length < size) {
            int capacity = Math.max(size, Math.max(8, this.boxes.length * 2));
            Box[] grown = new Box[capacity];
            System.arraycopy(this.boxes, 0, grown, 0, this.boxes.length);
            for (int i = this.boxes.length; i < capacity; i++) grown[i] = new Box();
            this.boxes = grown;
            this.faceX = new double[capacity * 6];
            this.faceY = new double[capacity * 6];
            this.faceZ = new double[capacity * 6];
            this.faceThreshold = new double[capacity * 6];
        }
        this.boxCount = size;
        for (int i = 0; i < size; i++) this.boxes[i].set(colliders.get(i));
    }

    /**
     * Strict test against the box grown by radius on every axis, so a point exactly on the
     * inflated surface counts as outside.
     */
    private boolean inside(double x, double y, double z, Box box, double radius) {
        box.local(x, y, z, this.localA);
        return Math.abs(this.localA[0]) < box.hx + radius && Math.abs(this.localA[1]) < box.hy + radius
                && Math.abs(this.localA[2]) < box.hz + radius;
    }

    /**
     * Clips the segment's parameter range 0 to 1 against each inflated slab in local coordinates.
     * Example: local x from -2 to 2 with half plus radius 1 gives entry 0.25 and exit 0.75. It
     * reports a hit only when the kept range is longer than 1e-12, so merely touching a face or
     * edge counts as clear.
     */
    private boolean intersects(double ax, double ay, double az, double bx, double by, double bz, Box box, double radius) {
        box.local(ax, ay, az, this.localA);
        box.local(bx, by, bz, this.localB);
        double near = 0.0D;
        double far = 1.0D;
        for (int axis = 0; axis < 3; axis++) {
            double half = box.half(axis) + radius;
            double delta = this.localB[axis] - this.localA[axis];
            // A segment parallel to this slab never crosses its planes, so it overlaps only if it
            // already lies strictly between them.
            if (Math.abs(delta) < 1.0E-14D) {
                if (Math.abs(this.localA[axis]) >= half) return false;
                continue;
            }
            double a = (-half - this.localA[axis]) / delta;
            double b = (half - this.localA[axis]) / delta;
            near = Math.max(near, Math.min(a, b));
            far = Math.min(far, Math.max(a, b));
            if (far <= near) return false;
        }
        return far - near > 1.0E-12D;
    }

    /**
     * True only when the segment overlaps none of the cached boxes.
     */
    private boolean clear(double ax, double ay, double az, double bx, double by, double bz, double radius) {
        for (int i = 0; i < this.boxCount; i++) if (this.intersects(ax, ay, az, bx, by, bz, this.boxes[i], radius)) return false;
        return true;
    }

    // Tries directions lying exactly on the threshold cones of two faces at once.
    private boolean pairCandidate(double ax, double ay, double az, double dx, double dy, double dz,
                                  double length, double radius) {
        // Collects faces from every box, not only the ones the link hits, that the start lies on
        // or beyond, using the same threshold rule as constrain.
        int faces = 0;
        for (int box = 0; box < this.boxCount; box++) {
            Box collider = this.boxes[box];
            collider.local(ax, ay, az, this.faceOrigin);
            for (int axis = 0; axis < 3; axis++)
                for (int sign = -1; sign <= 1; sign += 2) {
                    double offset = sign * this.faceOrigin[axis] - (collider.half(axis) + radius);
                    if (offset < -1.0E-12D) continue;
                    double threshold = (PAD - offset) / length;
                    if (threshold > 1.0D || threshold <= -1.0D) continue;
                    int at = axis * 3;
                    this.faceX[faces] = collider.axes[at] * sign;
                    this.faceY[faces] = collider.axes[at + 1] * sign;
                    this.faceZ[faces] = collider.axes[at + 2] * sign;
                    this.faceThreshold[faces++] = threshold;
                }
        }
        boolean found = false;
        double best = -Double.MAX_VALUE;
        for (int i = 0; i < faces; i++)
            for (int j = i + 1; j < faces; j++) {
                double nx = this.faceX[i], ny = this.faceY[i], nz = this.faceZ[i];
                double mx = this.faceX[j], my = this.faceY[j], mz = this.faceZ[j];
                // The wanted unit direction e satisfies e·n = ci and e·m = cj; the in-plane part
                // sa·n + sb·m solves a 2x2 system with determinant 1 − dot², so parallel or
                // opposite faces are skipped.
                double dot = nx * mx + ny * my + nz * mz;
                double denom = 1.0D - dot * dot;
                if (denom < 1.0E-12D) continue;
                double ci = this.faceThreshold[i], cj = this.faceThreshold[j];
                double sa = (ci - dot * cj) / denom;
                double sb = (cj - dot * ci) / denom;
                double px = sa * nx + sb * mx, py = sa * ny + sb * my, pz = sa * nz + sb * mz;
                // Squared length still missing to make e a unit vector; a negative value means the
                // two cones do not meet.
                double radial = 1.0D - (px * px + py * py + pz * pz);
                if (radial < 0.0D) continue;
                // The squared length of n×m equals denom, so this scale along the cross product
                // completes e to unit length; turn selects the two mirror solutions.
                double crossScale = Math.sqrt(radial / denom);
                double ux = ny * mz - nz * my, uy = nz * mx - nx * mz, uz = nx * my - ny * mx;
                for (int turn = -1; turn <= 1; turn += 2) {
                    double ex = px + turn * crossScale * ux;
                    double ey = py + turn * crossScale * uy;
                    double ez = pz + turn * crossScale * uz;
                    double destX = ax + ex * length, destY = ay + ey * length, destZ = az + ez * length;
                    if (!this.clear(ax, ay, az, destX, destY, destZ, radius)) continue;
                    // Keeps the clear candidate closest in angle to the input direction.
                    double score = dx * ex + dy * ey + dz * ez;
                    if (score > best) {
                        best = score;
                        found = true;
                        this.pairEndpoint[0] = destX;
                        this.pairEndpoint[1] = destY;
                        this.pairEndpoint[2] = destZ;
                    }
                }
            }
        return found;
    }

    /**
     * Rewrites points from index 1 onward in place and returns how many links stayed unresolved,
     * either because their start is inside an inflated box or because no tried direction was
     * clear; those links keep their input direction. With no colliders nothing is written.
     */
    public int constrain(double[][] points, double[] radii, double endRadius, List<WorldWhipSolver.Collider> colliders) {
        if (colliders.isEmpty()) return 0;
        double radius = endRadius;
        // One radius serves every link: the largest of endRadius and all entries of radii, then
        // padded by MARGIN.
        for (double value : radii) radius = Math.max(radius, value);
        radius += MARGIN;
        // The negated comparison also rejects NaN.
        if (!(radius > 0.0D) || !Double.isFinite(radius)) throw new IllegalArgumentException("Invalid radius");
        this.cache(colliders);
        int unresolved = 0;
        // Tracks the unmodified position of the previous point, so each link's direction and
        // length come from the input even after earlier points have moved.
        double previousX = points[0][0], previousY = points[0][1], previousZ = points[0][2];
        for (int link = 0; link < points.length - 1; link++) {
            double originalX = points[link + 1][0], originalY = points[link + 1][1], originalZ = points[link + 1][2];
            double inputX = originalX - previousX, inputY = originalY - previousY, inputZ = originalZ - previousZ;
            previousX = originalX;
            previousY = originalY;
            previousZ = originalZ;
            double length = Math.sqrt(inputX * inputX + inputY * inputY + inputZ * inputZ);
            // Thrown inside the loop, so points of earlier links may already be rewritten.
            if (!(length > 0.0D) || !Double.isFinite(length)) throw new IllegalArgumentException("Invalid link");
            inputX /= length;
            inputY /= length;
            inputZ /= length;
            double ax = points[link][0], ay = points[link][1], az = points[link][2];
            // Default endpoint: the input link reattached at the possibly moved start.
            double bx = ax + inputX * length, by = ay + inputY * length, bz = az + inputZ * length;
            if (!this.clear(ax, ay, az, bx, by, bz, radius)) {
                boolean containedStart = false;
                for (int box = 0; box < this.boxCount; box++) containedStart |= this.inside(ax, ay, az, this.boxes[box], radius);
                // From inside an inflated box no face-based turn can help, so the link is counted
                // and left unchanged.
                if (containedStart) {
                    unresolved++;
                } else {
                    double best = -Double.MAX_VALUE;
                    double bestX = 0, bestY = 0, bestZ = 0;
                    boolean found = false;
                    for (int box = 0; box < this.boxCount; box++) {
                        Box collider = this.boxes[box];
                        // Only boxes the straight link actually overlaps supply candidate faces
                        // here.
                        if (!this.intersects(ax, ay, az, bx, by, bz, collider, radius)) continue;
                        collider.local(ax, ay, az, this.faceOrigin);
                        for (int axis = 0; axis < 3; axis++)
                            for (int sign = -1; sign <= 1; sign += 2) {
                                // Signed distance of the start outside this inflated face; faces
                                // whose planes the start lies behind are skipped.
                                double offset = sign * this.faceOrigin[axis] - (collider.half(axis) + radius);
                                if (offset < -1.0E-12D) continue;
                                // The endpoint lies offset + length·cos past the face, so cos must
                                // reach this threshold to end at least PAD outside. Example: start
                                // on the face (offset 0) with length 1 gives threshold 1e-9,
                                // nearly sliding along the face.
                                double threshold = (PAD - offset) / length;
                                if (threshold > 1.0D || threshold <= -1.0D) continue;
                                int at = axis * 3;
                                double nx = collider.axes[at] * sign, ny = collider.axes[at + 1] * sign, nz = collider.axes[at + 2] * sign;
                                double projection = inputX * nx + inputY * ny + inputZ * nz;
                                // A direction that already meets this face's threshold needs no
                                // change for it.
                                if (projection >= threshold) continue;
                                // Keeping the tangential part and setting the normal part to
                                // threshold gives the unit direction on the cone nearest the
                                // input.
                                double tx = inputX - projection * nx, ty = inputY - projection * ny, tz = inputZ - projection * nz;
                                double tangentLength = Math.sqrt(tx * tx + ty * ty + tz * tz);
                                // A link aimed exactly along the normal has no tangent, so the
                                // box's next local axis is used instead.
                                if (tangentLength < 1.0E-12D) {
                                    int tangentAxis = (axis + 1) % 3 * 3;
                                    tx = collider.axes[tangentAxis];
                                    ty = collider.axes[tangentAxis + 1];
                                    tz = collider.axes[tangentAxis + 2];
                                    tangentLength = 1.0D;
                                }
                                double scale = Math.sqrt(Math.max(0.0D, 1.0D - threshold * threshold)) / tangentLength;
                                double chosenX = threshold * nx + scale * tx, chosenY = threshold * ny + scale * ty, chosenZ = threshold * nz + scale * tz;
                                double destX = ax + chosenX * length, destY = ay + chosenY * length, destZ = az + chosenZ * length;
                                // The turned segment must clear every box, not just the one whose
                                // face produced it.
                                if (!this.clear(ax, ay, az, destX, destY, destZ, radius)) continue;
                                double score = inputX * chosenX + inputY * chosenY + inputZ * chosenZ;
                                if (score > best) {
                                    best = score;
                                    bestX = destX;
                                    bestY = destY;
                                    bestZ = destZ;
                                    found = true;
                                }
                            }
                    }
                    if (found) {
                        bx = bestX;
                        by = bestY;
                        bz = bestZ;
                    } else if (this.pairCandidate(ax, ay, az, inputX, inputY, inputZ, length, radius)) {
                        bx = this.pairEndpoint[0];
                        by = this.pairEndpoint[1];
                        bz = this.pairEndpoint[2];
                    } else {
                        unresolved++;
                    }
                }
            }
            points[link + 1][0] = bx;
            points[link + 1][1] = by;
            points[link + 1][2] = bz;
        }
        return unresolved;
    }
}
