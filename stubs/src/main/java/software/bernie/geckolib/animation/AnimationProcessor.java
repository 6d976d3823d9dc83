// Stand-in for GeckoLib's AnimationProcessor (not GeckoLib's code): runs the controllers of one
// manager over a model's bones for one frame.
package software.bernie.geckolib.animation;

import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class AnimationProcessor<T extends GeoAnimatable> {
    /**
     * Poses the bones for this instance: every bone back to rest, then each controller in order
     * (a later one overrides the channels it animates). The manager keeps the resulting pose as its
     * snapshots, the start of the next transition.
     */
    public void tickAnimation(GeoModel<T> model, BakedGeoModel bakedModel, AnimatableManager<T> manager,
                              AnimationState<T> state, double seekTime, boolean crashWhenCantFindBone) {
        Map<String, GeoBone> bones = bakedModel.boneMap();
        Map<String, BoneSnapshot> snapshots = manager.getBoneSnapshotCollection();
        for (GeoBone bone : bones.values()) {
            bone.resetToRest();
            snapshots.computeIfAbsent(bone.getName(), name -> new BoneSnapshot(bone));
        }
        // A copy, so a handler may add or remove controllers while they run.
        for (AnimationController<T> controller : List.copyOf(manager.getAnimationControllers().values())) {
            state.withController(controller);
            controller.process(model, state, bones, snapshots, seekTime, crashWhenCantFindBone);
        }
        for (GeoBone bone : bones.values())
            snapshots.put(bone.getName(), new BoneSnapshot(bone));
    }

    /** A clip picked for playing, with the loop type it plays with. */
    public record QueuedAnimation(Animation animation, Animation.LoopType loopType) {
    }
}
