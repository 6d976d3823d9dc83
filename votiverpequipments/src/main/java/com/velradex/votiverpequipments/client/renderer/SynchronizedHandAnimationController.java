/*
 * Extends GeckoLib's AnimationController, created with zero transition ticks, so a hand item's
 * current clip follows the timing of the HandAttackState attached to the render. process picks up
 * that state from the AnimationState before each pass, and adjustTick then swaps the usual tick
 * for elapsed render seconds while the clip name matches and the state reports itself active.
 * findIndexedKeyframe offers WhipKeyframeIndex lookups for managed whips.
 */
package com.velradex.votiverpequipments.client.renderer;

import com.velradex.votiverpequipments.client.whip.WhipResources;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.items.item.dynamic.HandAttackState;

import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.keyframe.Keyframe;
import software.bernie.geckolib.animation.keyframe.KeyframeLocation;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.math.MathValue;
import software.bernie.geckolib.model.GeoModel;

public final class SynchronizedHandAnimationController<T extends GeoAnimatable>
        extends AnimationController<T> {
    private HandAttackState owner;
    private final double durationSeconds;
    private final boolean indexedWhip;

    public SynchronizedHandAnimationController(T animatable, String name, double durationSeconds,
            AnimationController.AnimationStateHandler<T> handler) {
        super(animatable, name, 0, handler);
        this.durationSeconds = durationSeconds;
        // Fixed at construction: true only for a DynamicEquipmentsHandItem that WhipResources
        // manages.
        indexedWhip = animatable instanceof DynamicEquipmentsHandItem hand && WhipResources.isManaged(hand);
    }

    public <V extends MathValue> KeyframeLocation<Keyframe<V>> findIndexedKeyframe(
            List<Keyframe<V>> frames, double tick) {
        // Null when indexing does not apply, no animation is current, or the index has no usable
        // entry for these frames.
        return indexedWhip && currentAnimation != null ?
                WhipKeyframeIndex.find(currentAnimation.animation(), frames, tick) : null;
    }

    @Override
    public void process(GeoModel<T> model, AnimationState<T> animationState,
            Map<String, GeoBone> boneMap, Map<String, BoneSnapshot> boneSnapshotCollection,
            double seekTime, boolean crashWhenCantFindBone) {
        // Read before super.process because adjustTick runs during processing and depends on it;
        // with a null owner, normal ticks are kept.
        owner = animationState.getData(PerPlayerHandRenderProvider.ATTACK_STATE);
        super.process(model, animationState, boneMap, boneSnapshotCollection, seekTime, crashWhenCantFindBone);
        // A zero-length transition is resolved within the same frame.
        if (isTransitioning() && currentAnimation != null && transitionLength == 0.0)
            super.process(model, animationState, boneMap, boneSnapshotCollection, seekTime, crashWhenCantFindBone);
    }

    @Override
    protected double adjustTick(double seekTime) {
        double normalTick = super.adjustTick(seekTime);
        if (owner == null || !isRunning() || currentAnimation == null ||
                !currentAnimation.animation().name().equals(owner.clip()) ||
                !owner.isRenderActive(System.nanoTime(), durationSeconds)) {
            return normalTick;
        }
        // Seconds to ticks at 20 per second: 0.25 s elapsed gives tick 5.0, so the pose follows
        // the state's clock rather than the controller's own.
        return owner.renderElapsedSeconds(System.nanoTime()) * 20.0;
    }

    private boolean isRunning() {
        return animationState == AnimationController.State.RUNNING;
    }

    private boolean isTransitioning() {
        return animationState == AnimationController.State.TRANSITIONING;
    }
}
