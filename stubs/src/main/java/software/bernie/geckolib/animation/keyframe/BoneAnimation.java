// Stand-in for GeckoLib's BoneAnimation (not GeckoLib's code): the rotation (degrees), position
// (pixels) and scale channels an animation gives one bone.
package software.bernie.geckolib.animation.keyframe;

import software.bernie.geckolib.loading.math.MathValue;

public record BoneAnimation(String boneName,
                            KeyframeStack<Keyframe<MathValue>> rotationKeyFrames,
                            KeyframeStack<Keyframe<MathValue>> positionKeyFrames,
                            KeyframeStack<Keyframe<MathValue>> scaleKeyFrames) {
}
