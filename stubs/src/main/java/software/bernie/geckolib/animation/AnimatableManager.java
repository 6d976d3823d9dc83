// Stand-in for GeckoLib's AnimatableManager (not GeckoLib's code): the controllers of one animatable
// instance by name, its data tickets, its start time and the bone pose it ended its last frame with.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();
    private final Map<String, BoneSnapshot> boneSnapshots = new HashMap<>();
    private final Map<DataTicket<?>, Object> extraData = new HashMap<>();
    private double firstTickTime = -1;

    /** Asks the animatable to register its controllers on this new manager. */
    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    /** Controllers in the order they were added. */
    public Map<String, AnimationController<T>> getAnimationControllers() {
        return this.controllers;
    }

    @SuppressWarnings("unchecked")
    public void addController(AnimationController<?> controller) {
        this.controllers.put(controller.getName(), (AnimationController<T>) controller);
    }

    public void removeController(String name) {
        this.controllers.remove(name);
    }

    public Map<String, BoneSnapshot> getBoneSnapshotCollection() {
        return this.boneSnapshots;
    }

    public <D> void setData(DataTicket<D> dataTicket, D data) {
        this.extraData.put(dataTicket, data);
    }

    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> dataTicket) {
        return (D) this.extraData.get(dataTicket);
    }

    /** The animation tick this manager first ran at, or -1 before its first frame. */
    public double getFirstTickTime() {
        return this.firstTickTime;
    }

    public void startedAt(double tick) {
        this.firstTickTime = tick;
    }

    /** Adds and removes controllers of one manager; handed to {@link GeoAnimatable#registerControllers}. */
    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        public ControllerRegistrar(AnimatableManager<?> manager) {
            this.manager = manager;
        }

        /** Adds each controller, replacing one of the same name. */
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> controller : controllers)
                this.manager.addController(controller);
            return this;
        }

        public ControllerRegistrar remove(String name) {
            this.manager.removeController(name);
            return this;
        }
    }
}
