// Stand-in for GeckoLib's GeoQuad (not GeckoLib's code): one face of a cube, four vertices
// (counter-clockwise seen from outside) and its outward normal.
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoQuad(GeoVertex[] vertices, Vector3f normal) {
}
