/*
 * Coarsens a 96-link rope to 48 or 24 links by merging runs of 2 or 4 fine links, and expands
 * simulated coarse points back to 97 fine points. The constructor precomputes merged lengths, the
 * widest fine radius per merged link and each fine point's arc-length fraction within its merged
 * link; renderPoints and downgradeError interpolate with those fractions. guidePoints and
 * renderPoints return the input at full resolution, otherwise internal arrays that the next call
 * overwrites.
 */
package com.velradex.votiverpequipments.client.physics;

/** Selects nested 96/48/24 chains and maps reduced chains back to 97 render points. */
public final class RopeLod {
    public static final int FULL = 96, MEDIUM = 48, FAR = 24;
    public static final double MAX_DOWNGRADE_ERROR = 0.025;
    private final int links, stride; private final double[] lengths, radii, weights;
    private final double[][] guide, rendered;

    public RopeLod(int links, double[] fineLengths, double[] fineRadii) {
        if ((links != FULL && links != MEDIUM && links != FAR) || fineLengths.length != 96 || fineRadii.length != 96) throw new IllegalArgumentException("Expected the 96-link rig and a 96/48/24 resolution");
        // stride is the number of fine links per coarse link: 1, 2 or 4.
        this.links = links; stride = 96 / links; lengths = new double[links]; radii = new double[links];
        weights = new double[97]; double[] prefix = new double[97];
        for (int i = 0; i < 96; i++) {
            if (!Double.isFinite(fineLengths[i]) || fineLengths[i] <= 0 || !Double.isFinite(fineRadii[i]) || fineRadii[i] < 0) throw new IllegalArgumentException("Finite positive lengths and nonnegative radii required");
            prefix[i + 1] = prefix[i] + fineLengths[i];
        }
        for (int j = 0; j < links; j++) {
            // E.g. with stride 2 and j 3, fine links 6 and 7 merge into a length of prefix[8] -
            // prefix[6].
            int start = j * stride, end = start + stride; lengths[j] = links == FULL ? fineLengths[j] : prefix[end] - prefix[start];
            // weights[i] is the share of the merged length that lies before fine point i; with
            // fine lengths 0.1 and 0.3 the weights are 0 and 0.25. Point 96 keeps weight 0, since
            // it is always a coarse node.
            for (int i = start; i < end; i++) { radii[j] = Math.max(radii[j], fineRadii[i]); weights[i] = (prefix[i] - prefix[start]) / lengths[j]; }
        }
        guide = links == FULL ? null : new double[links + 1][3]; rendered = links == FULL ? null : new double[97][3];
    }
    public int links() { return links; }
    /**
     * Iteration budgets scale with the link count: 24 to 72 at 96 links, 12 to 36 at 48, and 6 to
     * 18 at 24.
     */
    public int minimumIterations() { return links / 4; }
    public int maximumIterations() { return links * 3 / 4; }
    public double[] lengths() { return lengths; }
    public double[] radii() { return radii; }

    /** Priority ropes stay at 96; normal ropes drop to 48 beyond 6 blocks and return to 96 below 5. */
    public static int select(int previous, boolean priority, double distance) {
        if (priority || !Double.isFinite(distance) || distance < 5) return FULL;
        // Hysteresis: from 48 or 24 the rope stays at 48 until it is closer than 5, while from 96
        // it drops only beyond 6. At 5.5 a rope keeps 96 or 48, and 24 becomes 48.
        return previous == MEDIUM || previous == FAR ? MEDIUM : distance > 6 ? MEDIUM : FULL;
    }

    /**
     * Maps a fine index to its coarse link, rounding down and clamping negatives to 0; with stride
     * 4, index 10 gives 2.
     */
    public int skipStart(int original) { return Math.max(0, original) / stride; }
    public double[][] guidePoints(double[][] fine) {
        requireSize(fine, 97); if (links == FULL) return fine;
        for (int i = 0; i <= links; i++) System.arraycopy(fine[i * stride], 0, guide[i], 0, 3);
        return guide;
    }

    /** Interpolates the reduced chain back to 97 points using the fine arc-length weights. */
    public double[][] renderPoints(double[][] physical) {
        requireSize(physical, links + 1); if (links == FULL) return physical;
        for (int i = 0; i <= 96; i++) {
            int j = i / stride;
            // 96 is a multiple of stride, so j + 1 never runs past the end of physical.
            if (i % stride == 0) System.arraycopy(physical[j], 0, rendered[i], 0, 3);
            else for (int k = 0; k < 3; k++) rendered[i][k] = physical[j][k] + weights[i] * (physical[j + 1][k] - physical[j][k]);
        }
        return rendered;
    }

    /** Worst deviation of any fine point from its interpolated position on the coarse segment. */
    public double downgradeError(double[][] fine) {
        requireSize(fine, 97); double maximumSquared = 0;
        for (int i = 1; i < 96; i++) {
            // Points that sit on coarse nodes have zero error and are skipped; at 96 links every
            // point is a node, so the result is 0.
            int start = i / stride * stride; if (i == start) continue; double errorSquared = 0;
            for (int k = 0; k < 3; k++) {
                double projected = fine[start][k] + weights[i] * (fine[start + stride][k] - fine[start][k]);
                double delta = fine[i][k] - projected; errorSquared += delta * delta;
            }
            maximumSquared = Math.max(maximumSquared, errorSquared);
        }
        return Math.sqrt(maximumSquared);
    }
    private static void requireSize(double[][] points, int size) { if (points.length != size) throw new IllegalArgumentException("Unexpected rope point count"); }
}
