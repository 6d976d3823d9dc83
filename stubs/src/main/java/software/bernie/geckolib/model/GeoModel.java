// Stand-in for GeckoLib's GeoModel (not GeckoLib's code): where an animatable's model, texture and
// animations live, their loading (cached per id, read through the client's resource manager) and the
// per-frame animation of an instance.
package software.bernie.geckolib.model;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1921;
import net.minecraft.class_2960;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Logger LOGGER = LoggerFactory.getLogger("GeckoLib");
    private static final Map<class_2960, BakedGeoModel> MODELS = new ConcurrentHashMap<>();
    private static final Map<class_2960, Map<String, Animation>> ANIMATIONS = new ConcurrentHashMap<>();
    private static final Set<String> REPORTED_MISSING = ConcurrentHashMap.newKeySet();

    private final AnimationProcessor<T> processor = new AnimationProcessor<>();

    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    public abstract class_2960 getAnimationResource(T animatable);

    /** The layer the model is drawn in: entity cutout without culling, of the texture. */
    public class_1921 getRenderType(T animatable, class_2960 texture) {
        return class_1921.method_25448(texture);
    }

    /** The model at this id, loaded once; throws when the file is missing or malformed. */
    public BakedGeoModel getBakedModel(class_2960 location) {
        return MODELS.computeIfAbsent(location, GeoAssets::loadModel);
    }

    /** The clip of this name in the animatable's animation file, or null (missing file or clip). */
    public @Nullable Animation getAnimation(T animatable, String name) {
        class_2960 location = getAnimationResource(animatable);
        Animation animation = ANIMATIONS.computeIfAbsent(location, GeoAssets::loadAnimations).get(name);
        if (animation == null && REPORTED_MISSING.add(location + "#" + name))
            LOGGER.warn("No animation {} in {}", name, location);
        return animation;
    }

    /**
     * Runs the controllers of the instance's manager at the animatable's clock, over this model's
     * bones. The manager's clock starts at its first frame.
     */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        double now = animatable.getTick(animatable);
        if (manager.getFirstTickTime() < 0)
            manager.startedAt(now);
        BakedGeoModel bakedModel = getBakedModel(getModelResource(animatable));
        this.processor.tickAnimation(this, bakedModel, manager, animationState, now - manager.getFirstTickTime(), false);
    }

    /** Forgets every loaded model and animation file (they load again on next use). */
    public static void clearLoadedAssets() {
        MODELS.clear();
        ANIMATIONS.clear();
        REPORTED_MISSING.clear();
    }
}
