// Stand-in for GeckoLib's GeoRenderProvider (not GeckoLib's code): what a GeoItem hands out to be
// drawn: an item renderer and an armor model.
package software.bernie.geckolib.animatable.client;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_572;
import net.minecraft.class_756;

import software.bernie.geckolib.animatable.GeoItem;

public interface GeoRenderProvider {
    /** The provider of items that give none: the vanilla builtin item renderer and the original armor model. */
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {
        private class_756 builtin;

        @Override
        public synchronized class_756 getGeoItemRenderer() {
            if (this.builtin == null) {
                class_310 client = class_310.method_1551();
                if (client == null)
                    return null;
                this.builtin = new class_756(client.method_31975(), client.method_31974());
            }
            return this.builtin;
        }
    };

    /** The provider of the stack's item when it is a GeoItem that gave one, else {@link #DEFAULT}. */
    static GeoRenderProvider of(class_1799 stack) {
        return stack == null ? DEFAULT : of(stack.method_7909());
    }

    static GeoRenderProvider of(class_1792 item) {
        if (item instanceof GeoItem geoItem && geoItem.getRenderProvider() != null
                && geoItem.getRenderProvider().get() instanceof GeoRenderProvider provider)
            return provider;
        return DEFAULT;
    }

    default class_756 getGeoItemRenderer() {
        return DEFAULT.getGeoItemRenderer();
    }

    default class_572<?> getGenericArmorModel(class_1309 livingEntity, class_1799 itemStack, class_1304 equipmentSlot,
                                              class_572<?> original) {
        return original;
    }
}
