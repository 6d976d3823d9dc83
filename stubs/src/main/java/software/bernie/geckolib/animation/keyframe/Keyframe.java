// Stand-in for GeckoLib's Keyframe (not GeckoLib's code): one segment of a channel, length in ticks,
// interpolated linearly from startValue to endValue.
package software.bernie.geckolib.animation.keyframe;

import software.bernie.geckolib.loading.math.MathValue;

public record Keyframe<T extends MathValue>(double length, T startValue, T endValue) {
}
