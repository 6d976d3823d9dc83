// Stand-in for GeckoLib's GeoAnimatable (not GeckoLib's code): something with animation controllers
// and an instance cache of managers.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public interface GeoAnimatable {
    /** Called once for each new manager, with a registrar bound to that manager. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock in ticks (fractional); by default the client clock of GeckoLibUtil. */
    default double getTick(Object relatedObject) {
        return GeckoLibUtil.getClientTick();
    }
}
