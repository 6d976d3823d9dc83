/*
 * Builds a starting pose for the whip chain hanging from the grip. Links head horizontally away
 * from the owner and curve toward straight down, never dropping below the highest qualifying block
 * top under the grip. The result holds lengths.length + 1 points, the first a copy of grip.
 */
package com.velradex.votiverpequipments.client.physics;

import java.util.Arrays;
import java.util.List;

public final class WhipInitialShape {
    private WhipInitialShape() {}

    public static double[][] create(double[] grip, double[] lengths, double[] owner, double[] fallback, double clearance, List<WorldWhipSolver.Collider> colliders) {
        double dx = grip[0] - owner[0];
        double dz = grip[2] - owner[2];
        double horizontal = Math.hypot(dx, dz);
        // When the grip is directly over the owner, the direction falls back to fallback's
        // horizontal part, then to +z.
        if (horizontal < 1.0E-8) {
            dx = fallback[0];
            dz = fallback[2];
            horizontal = Math.hypot(dx, dz);
        }

        if (horizontal < 1.0E-8) {
            dx = 0;
            dz = 1;
            horizontal = 1;
        }

        dx /= horizontal;
        dz /= horizontal;
        double floor = Double.NEGATIVE_INFINITY;
        for (var collider : colliders) {
            if (!"block".equals(collider.group())) {
                continue;
            }

            double[] center = collider.center();
            double[] half = collider.half();
            double top = center[1] + half[1];
            // Only block colliders whose x and z range holds the grip, and whose top plus
            // clearance is at or below it, raise the floor.
            if (top + clearance > grip[1]
                    || grip[0] < center[0] - half[0] || grip[0] > center[0] + half[0]
                    || grip[2] < center[2] - half[2] || grip[2] > center[2] + half[2]) {
                continue;
            }

            floor = Math.max(floor, top + clearance);
        }

        double length = Arrays.stream(lengths).sum();
        double distance = 0;
        double[][] pose = new double[lengths.length + 1][3];
        pose[0] = grip.clone();
        for (int index = 0; index < lengths.length; index++) {
            double linkLength = lengths[index];
            double centre = distance + linkLength * 0.5;
            double exponential = Math.exp(-centre / Math.max(0.2 * length, 1.0E-6));
            // Near the grip the exponential is about 1, giving a drop of about 1/sqrt(2) of the
            // link, and it decays along the chain. For total length 2 and a first link of 0.2:
            // exp(-0.25) ≈ 0.779, drop ≈ 0.158, horizontal ≈ 0.123.
            double drop = linkLength / Math.sqrt(1 + exponential * exponential);
            // Clamping the drop moves the remainder into the horizontal part, so the link keeps
            // its length even when resting on the floor.
            drop = Math.max(0, Math.min(drop, pose[index][1] - floor));
            double horizontalLength = Math.sqrt(Math.max(0, linkLength * linkLength - drop * drop));
            pose[index + 1] = new double[] {
                    pose[index][0] + dx * horizontalLength,
                    pose[index][1] - drop,
                    pose[index][2] + dz * horizontalLength
            };
            distance += linkLength;
        }

        return pose;
    }
}
