// Stand-in for GeckoLib's GeoVertex (not GeckoLib's code): a corner of a quad, position in blocks,
// texture coordinates in 0..1.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoVertex(Vector3f position, float texU, float texV) {
}
