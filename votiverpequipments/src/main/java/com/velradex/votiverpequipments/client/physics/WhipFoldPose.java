/*
 * Drives the whip chain's fold-out and fold-back from elapsed time. smooth is the easing behind
 * every ramp. deployment and release map seconds to a 0..1 amount, either for the whole whip or
 * per segment. blend uses that amount to turn each segment from a folded pose toward a simulated
 * one, building the chain outward from the root. PoseReturn separately fades a four-value pose to
 * zero after holding stops.
 */
package com.velradex.votiverpequipments.client.physics;

public final class WhipFoldPose {
    /**
     * RELEASE_END minus RELEASE_START is 0.369 seconds, the span that deployment divides by. The
     * gather fade lasts one second, which matches the unscaled smooth(elapsed - GATHER_START).
     */
    public static final double RELEASE_START = 0.082;
    public static final double RELEASE_END = 0.451;
    public static final double GATHER_START = 1.65;
    public static final double GATHER_END = 2.65;

    private WhipFoldPose() {}

    /**
     * Quintic smoothstep on the input clamped to 0..1. The output stays in 0..1 with zero slope at
     * both ends, and smooth(0.5) = 0.125 * (10 - 6) = 0.5.
     */
    public static double smooth(double value) {
        value = Math.max(0, Math.min(1, value));
        return value * value * value * (10 + value * (-15 + 6 * value));
    }

    /**
     * Zero when not holding. At elapsed 2.15 the rise is complete and the fall is smooth(0.5) =
     * 0.5, so the result is 0.5.
     */
    public static double deployment(double elapsed, boolean holding) {
        return holding
                ? smooth((elapsed - RELEASE_START) / 0.369) * (1 - smooth(elapsed - GATHER_START))
                : 0;
    }

    /**
     * Staggers release along the chain: node 0 starts at RELEASE_START, the last node at twice
     * that, and all finish at RELEASE_END. With count 5, node 2 starts at 0.082 + 0.082 * 2 / 4 =
     * 0.123 and eases over 0.328 seconds.
     */
    public static double release(double elapsed, int node, int count) {
        double delay = RELEASE_START;
        double start = RELEASE_START + delay * node / Math.max(1, count - 1);
        return smooth((elapsed - start) / (RELEASE_END - start));
    }

    /**
     * Each link takes its direction from the unmodified positions of both ends, copied before any
     * write. It is then re-anchored at the already corrected parent and scaled to its length.
     * nodes needs lengths.length + 1 points, and nodes[0] is left in place.
     */
    public static void preserveLengths(double[][] nodes, double[] lengths) {
        double[] previous = nodes[0].clone();
        for (int index = 0; index < lengths.length; index++) {
            double[] current = nodes[index + 1].clone();
            double dx = current[0] - previous[0];
            double dy = current[1] - previous[1];
            double dz = current[2] - previous[2];
            double magnitude = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A zero-length link has no direction, so it is pointed straight down.
            if (magnitude < 1.0E-12) {
                dx = 0;
                dy = -1;
                dz = 0;
                magnitude = 1;
            }

            double scale = lengths[index] / magnitude;
            nodes[index + 1][0] = nodes[index][0] + dx * scale;
            nodes[index + 1][1] = nodes[index][1] + dy * scale;
            nodes[index + 1][2] = nodes[index][2] + dz * scale;
            previous = current;
        }
    }

    public static void blend(double[][] folded, double[][] points, double elapsed, double amount, boolean ramp, double[] across, double[][] out) {
        System.arraycopy(folded[0], 0, out[0], 0, 3);
        for (int i = 0; i < out.length - 1; i++) {
            // Staggered per segment when ramp is set, otherwise the fixed amount.
            double factor = ramp ? release(elapsed, i, out.length - 1) : amount;
            double fdx = folded[i + 1][0] - folded[i][0];
            double fdy = folded[i + 1][1] - folded[i][1];
            double fdz = folded[i + 1][2] - folded[i][2];
            double bdx = points[i + 1][0] - points[i][0];
            double bdy = points[i + 1][1] - points[i][1];
            double bdz = points[i + 1][2] - points[i][2];
            double fmag = Math.sqrt(fdx * fdx + fdy * fdy + fdz * fdz);
            double bmag = Math.sqrt(bdx * bdx + bdy * bdy + bdz * bdz);
            if (fmag > 1.0E-12 && bmag > 1.0E-12) {
                fdx /= fmag;
                fdy /= fmag;
                fdz /= fmag;
                bdx /= bmag;
                bdy /= bmag;
                bdz /= bmag;

                double dot = Math.max(-1, Math.min(1, fdx * bdx + fdy * bdy + fdz * bdz));
                double vx;
                double vy;
                double vz;
                if (dot > 0.9995) {
                    vx = fdx + (bdx - fdx) * factor;
                    vy = fdy + (bdy - fdy) * factor;
                    vz = fdz + (bdz - fdz) * factor;
                } else {
                    // r is the part of the target direction perpendicular to the start direction.
                    // Turning by factor times the angle between them gives a spherical
                    // interpolation in their shared plane.
                    double rx = bdx - dot * fdx;
                    double ry = bdy - dot * fdy;
                    double rz = bdz - dot * fdz;
                    double residual = Math.sqrt(rx * rx + ry * ry + rz * rz);
                    if (residual > 1.0E-10) {
                        rx /= residual;
                        ry /= residual;
                        rz /= residual;
                        double angle = Math.atan2(residual, dot);
                        double c = Math.cos(angle * factor);
                        double s = Math.sin(angle * factor);
                        vx = fdx * c + rx * s;
                        vy = fdy * c + ry * s;
                        vz = fdz * c + rz * s;
                    } else {
                        // Opposite directions span no plane, so one is built from across projected
                        // off the start direction. If across is parallel to it, the x or y axis is
                        // used instead, and the segment turns through factor times half a turn.
                        double along = fdx * across[0] + fdy * across[1] + fdz * across[2];
                        double px = across[0] - along * fdx;
                        double py = across[1] - along * fdy;
                        double pz = across[2] - along * fdz;
                        double pmag = Math.sqrt(px * px + py * py + pz * pz);
                        if (pmag < 1.0E-8) {
                            px = Math.abs(fdx) < 0.8 ? 1 : 0;
                            py = Math.abs(fdx) < 0.8 ? 0 : 1;
                            pz = 0;
                            along = px * fdx + py * fdy;
                            px -= along * fdx;
                            py -= along * fdy;
                            pz -= along * fdz;
                            pmag = Math.sqrt(px * px + py * py + pz * pz);
                        }

                        px /= pmag;
                        py /= pmag;
                        pz /= pmag;
                        double angle = Math.PI * factor;
                        double c = Math.cos(angle);
                        double s = Math.sin(angle);
                        vx = fdx * c + px * s + factor * (fdx + bdx);
                        vy = fdy * c + py * s + factor * (fdy + bdy);
                        vz = fdz * c + pz * s + factor * (fdz + bdz);
                    }
                }
                // Pinned so that factor 0 reproduces the folded segment exactly and factor 1
                // reproduces the target.
                if (factor <= 0) {
                    vx = fdx;
                    vy = fdy;
                    vz = fdz;
                }
                if (factor >= 1) {
                    vx = bdx;
                    vy = bdy;
                    vz = bdz;
                }
                // Length is lerped apart from direction: going from 0.2 to 0.3 at factor 0.5 gives
                // 0.25.
                double magnitude = fmag + (bmag - fmag) * factor;
                double scale = magnitude / Math.sqrt(vx * vx + vy * vy + vz * vz);
                out[i + 1][0] = out[i][0] + vx * scale;
                out[i + 1][1] = out[i][1] + vy * scale;
                out[i + 1][2] = out[i][2] + vz * scale;
            } else {
                for (int axis = 0; axis < 3; axis++) {
                    // With a degenerate segment there is no direction to turn, so the raw delta of
                    // whichever pose factor is nearer is copied.
                    double delta = factor < 0.5 ? folded[i + 1][axis] - folded[i][axis] : points[i + 1][axis] - points[i][axis];
                    out[i + 1][axis] = out[i][axis] + delta;
                }
            }
        }
    }

    public static final class PoseReturn {
        private final float[] pose = new float[4];
        private long last;
        private long start;
        private boolean held;

        public void blend(boolean holding, long nanoTime, float[] item) {
            if (holding) {
                System.arraycopy(item, 0, pose, 0, 4);
                start = 0;
            } else {
                if (held) {
                    // Runs only on the first call after holding ends. A gap under 150 ms starts
                    // the fade from the last held time; a longer gap leaves start at 0, which
                    // zeroes item at once.
                    start = nanoTime - last < 150_000_000L ? last : 0;
                }
                // Fades over 700 ms: 350 ms in, smooth(0.5) = 0.5 leaves half the stored pose.
                double blend = start == 0 ? 0 : 1 - smooth((nanoTime - start) / 700_000_000.0);
                for (int slot = 0; slot < 4; slot++) {
                    item[slot] = (float) (pose[slot] * blend);
                }
            }

            held = holding;
            last = nanoTime;
        }
    }
}
