// Stand-in for Minecraft's MathHelper (not the game's code): the plain math the mods call.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** clamp */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** wrapDegrees: the same angle in [-180, 180). */
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360f;
        if (wrapped >= 180f)
            wrapped -= 360f;
        if (wrapped < -180f)
            wrapped += 360f;
        return wrapped;
    }

    /** lerp: {@code start} at delta 0, {@code end} at delta 1. */
    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** lerpAngleDegrees: like lerp, the short way round. */
    public static float method_17821(float delta, float start, float end) {
        return start + delta * method_15393(end - start);
    }
}
