// Stand-in for GeckoLib's AnimatableInstanceCache (not GeckoLib's code): one AnimatableManager per
// instance id, created on first request.
package software.bernie.geckolib.animatable.instance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

public class AnimatableInstanceCache {
    protected final GeoAnimatable animatable;
    private final Map<Long, AnimatableManager<?>> managers = new ConcurrentHashMap<>();

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        this.animatable = animatable;
    }

    public GeoAnimatable getAnimatable() {
        return this.animatable;
    }

    /**
     * The manager of this instance id. A new one is made (which registers the animatable's
     * controllers on it) when the id has none.
     */
    @SuppressWarnings("unchecked")
    public <T extends GeoAnimatable> AnimatableManager<T> getManagerForId(long uniqueId) {
        AnimatableManager<?> manager = this.managers.get(uniqueId);
        if (manager == null) {
            // Made outside the map's lock: registerControllers may run arbitrary item code.
            AnimatableManager<?> made = new AnimatableManager<>(this.animatable);
            manager = this.managers.putIfAbsent(uniqueId, made);
            if (manager == null)
                manager = made;
        }
        return (AnimatableManager<T>) manager;
    }

    /** Drops the manager of this instance id; the next request makes a fresh one. */
    public @Nullable AnimatableManager<?> removeManager(long uniqueId) {
        return this.managers.remove(uniqueId);
    }

    public boolean hasManager(long uniqueId) {
        return this.managers.containsKey(uniqueId);
    }
}
