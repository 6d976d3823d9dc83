// Stand-in for GeckoLib's DefaultAnimations (not GeckoLib's code): the shared clip names callers use.
package software.bernie.geckolib.constant;

import software.bernie.geckolib.animation.RawAnimation;

public final class DefaultAnimations {
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop("misc.idle");
    public static final RawAnimation WALK = RawAnimation.begin().thenLoop("move.walk");
    public static final RawAnimation ATTACK_SWING = RawAnimation.begin().thenPlay("attack.swing");

    private DefaultAnimations() {
    }
}
