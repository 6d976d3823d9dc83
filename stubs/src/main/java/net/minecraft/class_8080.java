// Stand-in for Minecraft's LimbAnimator (not the game's code): how fast the legs swing (0..1,
// eased toward the walking speed each tick) and how far they have swung.
package net.minecraft;

public class class_8080 {
    private float prevSpeed;
    private float speed;
    private float pos;

    /** Stand-in name: one tick, easing the speed toward {@code target} by {@code multiplier}. */
    public void update(float target, float multiplier) {
        prevSpeed = speed;
        speed += (target - speed) * multiplier;
        pos += speed;
    }

    /** getSpeed, between the previous tick and now. */
    public float method_48570(float tickDelta) {
        return class_3532.method_16439(tickDelta, prevSpeed, speed);
    }

    /** getPos, between the previous tick and now. */
    public float method_48572(float tickDelta) {
        return pos - speed * (1f - tickDelta);
    }
}
