/*
 * Simulates a rope pinned at a moving handle, using position-based dynamics in world space against
 * oriented boxes and an optional ground plane. step() splits each frame into fixed 1/240 s
 * substeps. Each substep interpolates the handle, the desired pose and the boxes across the frame,
 * rebuilds the box tree, and then runs substep(). substep() integrates drag, gravity and a pull
 * toward the desired pose, resolves swept node collisions, projects distance constraints, and
 * rebuilds velocities with contact, friction and recoil. All these passes share the flat node
 * arrays p, v, old and normals. reset() or a first step() must come before snapshot().
 */
package com.velradex.votiverpequipments.client.physics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WorldWhipSolver {
    /**
     * A collider is an oriented box given by its center, half extents and an (x, y, z, w)
     * quaternion; a null quaternion means no rotation. Nodes and segments whose index is below
     * skipStart ignore this collider. A null group becomes "object" when the box is built.
     */
    public record Collider(String id, String group, double[] center, double[] half, double[] quaternion, int skipStart) {}
    /**
     * step() clamps dt to [0, 0.25] and clamps drive, takeup and settling to [0, 1]. desiredPoints
     * is indexed for every node, so it needs one point per node, with node 0 at the handle.
     */
    public record Input(double dt, double[] base, double[][] desiredPoints, double drive,
                        List<Collider> colliders, double takeup, double settling) {
        /**
         * The shorter constructors default settling to 0 and takeup to 1.
         */
        public Input(double dt, double[] base, double[][] desiredPoints, double drive, List<Collider> colliders, double takeup) {
            this(dt, base, desiredPoints, drive, colliders, takeup, 0.0D);
        }

        public Input(double dt, double[] base, double[][] desiredPoints, double drive, List<Collider> colliders) {
            this(dt, base, desiredPoints, drive, colliders, 1.0D);
        }
        
    }
    /**
     * node is the index of the node that produced the contact, or -1 when the short constructor is
     * used. speed is the closing speed along the normal, measured from the collider's motion minus
     * the node's incoming velocity.
     */
    public record Contact(String colliderId, String group, double[] point, double[] normal, double speed, int node) {
        public Contact(String colliderId, String group, double[] point, double[] normal, double speed) {
            this(colliderId, group, point, normal, speed, -1);
        }
        public String id() {return colliderId;}
    }
    /**
     * maxRelativeLengthError is the largest |current/rest - 1| over all segments. snapshot()
     * reports 0 for substeps and drive because it does not step.
     */
    public record Stats(int resetCount, String resetReason, long steps, int substeps, int iterations,
                        double simulationTime, double totalLength, double maxRelativeLengthError, double drive) {}
    public record Result(double[][] points, double[][] velocities, List<Contact> contacts, Stats stats) {}
    /**
     * c, h and q are the box pose. r is the row-major rotation matrix, whose columns are the box
     * axes in world space, and e holds the world-axis half extents of the rotated box. old is the
     * pose at the previous substep, and sweepMin/sweepMax bound both poses. boxes() leaves these
     * last three null, and interpolateBoxes() fills them.
     */
    private record Box(String id, String group, int skip, double[] c, double[] h, double[] r, double[] e, double[] q,
                       Box old, double[] sweepMin, double[] sweepMax) {}
    /**
     * time is the entry parameter along the segment in [0, 1]. axis and sign name the face that
     * was crossed last, and axis is -1 when no face is crossed after the start.
     */
    private record Slab(double time, int axis, double sign) {}
    private record Separation(double[] normal, double depth) {}

    /**
     * A disturbance launched by a fast impact at arc length origin, which then travels along the
     * rope. dose records how much of the wave each node has already received, so later substeps
     * apply only the increment.
     */
    private static final class RecoilWave {
        final double origin;
        final double magnitude;
        final double[] outgoing;
        final double[] bend;
        final double[] dose;
        double age;

        RecoilWave(double origin, double[] outgoing, double[] bend, double magnitude, int nodes) {
            this.origin = origin;
            this.outgoing = outgoing;
            this.bend = bend;
            this.magnitude = magnitude;
            this.dose = new double[nodes];
        }
    }

    private static final double EPS = 1.0E-7D;
    private final int n;
    private final int count;
    private final int iterations;
    private final int iterationLimit;
    /**
     * Counts the nodes next to the handle that get smoothed. The LOD constructor scales 12 by
     * count/96, so a 48-segment rope smooths 6 nodes and keeps the same fraction of its length.
     */
    private final double handleSamples;
    private int usedIterations;
    private final double h = 1.0D / 240.0D;
    private final double gravity = -9.8D;
    /**
     * NaN disables the ground, because every ground comparison then fails and unionExit checks
     * Double.isFinite first.
     */
    private final double groundHeight;
    private final double[] lengths;
    /**
     * prefix[i] is the rest arc length from the handle to node i, so prefix[count] is the total
     * rest length.
     */
    private final double[] prefix;
    private final double[] radii;
    private final double[] nodeRadii;
    private final double[] invMass;
    /**
     * p, v and old store xyz triples per node, with node i at offset i*3. old holds the positions
     * at the start of the current substep and is the start point for swept collision.
     */
    private final double[] p;
    private final double[] v;
    private final double[] old;
    /**
     * Sum of the contact normals each node received during the current substep, cleared at the
     * start of each substep. A non-zero sum makes distance corrections one-sided and triggers
     * contact damping of velocity.
     */
    private final double[] normals;
    /**
     * Velocity implied by the motion predicted before collisions. It serves as the incoming
     * velocity when measuring impact speed.
     */
    private final double[] approachVelocity;
    private final double[] rebound;
    private final double[] reboundSpeed;
    private final double[] reboundWeight;
    private final double[] impactHold;
    private final double[] impactYield;
    private RecoilWave recoilWave;
    private double recoilCooldown;
    /**
     * Last frame's inputs. Each substep interpolates from these to the new frame's values.
     */
    private double[][] previousDesired;
    private double[] previousBase;
    private boolean initialized;
    /**
     * Simulated time not yet consumed, always less than one substep h after a step.
     */
    private double accumulator;
    private double time;
    private int resetCount;
    private String resetReason;
    private long steps;
    /**
     * Keyed by collider id, so each collider reports at most its first contact per step, in the
     * order it was hit.
     */
    private final Map<String, Contact> hits = new LinkedHashMap<>();
    private List<Box> colliders = List.of();
    /**
     * previousBoxes holds last frame's uninterpolated colliders, the start of interpolation.
     * simulatedBoxes holds the colliders of the last finished substep, which become each new box's
     * old pose.
     */
    private List<Box> previousBoxes;
    private List<Box> simulatedBoxes;
    private final double[] guideCorrection;
    private final double[] dampedVelocity;
    private final double[][] guideVelocity;
    private final double[][] substepDesired;
    /**
     * Scratch vectors reused to avoid allocation. They are split into sets because interval() runs
     * inside separation() while particleCollision still holds the collision buffers.
     */
    private final double[] substepBase = new double[3];
    private final double[] collisionA = new double[3];
    private final double[] collisionD = new double[3];
    private final double[] collisionV = new double[3];
    private final double[] collisionX = new double[3];
    private final double[] collisionOld = new double[3];
    private final double[] collisionHalf = new double[3];
    private final double[] correctionG0 = new double[3];
    private final double[] correctionG1 = new double[3];
    private final double[] correctionNormal = new double[3];
    private final double[] predictionScratch = new double[3];
    private final double[] correctionScratch = new double[3];
    private final double[] intervalX = new double[3];
    private final double[] intervalY = new double[3];
    private final double[] intervalVelocity = new double[3];
    private final double[] intervalCenter = new double[3];
    private final double[] intervalDelta = new double[3];
    private final double[] intervalHalf = new double[3];
    /**
     * The first three rows are the box's local axes. interval() overwrites the last three on every
     * call with the cross products of the segment with those axes.
     */
    private final double[][] intervalAxes = {
            {1.0D, 0.0D, 0.0D}, {0.0D, 1.0D, 0.0D}, {0.0D, 0.0D, 1.0D},
            {0.0D, 0.0D, 0.0D}, {0.0D, 0.0D, 0.0D}, {0.0D, 0.0D, 0.0D}
    };
    private final Broadphase broadphase = new Broadphase();
    /**
     * Two candidate buffers are needed because unionExit() queries exit candidates while a
     * collision loop is still iterating over collision candidates.
     */
    private int[] collisionCandidates = new int[0];
    private int[] exitCandidates = new int[0];
    private final double[] collisionQuery = new double[6];
    private final double[] exitQuery = new double[6];

    /**
     * Bounding volume tree over the colliders, stored in flat arrays. Each node owns six bounds
     * entries (min xyz, then max xyz) and lastIndex, the largest collider index beneath it, so
     * queries starting at a given index can prune whole subtrees.
     */
    private final class Broadphase {
        int[] order = new int[0];
        int[] left = new int[0];
        int[] right = new int[0];
        int[] leaf = new int[0];
        int[] lastIndex = new int[0];
        double[] bounds = new double[0];
        int nodes;
        boolean enabled;

        void rebuild() {
            int size = colliders.size();
            // Buffers grow before the enabled check because the linear fallback also writes every
            // index into the candidate arrays. With capacity C, a tree of at most 2C-1 nodes fits
            // in the 2C slots and 12C bounds.
            if (collisionCandidates.length < size) {
                int capacity = Math.max(size, collisionCandidates.length * 2 + 16);
                collisionCandidates = new int[capacity];
                exitCandidates = new int[capacity];
                order = new int[capacity];
                left = new int[capacity * 2];
                right = new int[capacity * 2];
                leaf = new int[capacity * 2];
                lastIndex = new int[capacity * 2];
                bounds = new double[capacity * 12];
            }
            // With eight or fewer colliders, or any non-finite sweep bound, the tree is not built
            // and query() returns every index from first upward.
            enabled = size > 8;
            nodes = 0;
            if (!enabled) return;
            for (int i = 0; i < size; i++) {
                order[i] = i;
                Box b = colliders.get(i);
                for (int k = 0; k < 3; k++) {
                    if (!Double.isFinite(b.sweepMin[k]) || !Double.isFinite(b.sweepMax[k])) {
                        enabled = false;
                        return;
                    }
                }
            }
            build(0, size);
        }

        int build(int from, int to) {
            // Builds the tree recursively. A node's bounds cover both the swept bounds and the
            // current world extents of its colliders. The range is sorted along the widest axis of
            // those bounds and split at the middle index, so depth stays logarithmic.
            int node = nodes++;
            int offset = node * 6;
            for (int k = 0; k < 3; k++) {
                bounds[offset + k] = Double.POSITIVE_INFINITY;
                bounds[offset + 3 + k] = Double.NEGATIVE_INFINITY;
            }
            lastIndex[node] = -1;
            for (int i = from; i < to; i++) {
                Box b = colliders.get(order[i]);
                lastIndex[node] = Math.max(lastIndex[node], order[i]);
                for (int k = 0; k < 3; k++) {
                    bounds[offset + k] = Math.min(bounds[offset + k],
                            Math.min(b.sweepMin[k], b.c[k] - b.e[k]));
                    bounds[offset + 3 + k] = Math.max(bounds[offset + 3 + k],
                            Math.max(b.sweepMax[k], b.c[k] + b.e[k]));
                }
            }
            if (to - from == 1) {
                leaf[node] = order[from];
                return node;
            }
            leaf[node] = -1;
            int axis = 0;
            for (int k = 1; k < 3; k++) {
                if (bounds[offset + 3 + k] - bounds[offset + k]
                        > bounds[offset + 3 + axis] - bounds[offset + axis]) axis = k;
            }
            sort(from, to - 1, axis);
            int middle = (from + to) >>> 1;
            left[node] = build(from, middle);
            right[node] = build(middle, to);
            return node;
        }

        int compare(int a, int b, int axis) {
            int c = Double.compare(colliders.get(a).c[axis], colliders.get(b).c[axis]);
            // Equal centers are ordered by index, which makes the order total and the tree
            // deterministic.
            return c != 0 ? c : Integer.compare(a, b);
        }

        void sort(int lo, int hi, int axis) {
            // In-place quicksort of order[lo..hi] (both inclusive) by center coordinate on the
            // given axis.
            int i = lo, j = hi, pivot = order[(lo + hi) >>> 1];
            while (i <= j) {
                while (compare(order[i], pivot, axis) < 0) i++;
                while (compare(order[j], pivot, axis) > 0) j--;
                if (i <= j) {
                    int v = order[i];
                    order[i++] = order[j];
                    order[j--] = v;
                }
            }
            if (lo < j) sort(lo, j, axis);
            if (i < hi) sort(i, hi, axis);
        }

        int query(double[] query, int first, int[] output) {
            // Both paths return indices in ascending order and only indices at or above first, so
            // callers visit colliders in the same order whether or not the tree is enabled.
            if (!enabled) {
                int count = 0;
                for (int i = first; i < colliders.size(); i++) output[count++] = i;
                return count;
            }
            int count = visit(0, query, first, output, 0);
            Arrays.sort(output, 0, count);
            return count;
        }

        int visit(int node, double[] query, int first, int[] output, int count) {
            // A subtree is skipped when all of its colliders lie below first or its bounds miss
            // the query box on any axis. A leaf's lastIndex is its own index, so leaves below
            // first are never emitted.
            if (lastIndex[node] < first) return count;
            int offset = node * 6;
            for (int k = 0; k < 3; k++) {
                if (query[k] > bounds[offset + 3 + k]
                        || query[3 + k] < bounds[offset + k]) return count;
            }
            if (leaf[node] >= 0) {
                output[count++] = leaf[node];
                return count;
            }
            count = visit(left[node], query, first, output, count);
            return visit(right[node], query, first, output, count);
        }
    }

    private int collisionCandidates(double[] a, double[] d, double radius, int first) {
        if (!broadphase.enabled) return broadphase.query(null, first, collisionCandidates);
        for (int k = 0; k < 3; k++) {
            // The query box is the bounds of segment a–d widened by radius and EPS, then moved out
            // by one ulp so boxes that only touch it are still returned.
            collisionQuery[k] = Math.nextDown(Math.min(a[k], d[k]) - radius - EPS);
            collisionQuery[3 + k] = Math.nextUp(Math.max(a[k], d[k]) + radius + EPS);
        }
        return broadphase.query(collisionQuery, first, collisionCandidates);
    }

    private int exitCandidates(double[] a, double[] d, double[] normal, double radius) {
        if (!broadphase.enabled) return broadphase.query(null, 0, exitCandidates);
        // The query box is unbounded on the side the normal points to, because pushing along the
        // normal may run into any box further along it. The radius*sqrt(3) padding covers a
        // radius-expanded rotated box: each row of a rotation has unit length, so its absolute
        // entries sum to at most sqrt(3).
        double padding = radius * Math.sqrt(3.0D) + 4.0D * EPS;
        for (int k = 0; k < 3; k++) {
            exitQuery[k] = normal[k] < 0.0D ? Double.NEGATIVE_INFINITY
                    : Math.nextDown(Math.min(a[k], d[k]) - padding - Math.abs(normal[k]) * EPS);
            exitQuery[3 + k] = normal[k] > 0.0D ? Double.POSITIVE_INFINITY
                    : Math.nextUp(Math.max(a[k], d[k]) + padding + Math.abs(normal[k]) * EPS);
        }
        return broadphase.query(exitQuery, 0, exitCandidates);
    }

    public WorldWhipSolver(double[] restLengths, double[] segmentRadii, double tipRadius) {
        // A NaN ground height turns off ground contact.
        this(restLengths, segmentRadii, tipRadius, Double.valueOf(Double.NaN));
    }

    public WorldWhipSolver(
            double[] restLengths,
            double[] segmentRadii,
            double tipRadius,
            Double groundHeight
    ) {
        // Without LOD, 24 to 72 iterations are used and 12 handle nodes are smoothed.
        this(restLengths, segmentRadii, tipRadius, groundHeight, 24, 72, false);
    }

    public WorldWhipSolver(
            double[] restLengths,
            double[] segmentRadii,
            double tipRadius,
            int minimumIterations,
            int maximumIterations
    ) {
        this(restLengths, segmentRadii, tipRadius, Double.valueOf(Double.NaN),
                minimumIterations, maximumIterations, true);
    }

    private WorldWhipSolver(
            double[] restLengths,
            double[] segmentRadii,
            double tipRadius,
            Double groundHeight,
            int minimumIterations,
            int maximumIterations,
            boolean lod
    ) {
        // At least one segment is required, with one radius per segment. The iteration budget must
        // satisfy 1 <= minimum <= maximum <= 72.
        if (restLengths.length == 0 || restLengths.length != segmentRadii.length) throw new IllegalArgumentException("One radius is required per rope segment");
        if (minimumIterations < 1 || maximumIterations < minimumIterations || maximumIterations > 72)
            throw new IllegalArgumentException("Invalid constraint iteration budget");
        this.count = restLengths.length; this.n = count + 1; this.iterations = minimumIterations; this.iterationLimit = maximumIterations;
        this.handleSamples = lod ? 12.0D * count / 96.0D : 12.0D;
        this.lengths = restLengths.clone(); this.radii = segmentRadii.clone();
        this.prefix = new double[n]; for (int i=0;i<count;i++) prefix[i+1]=prefix[i]+lengths[i];
        this.groundHeight = groundHeight == null ? Double.NaN : groundHeight.doubleValue();

        this.nodeRadii = new double[n]; this.invMass = new double[n];
        // Each node radius is the larger of its two neighbouring segment radii. Inverse mass rises
        // toward the tip: the node just past the handle is about 1, the middle node about
        // 1/(0.15+0.85*0.379) ≈ 2.12, and the tip 1/0.15 ≈ 6.67.
        for (int i = 0; i < n; i++) {
            nodeRadii[i] = Math.max(radii[Math.max(0, i - 1)], radii[Math.min(i, count - 1)]);
            // Node 0 is pinned; the remaining nodes get lighter toward the tip.
            invMass[i] = i == 0 ? 0.0D : 1.0D / (0.15D + 0.85D * Math.pow(1.0D - (double) i / count, 1.4D));
        }
        nodeRadii[count] = Math.max(nodeRadii[count], tipRadius);
        this.p = new double[n * 3]; this.v = new double[n * 3]; this.old = new double[n * 3]; this.normals = new double[n * 3]; this.approachVelocity = new double[n * 3];
        this.rebound = new double[n * 3]; this.reboundSpeed = new double[n]; this.reboundWeight = new double[n];
        this.impactHold = new double[n]; this.impactYield = new double[n];
        this.guideCorrection = new double[n * 3]; this.dampedVelocity = new double[n * 3]; this.guideVelocity = new double[n][3]; this.substepDesired = new double[n][3];
    }

    private static double clamp(double x, double lo, double hi) { return Math.max(lo, Math.min(hi, x)); }
    /**
     * Quintic smoothstep 6x^5-15x^4+10x^3 on the clamped input, mapping 0, 0.5 and 1 to themselves
     * with flat ends.
     */
    private static double smooth(double x) { x=clamp(x,0,1); return x*x*x*(10+x*(-15+6*x)); }
    private static double norm(double x,double y,double z) {
        // Dividing by the largest magnitude before squaring prevents overflow or underflow for
        // very large or tiny vectors.
        x=Math.abs(x);y=Math.abs(y);z=Math.abs(z);double m=Math.max(x,Math.max(y,z));
        if(m==0)return 0;x/=m;y/=m;z/=m;
        // Compensated sum of the squared components.
        double sum=x*x,term=y*y,next=sum+term,compensation=next-sum-term;
        sum=next;term=z*z-compensation;next=sum+term;return m*Math.sqrt(next);
    }
    private static double quaternionNorm(double[] q) {
        // Uses the same scaling and compensated summation as norm(), extended to four components.
        double scale = 0.0D;
        for (double value : q) scale = Math.max(scale, Math.abs(value));
        if (scale == 0.0D) return 0.0D;
        double sum = 0.0D, compensation = 0.0D;
        for (double value : q) {
            double scaled = Math.abs(value) / scale;
            double term = scaled * scaled - compensation;
            double next = sum + term;
            compensation = next - sum - term;
            sum = next;
        }
        return scale * Math.sqrt(sum);
    }
    public static double drive(double time, double contact, boolean attacking) {
        return drive(time, contact, attacking, 0.0D, 0.18D);
    }

    public static double takeupWeight(double time, double start, double ramp) {
        // The ramp is floored at 1e-6 to avoid division by zero. Halfway through the ramp (time =
        // start + ramp/2) the weight is 0.5.
        return smooth((time - start) / Math.max(1.0E-6D, ramp));
    }

    public static double takeup(double time, boolean attacking, double start, double ramp) {
        return attacking ? takeupWeight(time, start, ramp) : 0.0D;
    }

    public static double drive(double time, double contact, boolean attacking,
                               double start, double ramp) {
        // The takeup ramp is multiplied by a fade that starts 0.08 s after contact and reaches
        // zero 0.65 s after it. At contact+0.365 the fade is 0.5. A non-finite contact time, or
        // not attacking, gives 0.
        return (!attacking || !Double.isFinite(contact)) ? 0.0D
                : takeupWeight(time, start, ramp) * (1.0D - smooth((time - contact - .08D) / .57D));
    }
    private static double[][] copy(double[][] points) { double[][] q=new double[points.length][]; for(int i=0;i<points.length;i++) q[i]=points[i].clone(); return q; }

    private static double[] basis(double[] q) {
        // Builds the row-major rotation matrix of an (x, y, z, w) unit quaternion, using the
        // identity when q is null.
        if(q==null)q=new double[]{0,0,0,1};double x=q[0],y=q[1],z=q[2],w=q[3];
        double xx=x*x,yy=y*y,zz=z*z;
        return new double[]{1-2*(yy+zz),2*(x*y-z*w),2*(x*z+y*w),2*(x*y+z*w),1-2*(xx+zz),2*(y*z-x*w),2*(x*z-y*w),2*(y*z+x*w),1-2*(xx+yy)};
    }
    private static double[] local(Box b,double[] point,double[] result) {
        // Multiplies by the transpose of r, mapping a world point into the box frame relative to
        // its center.
        double x=point[0]-b.c[0],y=point[1]-b.c[1],z=point[2]-b.c[2];double[] r=b.r;
        result[0]=r[0]*x+r[3]*y+r[6]*z; result[1]=r[1]*x+r[4]*y+r[7]*z; result[2]=r[2]*x+r[5]*y+r[8]*z; return result;
    }
    private static double[] normal(Box b,int axis,double sign){return new double[]{b.r[axis]*sign,b.r[axis+3]*sign,b.r[axis+6]*sign};}
    /**
     * Strict comparisons, so a point lying exactly on an expanded face counts as outside.
     */
    private static boolean inside(double[] p,double[] h){return Math.abs(p[0])<h[0]&&Math.abs(p[1])<h[1]&&Math.abs(p[2])<h[2];}
    private static Slab slab(double[] a,double[] b,double[] h){
        // Clips the segment against the box slab by slab in box-local coordinates. Example:
        // a=(-2,0,0), b=(0,0,0) with unit half extents enters at t=(-1+2)/2=0.5 through the -x
        // face, giving axis 0 and sign -1. A segment parallel to a slab and outside it returns
        // null.
        double lo=0,hi=1,sign=0;int axis=-1;
        for(int k=0;k<3;k++){double d=b[k]-a[k];
            if(Math.abs(d)<1e-12){if(a[k]<-h[k]||a[k]>h[k])return null;continue;}
            double t0=(-h[k]-a[k])/d,t1=(h[k]-a[k])/d,s=-1;if(t0>t1){double t=t0;t0=t1;t1=t;s=1;}
            if(t0>lo){lo=t0;axis=k;sign=s;} hi=Math.min(hi,t1);if(lo>hi)return null;}
        return hi>=0&&lo<=1?new Slab(Math.max(0,lo),axis,sign):null;
    }
    /// Computes the parameter interval along the normal over which the segment
    /// from a to b overlaps the box expanded by radius. [minimum, maximum] may be
    /// infinite.
    private double[] interval(Box box, double[] a, double[] b,
                              double[] normal, double radius) {
        // Uses a separating-axis test on the three box axes and the segment's cross products.
        // Moving the segment along the unit normal changes its projection at rate speed. The
        // overlap on each axis is the t where |c + speed*t| <= extent, and intersecting these
        // ranges gives the result. Axes that have degenerated, or that the motion does not change,
        // are skipped or tested statically.
        double[] x = local(box, a, intervalX);
        double[] y = local(box, b, intervalY);
        double[] r = box.r;
        double[] velocity = intervalVelocity;
        velocity[0] = r[0] * normal[0] + r[3] * normal[1] + r[6] * normal[2];
        velocity[1] = r[1] * normal[0] + r[4] * normal[1] + r[7] * normal[2];
        velocity[2] = r[2] * normal[0] + r[5] * normal[1] + r[8] * normal[2];
        double[] center = intervalCenter;
        double[] delta = intervalDelta;
        double[] half = expanded(box.h, radius, intervalHalf);
        for (int k = 0; k < 3; k++) {
            center[k] = .5D * (x[k] + y[k]);
            delta[k] = .5D * (y[k] - x[k]);
        }
        double[][] axes = intervalAxes;
        axes[3][1] = delta[2]; axes[3][2] = -delta[1];
        axes[4][0] = -delta[2]; axes[4][2] = delta[0];
        axes[5][0] = delta[1]; axes[5][1] = -delta[0];
        double lo = Double.NEGATIVE_INFINITY, hi = Double.POSITIVE_INFINITY;
        for (double[] u : axes) {
            double length = norm(u[0], u[1], u[2]);
            if (length < 1.0E-12D) continue;
            double c = u[0] * center[0] + u[1] * center[1] + u[2] * center[2];
            double speed = u[0] * velocity[0] + u[1] * velocity[1]
                    + u[2] * velocity[2];
            double extent = Math.abs(u[0]) * half[0]
                    + Math.abs(u[1]) * half[1] + Math.abs(u[2]) * half[2]
                    + Math.abs(u[0] * delta[0] + u[1] * delta[1]
                    + u[2] * delta[2]);
            if (Math.abs(speed) < 1.0E-12D) {
                if (Math.abs(c) > extent + EPS * length) return null;
                continue;
            }
            double t0 = (-extent - c) / speed,
                    t1 = (extent - c) / speed;
            if (t0 > t1) { double swap = t0; t0 = t1; t1 = swap; }
            lo = Math.max(lo, t0);
            hi = Math.min(hi, t1);
            if (lo > hi) return null;
        }
        return new double[] {lo, hi};
    }

    public void reset(double[][] points, String reason) {
        if(points==null||points.length!=n)throw new IllegalArgumentException("Wrong rope point count");
        for(int i=0;i<n;i++)for(int k=0;k<3;k++)p[i*3+k]=points[i][k];
        // Clears all motion, so old equals p and the first substep starts at rest. time and steps
        // are not cleared.
        Arrays.fill(v,0);Arrays.fill(approachVelocity,0);System.arraycopy(p,0,old,0,p.length);initialized=true;accumulator=0;
        // Resetting the desired and base history to the new pose makes the next step see no guide
        // velocity. Clearing the box history makes colliders start unswept.
        previousDesired=copy(points);previousBase=points[0].clone();resetCount++;resetReason=reason;hits.clear();previousBoxes=null;simulatedBoxes=null;
        Arrays.fill(rebound,0);Arrays.fill(reboundSpeed,0);Arrays.fill(reboundWeight,0);
        Arrays.fill(impactHold,0);Arrays.fill(impactYield,0);
        recoilWave=null;recoilCooldown=0;
    }

    /**
     * Copies the solver state of another instance into this one.
     *
     * Per-node data and the previous desired pose are resampled by arc length
     * when the two ropes are discretized differently.
     */
    public void transferFrom(WorldWhipSolver source) {
        // Total rest length must match within a relative 1e-9 and the ground heights must compare
        // equal (two NaNs match). The iteration budget and handleSamples stay this solver's own.
        if (source == this) return;
        if (!source.initialized) throw new IllegalArgumentException("Source solver is not initialized");
        double total = prefix[count];
        double previousTotal = source.prefix[source.count];
        if (!(total > 0.0D) || Math.abs(total - previousTotal) > Math.max(total, previousTotal) * 1.0E-9D
                || Double.compare(groundHeight, source.groundHeight) != 0)
            throw new IllegalArgumentException("LOD transfer requires the same rope length and ground");

        // Positions, velocities and every per-node impact channel are mapped by arc length, so a
        // hit halfway along the source stays halfway along this rope.
        resample(source, source.p, p, 3);
        resample(source, source.v, v, 3);
        resample(source, source.old, old, 3);
        resample(source, source.normals, normals, 3);
        resample(source, source.approachVelocity, approachVelocity, 3);
        resample(source, source.rebound, rebound, 3);
        resample(source, source.reboundSpeed, reboundSpeed, 1);
        resample(source, source.reboundWeight, reboundWeight, 1);
        resample(source, source.impactHold, impactHold, 1);
        resample(source, source.impactYield, impactYield, 1);

        if (source.previousDesired != null) {
            double[] flat = new double[source.n * 3];
            for (int i = 0; i < source.n; i++) System.arraycopy(source.previousDesired[i], 0, flat, i * 3, 3);
            double[] sampled = new double[n * 3];
            resample(source, flat, sampled, 3);
            previousDesired = array(sampled);
        } else previousDesired = null;
        previousBase = source.previousBase == null ? null : source.previousBase.clone();
        // Boxes keep their geometry arrays, shared with the source, and only their skip index is
        // remapped. The broadphase is rebuilt below because colliders has been replaced.
        previousBoxes   = transferBoxes(source, source.previousBoxes);
        simulatedBoxes  = transferBoxes(source, source.simulatedBoxes);
        colliders       = transferBoxes(source, source.colliders);
        if (source.recoilWave == null) recoilWave = null;
        else {
            RecoilWave wave = source.recoilWave;
            recoilWave = new RecoilWave(wave.origin, wave.outgoing.clone(),
                    wave.bend.clone(), wave.magnitude, n);
            recoilWave.age = wave.age;
            resample(source, wave.dose, recoilWave.dose, 1);
        }
        recoilCooldown = source.recoilCooldown;
        accumulator = source.accumulator; time = source.time; steps = source.steps;
        resetCount = source.resetCount; resetReason = source.resetReason;
        usedIterations = source.usedIterations; initialized = true;
        hits.clear(); hits.putAll(source.hits);
        broadphase.rebuild();
    }

    private void resample(WorldWhipSolver source, double[] values, double[] target, int stride) {
        // With identical discretization the values are copied unchanged. Otherwise each target
        // node's arc fraction is scaled to source arc length and interpolated between the two
        // source nodes around it. upper only moves forward because prefix increases.
        if (count == source.count && Arrays.equals(lengths, source.lengths)) {
            System.arraycopy(values, 0, target, 0, target.length);
            return;
        }
        double total = prefix[count], previousTotal = source.prefix[source.count];
        double tolerance = previousTotal * 1.0E-12D; int upper = 1;
        for (int i = 0; i < n; i++) {
            double distance = prefix[i] / total * previousTotal;
            while (upper < source.count && source.prefix[upper] < distance - tolerance) upper++;
            int lower = upper - 1;
            double fraction = (distance - source.prefix[lower])
                    / (source.prefix[upper] - source.prefix[lower]);
            // Values within a relative 1e-12 of a source node snap to that node and copy it
            // exactly. Example: target segments of 1 over source segments of 0.5 put target node 1
            // at distance 1.0, which copies source node 2.
            if (Math.abs(distance - source.prefix[lower]) <= tolerance) fraction = 0.0D;
            else if (Math.abs(distance - source.prefix[upper]) <= tolerance) fraction = 1.0D;
            for (int k = 0; k < stride; k++)
                target[i * stride + k] = fraction == 0.0D ? values[lower * stride + k]
                        : fraction == 1.0D ? values[upper * stride + k]
                        : values[lower * stride + k] + (values[upper * stride + k] - values[lower * stride + k]) * fraction;
        }
    }

    private List<Box> transferBoxes(WorldWhipSolver source, List<Box> boxes) {
        if (boxes == null) return null;
        List<Box> result = new ArrayList<>(boxes.size());
        for (Box box : boxes) result.add(transferBox(source, box));
        return result;
    }

    private Box transferBox(WorldWhipSolver source, Box box) {
        if (box == null) return null;
        int skip = 0;
        // A skip beyond the source rope maps beyond this rope, so no node uses the collider. Any
        // other skip maps to the first node whose arc length reaches the source skip's arc length.
        if (box.skip > source.count) skip = count + 1;
        else if (box.skip > 0) {
            double distance = source.prefix[box.skip] / source.prefix[source.count] * prefix[count];
            while (skip < count && prefix[skip] < distance - prefix[count] * 1.0E-12D) skip++;
        }
        return new Box(box.id, box.group, skip, box.c, box.h, box.r, box.e, box.q,
                transferBox(source, box.old), box.sweepMin, box.sweepMax);
    }

    private List<Box> boxes(List<Collider> values){
        if(values==null)return List.of();
        List<Box> result=new ArrayList<>(values.size());
        for(Collider b:values){
            double[] q=b.quaternion==null?new double[]{0,0,0,1}:b.quaternion.clone();double[] r=basis(q);
            double[] c=b.center.clone(),h=b.half.clone();
            // Each world-axis half extent sums the absolute rotation entries of its row times the
            // local half extents, which bounds the rotated box.
            double[] e={Math.abs(r[0])*h[0]+Math.abs(r[1])*h[1]+Math.abs(r[2])*h[2],
                    Math.abs(r[3])*h[0]+Math.abs(r[4])*h[1]+Math.abs(r[5])*h[2],
                    Math.abs(r[6])*h[0]+Math.abs(r[7])*h[1]+Math.abs(r[8])*h[2]};
            result.add(new Box(b.id,b.group==null?"object":b.group,b.skipStart,c,h,r,e,q,null,null,null));
        }
        return result;
    }
    private List<Box> interpolateBoxes(List<Box> previous,List<Box> current,double alpha){
        // Boxes are matched by id. A box with no earlier entry is used at its current pose for the
        // whole frame, and boxes missing from the current list are dropped.
        Map<String,Box> before=new LinkedHashMap<>();Map<String,Box> simulated=new LinkedHashMap<>();
        for(Box b:previous)before.put(b.id,b);
        for(Box b:simulatedBoxes==null?previous:simulatedBoxes)simulated.put(b.id,b);
        List<Box> result=new ArrayList<>();
        for(Box b:current){Box a=before.getOrDefault(b.id,b);double dot=0;
            // The target quaternion is flipped onto the same hemisphere before lerping, so the
            // blend follows the shorter rotation. It is then normalized.
            for(int k=0;k<4;k++)dot+=a.q[k]*b.q[k];double sign=dot<0?-1:1;double[] q=new double[4];
            for(int k=0;k<4;k++)q[k]=a.q[k]+(b.q[k]*sign-a.q[k])*alpha;
            double qLength=quaternionNorm(q);for(int k=0;k<4;k++)q[k]/=qLength;double[] r=basis(q);
            double[] c=new double[3],h=new double[3],e=new double[3];
            for(int k=0;k<3;k++){c[k]=a.c[k]+(b.c[k]-a.c[k])*alpha;h[k]=a.h[k]+(b.h[k]-a.h[k])*alpha;}
            for(int k=0;k<3;k++)e[k]=Math.abs(r[k*3])*h[0]+Math.abs(r[k*3+1])*h[1]+Math.abs(r[k*3+2])*h[2];
            Box old=simulated.getOrDefault(b.id,b);double previousDot=0;
            for(int k=0;k<4;k++)previousDot+=q[k]*old.q[k];
            // previousDot is |cos(θ/2)| between the old and new orientation. A point at radius r
            // moves a chord of 2r*sin(θ/2), so this margin covers rotation that the
            // center-and-extent bounds alone would miss.
            previousDot=Math.abs(previousDot);double margin=previousDot<0.999999999
                    ?2.0D*Math.max(norm(h[0],h[1],h[2]),norm(old.h[0],old.h[1],old.h[2]))
                    *Math.sqrt(Math.max(0,1-previousDot*previousDot)):0;
            double[] sweepMin=new double[3],sweepMax=new double[3];
            for(int k=0;k<3;k++){
                sweepMin[k]=Math.min(c[k]-e[k],old.c[k]-old.e[k])-margin;
                sweepMax[k]=Math.max(c[k]+e[k],old.c[k]+old.e[k])+margin;
            }
            result.add(new Box(b.id,b.group,b.skip,c,h,r,e,q,old,sweepMin,sweepMax));}
        return result;
    }
    private boolean near(Box b,double[] a,double[] d,double radius) {
        // Axis-aligned overlap test between segment a–d and the box's world extents expanded by
        // radius. nearMotion() makes the same test against the swept bounds.
        for(int k=0;k<3;k++)if(Math.max(a[k],d[k])<b.c[k]-b.e[k]-radius||Math.min(a[k],d[k])>b.c[k]+b.e[k]+radius)return false;
        return true;
    }
    private boolean nearMotion(Box b,double[] a,double[] d,double radius) {
        for(int k=0;k<3;k++)if(Math.max(a[k],d[k])<b.sweepMin[k]-radius||Math.min(a[k],d[k])>b.sweepMax[k]+radius)return false;
        return true;
    }
    private double unionExit(double[] a,double[] d,double[] normal,double radius,int index){
        // Returns how far the segment must move along normal to clear every collider and the
        // ground. Overlap intervals are sorted and merged from t=0, and 4e-7 is added. With
        // nothing overlapping at 0 the result is 4e-7. Ground example: ground 0, radius 0.1,
        // lowest y 0.05, normal up gives 0.05 + 4e-7.
        List<double[]>ranges=new ArrayList<>();
        int candidates=exitCandidates(a,d,normal,radius);
        for(int candidate=0;candidate<candidates;candidate++){
            Box b=colliders.get(exitCandidates[candidate]);if(index<b.skip)continue;
            double[] t=interval(b,a,d,normal,radius);if(t!=null&&t[1]>=-EPS)ranges.add(t);
        }
        if(Double.isFinite(groundHeight)){
            // gap is how far the lowest endpoint must rise to sit one radius above the ground. A
            // horizontal normal can never close a positive gap, so it overlaps for all t.
            double gap=groundHeight+radius-Math.min(a[1],d[1]);
            if(normal[1]>1e-12){double end=gap/normal[1];if(end>=-EPS)ranges.add(new double[]{Double.NEGATIVE_INFINITY,end});}
            else if(normal[1]<-1e-12)ranges.add(new double[]{gap/normal[1],Double.POSITIVE_INFINITY});
            else if(gap>EPS)ranges.add(new double[]{Double.NEGATIVE_INFINITY,Double.POSITIVE_INFINITY});
        }
        ranges.sort((x,y)->Double.compare(x[0],y[0]));double end=0;
        for(double[] t:ranges){if(t[0]>end+4e-7)break;end=Math.max(end,t[1]);}
        return end+4e-7;
    }
    private Separation separation(Box box,double[] a,double[] d,double radius,int index,double[] preferred){
        // The preferred direction wins whenever its exit depth is at most max(0.02, 2*radius).
        // Otherwise the six box face normals are tried, skipping those opposed to the preferred
        // direction, and the shallowest exit is kept.
        Separation best=new Separation(new double[]{0,1,0},Double.POSITIVE_INFINITY);
        if(preferred!=null){best=new Separation(preferred,unionExit(a,d,preferred,radius,index));
            if(best.depth<=Math.max(.02D,2D*radius))return best;}
        for(int axis=0;axis<3;axis++)for(int sign:new int[]{-1,1}){
            double[] normal=normal(box,axis,sign);
            if(preferred!=null&&normal[0]*preferred[0]+normal[1]*preferred[1]+normal[2]*preferred[2]<-1e-10)continue;
            double depth=unionExit(a,d,normal,radius,index);if(depth<best.depth)best=new Separation(normal,depth);
        }
        return best;
    }
    private double[] point(double[] source, int index) { return Arrays.copyOfRange(source,index*3,index*3+3); }
    private static double[] point(double[] source, int index, double[] result) {
        System.arraycopy(source,index*3,result,0,3); return result;
    }
    private static double[] expanded(double[] half, double radius, double[] result) {
        for (int k = 0; k < 3; k++) result[k] = half[k] + radius; return result;
    }
    private void hit(int i,Box b,double[] normal,double speed){hit(i,b,normal,speed,null);}
    private void hit(int i,Box b,double[] normal,double speed,double[] incoming){
        // Every call adds to the node's normal sum. Recoil is only launched by object-group hits
        // faster than 3 while the cooldown is over, and only speeds above 0.06 are reported.
        // Segment hits pass speed 0 and so only add normals.
        for(int k=0;k<3;k++)normals[i*3+k]+=normal[k];
        if(!"ground".equals(b.group)&&!"block".equals(b.group)&&!"player".equals(b.group)
                &&speed>3.0&&recoilCooldown<=0){
            // Restitution ramps in toward the tip.
            double restitution=.12D+.68D*Math.pow((double)i/count,3.0D);
            double outward=Math.min(12.0D,speed*restitution);
            double[] pull=new double[3];
            // pull is the unit direction from the struck node back to the handle node at index 0.
            for(int k=0;k<3;k++)pull[k]=p[k]-p[i*3+k];
            double pullLength=norm(pull[0],pull[1],pull[2]);
            for(int k=0;k<3;k++)pull[k]/=Math.max(1.0E-9D,pullLength);
            double normalPull=0;
            for(int k=0;k<3;k++)normalPull+=pull[k]*normal[k];
            double[] tangent=new double[3];
            // tangent is the pull direction projected onto the contact plane. The launch slides
            // along it at 0.45 of the incoming speed, capped at 9.
            for(int k=0;k<3;k++)tangent[k]=pull[k]-normal[k]*normalPull;
            double tangentLength=norm(tangent[0],tangent[1],tangent[2]);
            double[] velocity=incoming==null?point(v,i):incoming;
            double tangentialSpeed=Math.min(9.0D,norm(velocity[0],velocity[1],velocity[2])*.45D);
            double[] outgoingTarget=new double[3];
            for(int k=0;k<3;k++)outgoingTarget[k]=normal[k]*outward
                    +tangent[k]/Math.max(1.0E-9D,tangentLength)*tangentialSpeed;
            double axial=0;
            for(int k=0;k<3;k++)axial+=outgoingTarget[k]*pull[k];
            double[] bend=new double[3];
            // bend is the part of the launch velocity perpendicular to the rope's pull direction.
            // It is what the travelling wave turns into away from the impact.
            for(int k=0;k<3;k++)bend[k]=outgoingTarget[k]-pull[k]*axial;
            double bendLength=norm(bend[0],bend[1],bend[2]);
            if(bendLength<.1D*norm(outgoingTarget[0],outgoingTarget[1],outgoingTarget[2])){
                // For a nearly axial launch the projected bend can vanish; bend
                // against the incoming velocity instead, then fall back to fixed axes.
                double along=0;
                for(int k=0;k<3;k++)along+=velocity[k]*pull[k];
                for(int k=0;k<3;k++)bend[k]=-velocity[k]+pull[k]*along;
                bendLength=norm(bend[0],bend[1],bend[2]);
            }
            if(bendLength<1.0E-6D){
                // Falls back to the component of straight down perpendicular to pull, then to the
                // component of +x.
                for(int k=0;k<3;k++)bend[k]=(k==1?-1:0)+pull[k]*pull[1];
                bendLength=norm(bend[0],bend[1],bend[2]);
            }
            if(bendLength<1.0E-6D){
                for(int k=0;k<3;k++)bend[k]=(k==0?1:0)-pull[k]*pull[0];
                bendLength=norm(bend[0],bend[1],bend[2]);
            }
            double magnitude=norm(outgoingTarget[0],outgoingTarget[1],outgoingTarget[2]);
            for(int k=0;k<3;k++)bend[k]=bend[k]/Math.max(1.0E-9D,bendLength)*magnitude*.55D;
            // The 0.65 s cooldown stops a second wave from replacing this one straight away.
            RecoilWave wave=recoilWave=new RecoilWave(prefix[i],outgoingTarget,bend,magnitude,n);
            recoilCooldown=.65D;
            double total=prefix[count];
            // Nodes within 12% of the rope length from the impact get a full seed, which fades to
            // zero at 24%. The taper zeroes the first 8% near the handle and reaches 1 at 26%.
            // Example: a node 10% from a tip impact gets weight (1-e^-3)*1 ≈ 0.95.
            for(int j=1;j<n;j++){
                double distance=Math.abs(prefix[j]-wave.origin)/total;
                double seed=smooth((.24D-distance)/.12D);
                if(seed<=0)continue;
                wave.dose[j]=seed;
                double taper=smooth((prefix[j]/total-.08D)/.18D);
                double weight=(1-Math.exp(-3*seed))*taper;
                impactHold[j]=Math.max(impactHold[j],.55D);
                impactYield[j]=Math.max(impactYield[j],taper);
                reboundWeight[j]=weight;reboundSpeed[j]=magnitude*weight;
                for(int k=0;k<3;k++)rebound[j*3+k]=outgoingTarget[k];
            }
        }
        if(speed>.06&&!hits.containsKey(b.id))hits.put(b.id,new Contact(b.id,b.group,point(p,i),normal.clone(),speed,i));
    }
    private void advanceRecoilWave(double dt){
        // The front reaches a node after distance*0.28 s, where distance is its arc fraction from
        // the origin. The node's cumulative dose then rises to 1 over the next 0.08 s, and each
        // substep applies only the rise since the last one.
        RecoilWave wave=recoilWave;if(wave==null)return;
        double total=prefix[count];
        double travel=.28D;
        double width=.08D;
        wave.age+=dt;
        for(int j=1;j<n;j++){
            double distance=Math.abs(prefix[j]-wave.origin)/total;
            double localAge=wave.age-distance*travel;
            if(localAge<=0)continue;
            double taper=smooth((prefix[j]/total-.08D)/.18D);
            double cumulative=smooth(localAge/width);
            if(localAge<=width){
                impactHold[j]=Math.max(impactHold[j],.26D);
                // Near the wave front, let the node yield to the drive.
                impactYield[j]=Math.max(impactYield[j],taper*smooth(localAge/(width/3.0D)));
            }
            double dose=Math.max(0,cumulative-wave.dose[j]);
            wave.dose[j]=Math.max(wave.dose[j],cumulative);
            if(dose<=0||taper<=0)continue;
            // Attenuation is e^(-2*distance), about 0.37 halfway along the rope. The direction
            // blends from outgoing near the origin to bend from 12% to 38% of the rope away.
            double attenuation=Math.exp(-2.0D*distance);
            double bendMix=smooth((distance-.12D)/.26D);
            double weight=(1-Math.exp(-3*dose))*taper;
            reboundWeight[j]=weight;
            reboundSpeed[j]=wave.magnitude*weight*attenuation;
            for(int k=0;k<3;k++)rebound[j*3+k]=(wave.outgoing[k]*(1-bendMix)
                    +wave.bend[k]*bendMix)*attenuation;
        }
        if(wave.age>travel+width+dt)recoilWave=null;
    }
    private void particleCollision(int i, boolean ccd) {
        int off=i*3; double radius=nodeRadii[i];
        // Ground contact is a plain clamp 1e-7 above the surface. Its reported speed is the node's
        // downward velocity, and the ground uses a placeholder box of which hit() reads only the
        // id and group.
        if(p[off+1]<groundHeight+radius){double speed=Math.max(0,-v[off+1]);p[off+1]=groundHeight+radius+1e-7;hit(i,new Box("ground","ground",0,null,null,null,null,null,null,null,null),new double[]{0,1,0},speed);}
        double[] a=point(old,i,collisionA),d=point(p,i,collisionD),incoming=point(approachVelocity,i,collisionV);
        int candidates=collisionCandidates(a,d,radius,0);
        for(int candidate=0;candidate<candidates;candidate++){
            int colliderIndex=collisionCandidates[candidate];
            Box b=colliders.get(colliderIndex);if(i<b.skip||!(ccd?nearMotion(b,a,d,radius):near(b,d,d,radius)))continue;
            // The start point is taken in the box's previous pose and the end point in its current
            // pose, so a moving box is swept against a moving node.
            double[] x=local(b,d,collisionX),half=expanded(b.h,radius,collisionHalf),aLocal=local(b.old==null?b:b.old,a,collisionOld);double[] normal=null;
            Slab contact=ccd?slab(aLocal,x,half):null;
            // A node found inside the box is pushed out, preferring the face it entered through
            // when it started outside.
            if(inside(x,half)){double[] preferred=contact!=null&&!inside(aLocal,half)&&contact.axis>=0?normal(b,contact.axis,contact.sign):null;
                Separation separation=separation(b,d,d,radius,i,preferred);normal=separation.normal;for(int k=0;k<3;k++)p[off+k]+=normal[k]*separation.depth;}
            else if(ccd&&!inside(aLocal,half)&&contact!=null&&contact.axis>=0&&contact.time<1){
                normal=normal(b,contact.axis,contact.sign);double depth=half[contact.axis]-contact.sign*x[contact.axis]+4e-7;
                for(int k=0;k<3;k++)p[off+k]+=normal[k]*depth;double[] projected=point(p,i);
                Separation extra=separation(b,projected,projected,radius,i,normal);normal=extra.normal;for(int k=0;k<3;k++)p[off+k]+=normal[k]*extra.depth;}
            // Closing speed is the box center's velocity over the substep minus the incoming
            // velocity, projected on the normal. Separating motion counts as 0.
            if(normal!=null){Box o=b.old==null?b:b.old;double speed=0;for(int k=0;k<3;k++)speed+=((b.c[k]-o.c[k])/h-incoming[k])*normal[k];
                hit(i,b,normal,Math.max(0,speed),incoming);for(int k=0;k<3;k++)d[k]=p[off+k];
                // After a response the search restarts just past this collider with the corrected
                // position. Each collider is thus handled at most once per call, in index order,
                // and candidate=-1 turns into 0 after the increment.
                candidates=collisionCandidates(a,d,radius,colliderIndex+1);candidate=-1;}
        }
    }
    private void segmentCollision(int i) {
        int ao=i*3,bo=ao+3; double radius=radii[i];
        double[] a=point(p,i,collisionA),d=point(p,i+1,collisionD);
        int candidates=collisionCandidates(a,d,radius,0);
        for(int candidate=0;candidate<candidates;candidate++){
            int colliderIndex=collisionCandidates[candidate];
            Box b=colliders.get(colliderIndex);if(i<b.skip||!near(b,a,d,radius))continue;
            double[] la=local(b,a,collisionOld),lb=local(b,d,collisionX),h=expanded(b.h,radius,collisionHalf),normal=null;double depth;
            // Uses current positions only, with no sweep. The shallowest face is chosen from the
            // endpoint extremes. A negative depth means the whole segment lies beyond that face,
            // so it is skipped.
            Slab contact=slab(la,lb,h);if(contact==null)continue;int axis=0;double sign=1;depth=Double.POSITIVE_INFINITY;
            for(int k=0;k<3;k++){double positive=h[k]-Math.min(la[k],lb[k]),negative=h[k]+Math.max(la[k],lb[k]);if(positive<depth){depth=positive;axis=k;sign=1;}if(negative<depth){depth=negative;axis=k;sign=-1;}}
            if(depth<0)continue;normal=normal(b,axis,sign);
            // Segment 0 starts at the pinned handle, so only node 1 moves. It moves along the
            // first axis on which the handle lies outside the box, to that face. A handle inside
            // on every axis gets no response.
            if(i==0){boolean fixed=false;for(int k=0;k<3;k++)if(Math.abs(la[k])>=h[k]){axis=k;sign=la[k]>=0?1:-1;depth=h[k]-sign*lb[k];fixed=true;break;}if(!fixed)continue;normal=normal(b,axis,sign);
                for(int k=0;k<3;k++)p[bo+k]+=normal[k]*(Math.max(0,depth)+1e-7);hit(i+1,b,normal,0);}
            else{Separation separation=separation(b,a,d,radius,i,null);normal=separation.normal;for(int k=0;k<3;k++){p[ao+k]+=normal[k]*separation.depth;p[bo+k]+=normal[k]*separation.depth;}hit(i,b,normal,0);hit(i+1,b,normal,0);}
            for(int k=0;k<3;k++){a[k]=p[ao+k];d[k]=p[bo+k];}
            candidates=collisionCandidates(a,d,radius,colliderIndex+1);candidate=-1;
        }
    }
    private void span(int i,int j){
        // Long-range limit: nodes i and j may be no farther apart than the rest arc length between
        // them. Only stretching is corrected.
        int a = i*3, b = j*3;
        double dx = p[b]-p[a], dy = p[b+1]-p[a+1], dz = p[b+2]-p[a+2];
        double length = norm(dx,dy,dz), limit = prefix[j]-prefix[i];
        if(length <= limit) return;
        distanceCorrection(i,j,dx,dy,dz,length,length-limit);
    }
    private void distanceCorrection(int i,int j,double dx,double dy,double dz,
                                    double length,double error){
        int a = i*3, b = j*3;
        // With no contact at either end this is the usual inverse-mass-weighted projection. A
        // pinned node has w=0 and never moves.
        if(normals[a]==0&&normals[a+1]==0&&normals[a+2]==0
                &&normals[b]==0&&normals[b+1]==0&&normals[b+2]==0){
            double w0=invMass[i],w1=invMass[j],f=error/length/(w0+w1);
            p[a]+=dx*f*w0;p[a+1]+=dy*f*w0;p[a+2]+=dz*f*w0;
            p[b]-=dx*f*w1;p[b+1]-=dy*f*w1;p[b+2]-=dz*f*w1;return;
        }

        double sign=error>=0?1:-1,w0=invMass[i],w1=invMass[j];
        double[] g0=correctionG0,g1=correctionG1;
        g0[0]=dx/length*sign;g0[1]=dy/length*sign;g0[2]=dz/length*sign;
        for(int k=0;k<3;k++)g1[k]=-g0[k];
        // A resting normal is a one-sided contact: an endpoint may lift away
        // from a surface but must not be pushed into it. Remove only the
        // inward component of each endpoint gradient.
        for(int endpoint=0;endpoint<2;endpoint++){
            int offset=endpoint==0?a:b;double[] g=endpoint==0?g0:g1;
            double nl=norm(normals[offset],normals[offset+1],normals[offset+2]);
            if(!(nl>1e-12))continue;
            double[] normal=correctionNormal;for(int k=0;k<3;k++)normal[k]=normals[offset+k]/nl;
            double inward=Math.min(0,g[0]*normal[0]+g[1]*normal[1]+g[2]*normal[2]);
            for(int k=0;k<3;k++)g[k]-=inward*normal[k];
        }
        double weight=w0*(g0[0]*g0[0]+g0[1]*g0[1]+g0[2]*g0[2])
                +w1*(g1[0]*g1[0]+g1[1]*g1[1]+g1[2]*g1[2]);
        if(weight<1.0E-10D)return;
        // The denominator is floored at a quarter of the mass sum, so removing most of a gradient
        // cannot blow up the step.
        double f=Math.abs(error)/Math.max(weight,.25D*(w0+w1));
        for(int k=0;k<3;k++){p[a+k]+=g0[k]*f*w0;p[b+k]+=g1[k]*f*w1;}
    }
    private void length(int i){
        int a=i*3,b=a+3;double dx=p[b]-p[a],dy=p[b+1]-p[a+1],dz=p[b+2]-p[a+2];
        // Enforces the exact rest length in both directions. Segments shorter than 1e-12 are
        // skipped to avoid division by zero.
        double len=norm(dx,dy,dz);if(len<1e-12)return;
        distanceCorrection(i,i+1,dx,dy,dz,len,len-lengths[i]);
    }
    private void substep(double[] base,double[][] desired,double[][] guideVelocity,
                         double drive,double takeup,double settling){
        // Saving old first is required: collision sweeps from old, and final velocities are
        // measured from it.
        double dt=h;System.arraycopy(p,0,old,0,p.length);Arrays.fill(normals,0);
        Arrays.fill(reboundSpeed,0);Arrays.fill(reboundWeight,0);
        recoilCooldown=Math.max(0,recoilCooldown-dt);
        // The impact hold decays by dt, and the yield is cleared once the hold runs out.
        for(int i=1;i<n;i++){impactHold[i]=Math.max(0,impactHold[i]-dt);
            if(impactHold[i]<=0)impactYield[i]=0;}
        advanceRecoilWave(dt);
        // While settling, blend each velocity toward the average of its neighbours.
        double viscosity=1-Math.exp(-24*settling*dt);
        if(viscosity>0){System.arraycopy(v,0,dampedVelocity,0,v.length);
            for(int i=1;i<n;i++)for(int k=0;k<3;k++){
                double neighbor=(v[(i-1)*3+k]+v[Math.min(n-1,i+1)*3+k])*.5D;
                dampedVelocity[i*3+k]+=(neighbor-v[i*3+k])*viscosity;}
            System.arraycopy(dampedVelocity,0,v,0,v.length);}
        for(int i=1;i<n;i++){int a=i*3;double s=(double)i/count;double speed=norm(v[a],v[a+1],v[a+2]);
            // With settling 0 at rest, drag is e^(-1.6/240) ≈ 0.9934 per substep, and it grows
            // stronger with speed.
            double drag=Math.exp(-(1.6D+3.2D*settling+.025D*speed)*dt);
            // Nodes held after an impact temporarily yield to the drive.
            double yield=1-.995D*impactYield[i]*smooth(impactHold[i]/.18D);
            double localDrive=drive*yield;
            // At full drive the position pull is 1-e^(-1/3) ≈ 0.28 and the velocity blend toward
            // the guide velocity is about 0.088 per substep.
            double posWeight=1-Math.exp(-80*localDrive*dt),velocityWeight=1-Math.exp(-22*localDrive*dt);
            for(int k=0;k<3;k++)v[a+k]=v[a+k]*drag*(1-velocityWeight)+guideVelocity[i][k]*velocityWeight;
            // Gravity is reduced as drive rises, to 8% of full at drive 1.
            v[a+1]+=gravity*dt*(1-.92D*localDrive);
            double[] prediction=predictionScratch,correction=correctionScratch;for(int k=0;k<3;k++)prediction[k]=p[a+k]+v[a+k]*dt;
            // The pull toward the desired pose is capped per substep. The cap grows from 5*dt at
            // the handle to 45*dt at the tip, scaled by drive.
            for(int k=0;k<3;k++)correction[k]=(desired[i][k]-prediction[k])*posWeight;double maximum=(5+40*s)*dt*localDrive;
            double magnitude=norm(correction[0],correction[1],correction[2]);
            if(magnitude>maximum&&magnitude>0){double f=maximum/magnitude;for(int k=0;k<3;k++)correction[k]*=f;}
            // The guide correction is saved so it can be subtracted when velocity is rebuilt.
            // Being pulled toward the pose therefore does not become momentum.
            for(int k=0;k<3;k++){p[a+k]=prediction[k]+correction[k];guideCorrection[a+k]=correction[k];}}
        System.arraycopy(base,0,p,0,3);
        // This must be measured before any collision moves the nodes, so impacts see the true
        // incoming motion.
        for(int i=0;i<p.length;i++)approachVelocity[i]=(p[i]-old[i])/dt;
        for(int i=1;i<n;i++)particleCollision(i,true);
        // At least iterations passes run. From the last required pass, every sixth pass stops
        // early once every segment is within 5% of rest length. For 24 minimum iterations the
        // checks happen at iteration indices 23, 29, 35 and so on.
        for(int iteration=0;iteration<iterationLimit;iteration++){
            usedIterations=Math.max(usedIterations,iteration+1);System.arraycopy(base,0,p,0,3);
            for(int span=64;span>=2;span/=2)for(int i=0;i+span<=count;i+=Math.max(1,span/2))span(i,i+span);
            // The sweep direction alternates between passes so neither end is favoured.
            if(iteration%2!=0)for(int i=count-1;i>=0;i--)length(i);else for(int i=0;i<count;i++)length(i);
            // Smooth the nodes near the handle toward their neighbours, less under drive.
            for(int i=1;i<Math.min(handleSamples,count);i++){int a=i*3;double amount=.04D*(1-i/handleSamples)*(1-.6D*drive);
                for(int k=0;k<3;k++)p[a+k]+=((p[a-3+k]+p[a+3+k])*.5-p[a+k])*amount;}
            // Collisions run on every third pass and on the last required pass, which keeps cost
            // down while stopping constraints from pushing nodes deep into boxes.
            if(iteration%3==2||iteration==iterations-1){for(int i=1;i<n;i++)particleCollision(i,true);for(int i=0;i<count;i++)segmentCollision(i);}
            if(iteration>=iterations-1&&(iteration+1-iterations)%6==0){double error=0;for(int i=0;i<count;i++){int a=i*3,b=a+3;error=Math.max(error,Math.abs(norm(p[b]-p[a],p[b+1]-p[a+1],p[b+2]-p[a+2])/lengths[i]-1));}if(error<=.05)break;}
        }
        // Three extra collision passes run after all constraint passes, so the step ends on
        // collision handling rather than on a constraint pass.
        for(int pass=0;pass<3;pass++){for(int i=1;i<n;i++)particleCollision(i,true);for(int i=0;i<count;i++)segmentCollision(i);}
        for(int i=1;i<n;i++){int a=i*3;for(int k=0;k<3;k++)v[a+k]=(p[a+k]-old[a+k]-guideCorrection[a+k])/h;double nx=normals[a],ny=normals[a+1],nz=normals[a+2],nl=norm(nx,ny,nz);
            if(nl>0){double[] normal=correctionNormal;normal[0]=nx/nl;normal[1]=ny/nl;normal[2]=nz/nl;double vn=v[a]*normal[0]+v[a+1]*normal[1]+v[a+2]*normal[2];
                // Inward velocity along the summed contact normal is removed, then the node is
                // damped by e^(-7dt) ≈ 0.971 per substep.
                for(int k=0;k<3;k++)v[a+k]=(v[a+k]-Math.min(0,vn)*normal[k])*Math.exp(-7*dt);
                // While settling, apply friction on upward-facing contacts.
                if(settling>0&&ny/nl>.65D){double normalSpeed=v[a]*normal[0]+v[a+1]*normal[1]+v[a+2]*normal[2];
                    double tx=v[a]-normalSpeed*normal[0],ty=v[a+1]-normalSpeed*normal[1],tz=v[a+2]-normalSpeed*normal[2];
                    double tangential=norm(tx,ty,tz),friction=Math.max(0,1-24*settling*dt/Math.max(1E-12D,tangential));
                    v[a]=normalSpeed*normal[0]+tx*friction;v[a+1]=normalSpeed*normal[1]+ty*friction;
                    v[a+2]=normalSpeed*normal[2]+tz*friction;}}
            if(reboundSpeed[i]>.0){double w=reboundWeight[i];
                for(int k=0;k<3;k++)v[a+k]=v[a+k]*(1-w)+rebound[a+k]*w;}
            // Speed is capped at 100. Node 0's velocity is then taken from the handle's motion
            // over the substep.
            double speed=norm(v[a],v[a+1],v[a+2]);if(speed>100)for(int k=0;k<3;k++)v[a+k]*=100/speed;}
        for(int k=0;k<3;k++)v[k]=(p[k]-old[k])/dt;steps++;time+=dt;
    }
    private double[][] array(double[] a){double[][] result=new double[n][3];for(int i=0;i<n;i++)System.arraycopy(a,i*3,result[i],0,3);return result;}
    /**
     * Recomputes the total length and the maximum relative error from the current positions
     * without stepping.
     */
    public Result snapshot(){if(!initialized)throw new IllegalStateException("Solver is not initialized");double maxError=0,total=0;for(int i=0;i<count;i++){int a=i*3,b=a+3;double length=norm(p[b]-p[a],p[b+1]-p[a+1],p[b+2]-p[a+2]);total+=length;maxError=Math.max(maxError,Math.abs(length/lengths[i]-1));}
        return new Result(array(p),array(v),List.copyOf(hits.values()),new Stats(resetCount,resetReason,steps,0,usedIterations,time,total,maxError,0));}
    public Result step(Input input){
        // The first call resets to the desired pose, and a handle jump of more than 8 between
        // steps resets with reason "teleport".
        double[][] desired=copy(input.desiredPoints);double[] base=input.base.clone();if(!initialized)reset(desired,"initial");
        double jump=norm(base[0]-previousBase[0],base[1]-previousBase[1],base[2]-previousBase[2]);if(jump>8)reset(desired,"teleport");
        double dt=clamp(input.dt,0,.25),drive=clamp(input.drive,0,1),takeup=clamp(input.takeup,0,1);
        // Contacts and the iteration count cover this step only. On the first step, or after a
        // reset, colliders start unswept at their current pose.
        List<Box> currentBoxes=boxes(input.colliders),beforeBoxes=previousBoxes==null?currentBoxes:previousBoxes;hits.clear();usedIterations=0;
        double[][] previous=previousDesired==null?desired:previousDesired;double[] oldBase=previousBase==null?base:previousBase;
        // Guide velocity is the desired motion over the whole frame and stays the same for every
        // substep. It is zero when dt is 0.
        for(int i=0;i<n;i++)for(int k=0;k<3;k++)guideVelocity[i][k]=dt>0?(desired[i][k]-previous[i][k])/dt:0;
        // Example: a leftover of 0.002 plus dt 1/60 gives 0.01867/0.00417 ≈ 4.48, so 4 substeps
        // run and 0.002 carries over. The 1e-12 keeps exact multiples from losing a substep to
        // rounding.
        double pending=accumulator+dt;int substeps=(int)Math.floor((pending+1e-12)/h);
        // alpha is the fraction of the frame reached at the end of substep j. For j=0 above it is
        // (0.00417-0.002)/0.01667 ≈ 0.13.
        for(int j=0;j<substeps;j++){double alpha=dt>0?clamp(((j+1)*h-accumulator)/dt,0,1):1;double[] b=substepBase;
            double[][] d=substepDesired;
            for(int k=0;k<3;k++)b[k]=oldBase[k]+(base[k]-oldBase[k])*alpha;
            for(int i=0;i<n;i++)for(int k=0;k<3;k++)d[i][k]=previous[i][k]+(desired[i][k]-previous[i][k])*alpha;
            // Colliders are reinterpolated and the tree rebuilt every substep because each substep
            // moves the swept bounds.
            colliders=interpolateBoxes(beforeBoxes,currentBoxes,alpha);
            broadphase.rebuild();
            substep(b,d,guideVelocity,drive,takeup,clamp(input.settling,0,1));
            // Copies are kept without their old pose, so the next substep's old link stays one
            // level deep instead of forming a chain.
            simulatedBoxes=new ArrayList<>();
            for(Box box:colliders)simulatedBoxes.add(new Box(box.id,box.group,box.skip,box.c,box.h,box.r,box.e,box.q,
                    null,box.sweepMin,box.sweepMax));}
        accumulator=pending-substeps*h;previousDesired=desired;previousBase=base;previousBoxes=currentBoxes;
        double maxError=0,total=0;for(int i=0;i<count;i++){int a=i*3,b=a+3;double length=norm(p[b]-p[a],p[b+1]-p[a+1],p[b+2]-p[a+2]);total+=length;maxError=Math.max(maxError,Math.abs(length/lengths[i]-1));}
        return new Result(array(p),array(v),List.copyOf(hits.values()),new Stats(resetCount,resetReason,steps,substeps,usedIterations,time,total,maxError,drive));
    }
}
