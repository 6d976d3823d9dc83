// Stand-in for GeckoLib's KeyframeLocation (not GeckoLib's code): the keyframe active at a tick and
// the tick relative to that keyframe's start.
package software.bernie.geckolib.animation.keyframe;

public record KeyframeLocation<T extends Keyframe<?>>(T keyframe, double startTick) {
}
