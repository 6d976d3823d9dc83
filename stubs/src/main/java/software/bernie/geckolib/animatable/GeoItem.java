// Stand-in for GeckoLib's GeoItem (not GeckoLib's code): an animatable item that hands out a render
// provider, created once on first use.
package software.bernie.geckolib.animatable;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    /** The supplier made by {@link #makeRenderer(GeoItem)}, kept by the item. */
    Supplier<Object> getRenderProvider();

    /** Hands this item's render provider to the consumer. Items without one keep the default. */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }

    /**
     * A supplier that asks the item for its provider ({@link #createGeoRenderer}) on the first get and
     * returns that same provider (or null when none was given) ever after.
     */
    static Supplier<Object> makeRenderer(GeoItem item) {
        return new Supplier<>() {
            private volatile boolean made;
            private Object provider;

            @Override
            public Object get() {
                if (!this.made) {
                    synchronized (this) {
                        if (!this.made) {
                            AtomicReference<GeoRenderProvider> given = new AtomicReference<>();
                            item.createGeoRenderer(given::set);
                            this.provider = given.get();
                            this.made = true;
                        }
                    }
                }
                return this.provider;
            }
        };
    }
}
