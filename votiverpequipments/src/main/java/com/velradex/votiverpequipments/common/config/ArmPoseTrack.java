/*
 * Holds an immutable, checked list of arm pose keyframes and samples it by time with linear
 * interpolation. The constructor enforces the ordering and range rules that sample() relies on.
 */
package com.velradex.votiverpequipments.common.config;

import java.util.List;

public final class ArmPoseTrack {
    public record Keyframe(double time, double pitch, double yaw, double roll, double bodyYaw) {}
    private final List<Keyframe> keys;
    public ArmPoseTrack(List<Keyframe> keys) {
        if (keys == null || keys.isEmpty()) throw new IllegalArgumentException("Arm pose track must have at least one keyframe");
        // List.copyOf makes an unmodifiable copy and throws on null elements, so later changes to
        // the caller's list do not reach this track.
        this.keys = List.copyOf(keys);
        // Starting below zero lets the first key at time 0 pass the strictly-increasing check.
        double previous = -1;
        for (Keyframe key : this.keys) {
            if (!Double.isFinite(key.time())
                    || !Double.isFinite(key.pitch())
                    || !Double.isFinite(key.yaw())
                    || !Double.isFinite(key.roll())
                    || !Double.isFinite(key.bodyYaw())
                    || key.time() < 0
                    || key.time() <= previous) {
                throw new IllegalArgumentException("Arm pose keys need finite values and strictly increasing nonnegative times");
            }
            previous = key.time();
        }
        // Starting at zero makes the clamp for seconds <= 0 in sample() return a real time-0 pose.
        if (this.keys.getFirst().time() != 0) throw new IllegalArgumentException("Arm pose track must start at zero");
    }
    public double lastTime() { return keys.getLast().time(); }
    public List<Keyframe> keyframes() { return keys; }

    public Keyframe sample(double seconds) {
        if (!Double.isFinite(seconds)) throw new IllegalArgumentException("Arm pose sample time must be finite");
        if (seconds <= 0 || keys.size() == 1) return keys.getFirst();
        if (seconds >= lastTime()) return keys.getLast();
        int low = 0;
        int high = keys.size() - 1;
        // Binary search keeps keys[low].time <= seconds < keys[high].time; for times 0, 0.5, 1 and
        // seconds 0.75 it ends with low 1, high 2 and u = 0.5.
        while (high - low > 1) {
            int middle = (low + high) >>> 1;
            if (keys.get(middle).time() <= seconds) low = middle;
            else high = middle;
        }
        Keyframe a = keys.get(low), b = keys.get(high);
        // The divisor is always positive because key times strictly increase.
        double u = (seconds - a.time()) / (b.time() - a.time());
        return new Keyframe(seconds, lerp(a.pitch(), b.pitch(), u), lerp(a.yaw(), b.yaw(), u),
                lerp(a.roll(), b.roll(), u), lerp(a.bodyYaw(), b.bodyYaw(), u));
    }
    private static double lerp(double a, double b, double u) { return a + (b - a) * u; }
}
