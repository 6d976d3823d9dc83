// Stand-in for GeckoLib's GeoCube (not GeckoLib's code): the six quads of a box (null for a face the
// model leaves out), its rotation pivot (pixels), rotation (radians), size (pixels) and inflate.
package software.bernie.geckolib.cache.object;

import net.minecraft.class_243;

public record GeoCube(GeoQuad[] quads, class_243 pivot, class_243 rotation, class_243 size, double inflate,
                      boolean mirror) {
}
