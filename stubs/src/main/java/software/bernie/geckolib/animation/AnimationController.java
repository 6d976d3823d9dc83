// Stand-in for GeckoLib's AnimationController (not GeckoLib's code): a named player of RawAnimations
// with a real state (STOPPED, TRANSITIONING, RUNNING). Each frame its handler runs, a newly set
// animation is looked up in the model and blended in over transitionLength ticks, then the current
// clip is sampled at the controller's tick and written onto the bones.
package software.bernie.geckolib.animation;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.keyframe.BoneAnimation;
import software.bernie.geckolib.animation.keyframe.Keyframe;
import software.bernie.geckolib.animation.keyframe.KeyframeLocation;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.math.MathValue;
import software.bernie.geckolib.model.GeoModel;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    /** Ticks a newly set animation takes to blend in from the previous pose. */
    protected double transitionLength;

    protected State animationState = State.STOPPED;
    protected @Nullable AnimationProcessor.QueuedAnimation currentAnimation;
    protected @Nullable RawAnimation currentRawAnimation;
    protected final Queue<AnimationProcessor.QueuedAnimation> animationQueue = new ArrayDeque<>();
    protected boolean needsAnimationReload;
    protected boolean shouldResetTick;
    protected double tickOffset;
    protected double animationSpeed = 1;
    /** The pose the running transition starts from, by bone name. */
    protected final Map<String, BoneSnapshot> transitionFrom = new HashMap<>();

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = stateHandler;
    }

    public String getName() { return this.name; }
    public T getAnimatable() { return this.animatable; }
    public State getAnimationState() { return this.animationState; }
    public @Nullable AnimationProcessor.QueuedAnimation getCurrentAnimation() { return this.currentAnimation; }
    public @Nullable RawAnimation getCurrentRawAnimation() { return this.currentRawAnimation; }

    /**
     * Plays this animation from its start at the next frame, unless it is already the one set and the
     * controller is not stopped. Null or an empty animation stops the controller.
     */
    public void setAnimation(@Nullable RawAnimation rawAnimation) {
        if (rawAnimation == null || rawAnimation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (this.needsAnimationReload || this.animationState == State.STOPPED || !rawAnimation.equals(this.currentRawAnimation)) {
            this.currentRawAnimation = rawAnimation;
            this.needsAnimationReload = true;
        }
    }

    /** Restarts the set animation from its start at the next frame. */
    public void forceAnimationReset() {
        this.needsAnimationReload = true;
    }

    /** Stops playing: the bones keep their rest pose until an animation is set again. */
    public void stop() {
        this.animationState = State.STOPPED;
    }

    /**
     * One frame: runs the handler, starts a newly set animation, advances the transition or the clip
     * and writes the sampled values onto the bones.
     */
    public void process(GeoModel<T> model, AnimationState<T> state, Map<String, GeoBone> bones,
                        Map<String, BoneSnapshot> snapshots, double seekTime, boolean crashWhenCantFindBone) {
        state.withController(this);
        if (this.stateHandler.handle(state) == PlayState.STOP) {
            stop();
            return;
        }
        if (this.needsAnimationReload) {
            this.needsAnimationReload = false;
            if (!loadQueue(model)) {
                stop();
                return;
            }
            this.transitionFrom.clear();
            this.transitionFrom.putAll(snapshots);
            this.animationState = State.TRANSITIONING;
            this.shouldResetTick = true;
        }
        if (this.animationState == State.STOPPED || this.currentAnimation == null)
            return;

        double tick = adjustTick(seekTime);
        if (this.animationState == State.TRANSITIONING) {
            if (tick < this.transitionLength) {
                applyAnimation(this.currentAnimation.animation(), 0, bones, crashWhenCantFindBone,
                        this.transitionFrom, tick / this.transitionLength);
                return;
            }
            this.animationState = State.RUNNING;
            this.shouldResetTick = true;
            tick = adjustTick(seekTime);
        }

        Animation animation = this.currentAnimation.animation();
        if (tick >= animation.length()) {
            switch (this.currentAnimation.loopType()) {
                case LOOP -> tick = animation.length() > 0 ? tick % animation.length() : 0;
                case HOLD_ON_LAST_FRAME -> tick = animation.length();
                default -> {
                    AnimationProcessor.QueuedAnimation next = this.animationQueue.poll();
                    if (next == null) {
                        // The last clip ends: it shows its final frame once, then the controller stops.
                        applyAnimation(animation, animation.length(), bones, crashWhenCantFindBone, null, 1);
                        this.animationState = State.STOPPED;
                        return;
                    }
                    this.currentAnimation = next;
                    this.shouldResetTick = true;
                    tick = adjustTick(seekTime);
                }
            }
        }
        applyAnimation(this.currentAnimation.animation(), tick, bones, crashWhenCantFindBone, null, 1);
    }

    /** The controller's tick for an animation clock value: ticks since the current clip (or transition) began. */
    protected double adjustTick(double tick) {
        if (this.shouldResetTick) {
            this.tickOffset = tick;
            this.shouldResetTick = false;
        }
        return Math.max(0, tick - this.tickOffset) * this.animationSpeed;
    }

    /**
     * The keyframe of a channel axis active at the tick, and the tick within it: keyframes follow each
     * other by length; a tick on a boundary belongs to the next one; past the end the last keyframe is
     * returned with the tick unchanged.
     */
    protected KeyframeLocation<Keyframe<MathValue>> getCurrentKeyFrameLocation(List<Keyframe<MathValue>> frames,
                                                                               double ageInTicks) {
        double end = 0;
        for (Keyframe<MathValue> frame : frames) {
            end += frame.length();
            if (end > ageInTicks)
                return new KeyframeLocation<>(frame, ageInTicks - (end - frame.length()));
        }
        return new KeyframeLocation<>(frames.get(frames.size() - 1), ageInTicks);
    }

    /** Looks up the stages of the set animation in the model; false when none of them exists. */
    private boolean loadQueue(GeoModel<T> model) {
        this.animationQueue.clear();
        this.currentAnimation = null;
        if (this.currentRawAnimation == null)
            return false;
        for (RawAnimation.Stage stage : this.currentRawAnimation.getAnimationStages()) {
            Animation animation = model.getAnimation(this.animatable, stage.animationName());
            if (animation == null)
                continue;
            Animation.LoopType loopType = stage.loopType() == Animation.LoopType.DEFAULT ? animation.loopType() : stage.loopType();
            if (loopType == Animation.LoopType.DEFAULT)
                loopType = Animation.LoopType.PLAY_ONCE;
            this.animationQueue.add(new AnimationProcessor.QueuedAnimation(animation, loopType));
        }
        this.currentAnimation = this.animationQueue.poll();
        return this.currentAnimation != null;
    }

    /**
     * Writes the clip's values at the tick onto its bones (rotation in degrees on top of the rest
     * rotation, position in pixels, scale). With a start pose, each value is blended from it by factor.
     */
    private void applyAnimation(Animation animation, double tick, Map<String, GeoBone> bones, boolean crash,
                                @Nullable Map<String, BoneSnapshot> from, double factor) {
        for (BoneAnimation boneAnimation : animation.boneAnimations()) {
            GeoBone bone = bones.get(boneAnimation.boneName());
            if (bone == null) {
                if (crash)
                    throw new IllegalStateException("Animation " + animation.name() + " animates missing bone " + boneAnimation.boneName());
                continue;
            }
            BoneSnapshot start = from == null ? null : from.get(bone.getName());
            List<Keyframe<MathValue>> rx = boneAnimation.rotationKeyFrames().xKeyframes();
            List<Keyframe<MathValue>> ry = boneAnimation.rotationKeyFrames().yKeyframes();
            List<Keyframe<MathValue>> rz = boneAnimation.rotationKeyFrames().zKeyframes();
            if (!rx.isEmpty()) bone.setRotX(blend(start == null ? null : start.getRotX(), bone.getRestRotX() + (float) Math.toRadians(sample(rx, tick)), factor));
            if (!ry.isEmpty()) bone.setRotY(blend(start == null ? null : start.getRotY(), bone.getRestRotY() + (float) Math.toRadians(sample(ry, tick)), factor));
            if (!rz.isEmpty()) bone.setRotZ(blend(start == null ? null : start.getRotZ(), bone.getRestRotZ() + (float) Math.toRadians(sample(rz, tick)), factor));
            List<Keyframe<MathValue>> px = boneAnimation.positionKeyFrames().xKeyframes();
            List<Keyframe<MathValue>> py = boneAnimation.positionKeyFrames().yKeyframes();
            List<Keyframe<MathValue>> pz = boneAnimation.positionKeyFrames().zKeyframes();
            if (!px.isEmpty()) bone.setPosX(blend(start == null ? null : start.getPosX(), (float) sample(px, tick), factor));
            if (!py.isEmpty()) bone.setPosY(blend(start == null ? null : start.getPosY(), (float) sample(py, tick), factor));
            if (!pz.isEmpty()) bone.setPosZ(blend(start == null ? null : start.getPosZ(), (float) sample(pz, tick), factor));
            List<Keyframe<MathValue>> sx = boneAnimation.scaleKeyFrames().xKeyframes();
            List<Keyframe<MathValue>> sy = boneAnimation.scaleKeyFrames().yKeyframes();
            List<Keyframe<MathValue>> sz = boneAnimation.scaleKeyFrames().zKeyframes();
            if (!sx.isEmpty()) bone.setScaleX(blend(start == null ? null : start.getScaleX(), (float) sample(sx, tick), factor));
            if (!sy.isEmpty()) bone.setScaleY(blend(start == null ? null : start.getScaleY(), (float) sample(sy, tick), factor));
            if (!sz.isEmpty()) bone.setScaleZ(blend(start == null ? null : start.getScaleZ(), (float) sample(sz, tick), factor));
        }
    }

    /** Linear value of the axis at the tick, within the keyframe found by getCurrentKeyFrameLocation. */
    private double sample(List<Keyframe<MathValue>> frames, double tick) {
        KeyframeLocation<Keyframe<MathValue>> location = getCurrentKeyFrameLocation(frames, tick);
        Keyframe<MathValue> frame = location.keyframe();
        double progress = frame.length() <= 0 ? 1 : Math.min(1, Math.max(0, location.startTick() / frame.length()));
        double startValue = frame.startValue().get();
        return startValue + (frame.endValue().get() - startValue) * progress;
    }

    private static float blend(@Nullable Float from, float to, double factor) {
        return from == null ? to : (float) (from + (to - from) * factor);
    }

    @Override
    public String toString() {
        return "AnimationController{" + this.name + ", " + this.animationState + "}";
    }

    public enum State {
        RUNNING,
        TRANSITIONING,
        STOPPED
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
