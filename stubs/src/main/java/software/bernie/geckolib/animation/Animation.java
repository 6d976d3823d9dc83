// Stand-in for GeckoLib's Animation (not GeckoLib's code): one clip of an .animation.json, length in
// ticks, its loop type and its bone channels.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animation.keyframe.BoneAnimation;

public record Animation(String name, double length, LoopType loopType, BoneAnimation[] boneAnimations) {
    public enum LoopType {
        /** Use the clip's own loop setting. */
        DEFAULT,
        PLAY_ONCE,
        HOLD_ON_LAST_FRAME,
        LOOP
    }
}
