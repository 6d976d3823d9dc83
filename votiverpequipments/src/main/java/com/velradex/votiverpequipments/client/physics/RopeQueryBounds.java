/*
 * Checks rope geometry and point chains for finite values. It also builds a padded axis-aligned
 * box covering the current chain, the desired chain and a cube of half-side reach around the first
 * desired point. inspect reports the first failed check as a rejection string, or null when the
 * box fits the side and volume limits. All methods are static and hold no state.
 */
package com.velradex.votiverpequipments.client.physics;

/** Pure swept-volume guard validated before any world collision query. */
public final class RopeQueryBounds {
    public static final double MAX_SIDE = 32.0;
    public static final double MAX_VOLUME = 4096.0;
    public static final double PADDING = 0.2;
    public static final int MAX_COLLIDERS = 8192;

    public record Bounds(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        public double[] array() {
            return new double[]{minX, minY, minZ, maxX, maxY, maxZ};
        }
    }

    /**
     * bounds is null for invalid-reach, invalid-points and invalid-area, and is present for
     * side-limit and volume-limit rejections.
     */
    public record Decision(Bounds bounds, String rejection) {
        public boolean accepted() {
            return this.rejection == null;
        }
    }

    private RopeQueryBounds() {
    }

    /** 96 finite positive lengths and radii plus a finite positive tip radius. */
    public static boolean finiteGeometry(double[] lengths, double[] radii, double tipRadius) {
        // Radii must be strictly positive here, not merely nonnegative.
        if (lengths == null || radii == null || lengths.length != 96 || radii.length != 96 || !Double.isFinite(tipRadius) || tipRadius <= 0) return false;
        for (int i = 0; i < lengths.length; i++)
            if (!Double.isFinite(lengths[i]) || lengths[i] <= 0 || !Double.isFinite(radii[i]) || radii[i] <= 0) return false;
        return true;
    }

    /** Non-empty chain of finite three-component points. */
    public static boolean finitePoints(double[][] chain) {
        if (chain == null || chain.length == 0) return false;
        for (double[] point : chain) {
            if (point == null || point.length != 3) return false;
            for (double coordinate : point) if (!Double.isFinite(coordinate)) return false;
        }
        return true;
    }

    /** Padded box containing the current and desired chains and the reach around the first desired point. */
    public static Decision inspect(double[][] desired, double[][] current, double reach) {
        if (!Double.isFinite(reach) || reach <= 0) return new Decision(null, "invalid-reach");
        if (!finitePoints(desired) || !finitePoints(current)) return new Decision(null, "invalid-points");
        // Cloned so that widening the box does not move desired[0].
        double[] minimum = desired[0].clone(), maximum = desired[0].clone();
        for (int i = 0; i < 3; i++) { minimum[i] -= reach; maximum[i] += reach; }
        for (double[][] chain : new double[][][]{desired, current}) for (double[] point : chain) for (int i = 0; i < 3; i++) {
            minimum[i] = Math.min(minimum[i], point[i]); maximum[i] = Math.max(maximum[i], point[i]);
        }
        // Adds 0.2 on each face, so every side grows by 0.4.
        for (int i = 0; i < 3; i++) { minimum[i] -= PADDING; maximum[i] += PADDING; }
        Bounds bounds = new Bounds(minimum[0], minimum[1], minimum[2], maximum[0], maximum[1], maximum[2]);
        double volume = 1.0;
        for (int i = 0; i < 3; i++) {
            double side = maximum[i] - minimum[i];
            // With a positive reach every side is at least 2 × reach + 0.4, so this mainly catches
            // coordinates that overflow to infinity.
            if (!Double.isFinite(minimum[i]) || !Double.isFinite(maximum[i]) || !Double.isFinite(side) || side <= 0)
                return new Decision(null, "invalid-area");
            if (side > MAX_SIDE) return new Decision(bounds, "side-limit");
            volume *= side;
        }
        // Sides within 32 can still fail here: 32 × 32 × 4 = 4096 passes, but 32 × 32 × 4.1 does
        // not.
        if (!Double.isFinite(volume) || volume > MAX_VOLUME) return new Decision(bounds, "volume-limit");
        return new Decision(bounds, null);
    }
}
