// Stand-in for GeckoLib's GeckoLibUtil (not GeckoLib's code): instance caches and the animation clock.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;

public final class GeckoLibUtil {
    private static final long CLOCK_START = System.nanoTime();

    private GeckoLibUtil() {
    }

    /** A cache that makes one manager per instance id on first request. */
    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        return new AnimatableInstanceCache(animatable);
    }

    /** Client ticks (20 per second, fractional) since this class loaded. */
    public static double getClientTick() {
        return (System.nanoTime() - CLOCK_START) / 50_000_000.0;
    }
}
