// Stand-in for playerAnimator's AnimationApplier (not playerAnimator's code): an applier with no
// animation playing, so it is inactive and bends nothing.
package dev.kosmx.playerAnim.impl.animation;

import dev.kosmx.playerAnim.core.util.Pair;

public class AnimationApplier {
    public boolean isActive() {
        return false;
    }

    /** The bend of a body part as (axis angle, bend angle) in radians. */
    public Pair<Float, Float> getBend(String modelName) {
        return new Pair<>(0f, 0f);
    }
}
