// Stand-in for GeckoLib's AutoGlowingTexture (not GeckoLib's code): the emissive layer of a texture's
// "_glowmask" companion.
package software.bernie.geckolib.cache.texture;

import net.minecraft.class_1921;
import net.minecraft.class_2960;

public final class AutoGlowingTexture {
    private AutoGlowingTexture() {
    }

    /** textures/x.png gives textures/x_glowmask.png. */
    public static class_2960 getEmissiveResource(class_2960 baseResource) {
        String path = baseResource.method_12832();
        String stem = path.endsWith(".png") ? path.substring(0, path.length() - 4) : path;
        return new class_2960(baseResource.method_12836(), stem + "_glowmask.png");
    }

    /** The emissive (eyes) layer of the glowmask of this texture. */
    public static class_1921 getRenderType(class_2960 texture) {
        return class_1921.method_23026(getEmissiveResource(texture));
    }
}
