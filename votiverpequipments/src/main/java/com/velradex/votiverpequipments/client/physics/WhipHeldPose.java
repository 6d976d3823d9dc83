/*
 * Tracks, per attack state, how far the held whip is deployed through an attack cycle. A new
 * attack that starts mid-cycle continues from the current height instead of restarting at zero.
 * sample keeps one Cycle per owner in a weak map and feeds it the owner's sequence and
 * render-elapsed seconds.
 */
package com.velradex.votiverpequipments.client.physics;

import com.velradex.votiverpequipments.common.items.item.dynamic.HandAttackState;

import java.util.Map;
import java.util.WeakHashMap;

public final class WhipHeldPose {
    public static final double ATTACK_SECONDS = 2.7;
    public static final double IDLE_SECONDS = 5.0;
    public static final double GATHER_START = 7.7;
    public static final double GATHER_END = 8.7;
    private static final Map<HandAttackState, Cycle> OWNERS = new WeakHashMap<HandAttackState, Cycle>();

    private WhipHeldPose() {}

    public static Cycle sample(HandAttackState owner, long nanoTime) {
        Cycle cycle = OWNERS.computeIfAbsent(owner, ignored -> new Cycle());
        cycle.sample(owner.sequence(), owner.renderElapsedSeconds(nanoTime), nanoTime);
        return cycle;
    }

    public static final class Cycle {
        private long sequence = -1;
        private long start;
        private double from;
        private double elapsed;
        private double deployment;
        private boolean idle = true;

        public void sample(long sequence, double seconds, long nanoTime) {
            // A non-positive sequence or unusable time resets the cycle to idle and sets elapsed
            // to GATHER_END, so visible() and released() both report false.
            if (sequence <= 0 || !Double.isFinite(seconds) || seconds > 1.0E6) {
                this.sequence = sequence;
                this.idle = true;
                this.deployment = 0;
                this.from = 0;
                this.elapsed = GATHER_END;
                return;
            }

            if (sequence != this.sequence) {
                // On a new sequence, from is set to the old cycle's value at the moment the new
                // one began. It is computed before from is replaced. For example, a new attack 2
                // seconds into the old cycle gives from = 1.
                long began = nanoTime - (long) (seconds * 1_000_000_000L);
                this.from = this.idle ? 0 : value(Math.max(0, (began - this.start) / 1_000_000_000.0));
                this.sequence = sequence;
                this.start = began;
                this.idle = false;
            }

            this.elapsed = seconds;
            this.deployment = this.idle ? 0 : value(seconds);
        }

        private double value(double seconds) {
            double forward = WhipFoldPose.smooth((seconds - WhipFoldPose.RELEASE_START) / 0.369);
            double height = this.from + (1 - this.from) * forward;
            // Height eases from from to 1 over the release window, then fades over the second
            // after this class's GATHER_START.
            return height * (1 - WhipFoldPose.smooth(seconds - GATHER_START));
        }

        public double deployment() {
            return this.deployment;
        }

        public double initialDeployment() {
            return this.from;
        }

        public boolean released() {
            return !this.idle && this.elapsed < GATHER_START && (this.from > 0 || this.elapsed > WhipFoldPose.RELEASE_START);
        }

        public boolean visible() {
            return !this.idle && this.elapsed < GATHER_END;
        }
    }
}
