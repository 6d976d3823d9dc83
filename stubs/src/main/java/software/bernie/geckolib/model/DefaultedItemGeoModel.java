// Stand-in for GeckoLib's DefaultedItemGeoModel (not GeckoLib's code): the item asset layout of one
// id: geo/item/<path>.geo.json, textures/item/<path>.png, animations/item/<path>.animation.json.
package software.bernie.geckolib.model;

import net.minecraft.class_2960;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class DefaultedItemGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final class_2960 modelPath;
    private final class_2960 texturePath;
    private final class_2960 animationsPath;

    public DefaultedItemGeoModel(class_2960 assetSubpath) {
        String namespace = assetSubpath.method_12836();
        String path = assetSubpath.method_12832();
        this.modelPath = new class_2960(namespace, "geo/item/" + path + ".geo.json");
        this.texturePath = new class_2960(namespace, "textures/item/" + path + ".png");
        this.animationsPath = new class_2960(namespace, "animations/item/" + path + ".animation.json");
    }

    @Override
    public class_2960 getModelResource(T animatable) {
        return this.modelPath;
    }

    @Override
    public class_2960 getTextureResource(T animatable) {
        return this.texturePath;
    }

    @Override
    public class_2960 getAnimationResource(T animatable) {
        return this.animationsPath;
    }
}
