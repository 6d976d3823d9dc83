// Stand-in for GeckoLib's BakedGeoModel (not GeckoLib's code): the bone tree loaded from a .geo.json.
package software.bernie.geckolib.cache.object;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public record BakedGeoModel(List<GeoBone> topLevelBones, int textureWidth, int textureHeight) {
    /** Every bone by name, depth-first from the top-level bones (a later duplicate replaces an earlier one). */
    public Map<String, GeoBone> boneMap() {
        Map<String, GeoBone> bones = new LinkedHashMap<>();
        for (GeoBone bone : this.topLevelBones)
            collect(bone, bones);
        return bones;
    }

    private static void collect(GeoBone bone, Map<String, GeoBone> bones) {
        bones.put(bone.getName(), bone);
        for (GeoBone child : bone.getChildBones())
            collect(child, bones);
    }
}
