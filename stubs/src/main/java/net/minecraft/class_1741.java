// Stand-in for Minecraft's ArmorMaterial (not the game's code): an asset id "ns:name" whose armor
// textures are "ns:textures/models/armor/<name>_layer_<1|2>[_<suffix>].png".
package net.minecraft;

public record class_1741(class_2960 assetId) {
    /** Stand-in: texture of the outer (1) or inner (2) layer, with an optional suffix such as "overlay". */
    public class_2960 layerTexture(boolean inner, String suffix) {
        return class_2960.method_60655(assetId.method_12836(), "textures/models/armor/" + assetId.method_12832()
                + "_layer_" + (inner ? 2 : 1) + (suffix == null ? "" : "_" + suffix) + ".png");
    }
}
