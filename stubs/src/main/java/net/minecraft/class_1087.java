// Stand-in for Minecraft's BakedModel (not the game's code): a model ready to draw. A builtin model
// is drawn by the builtin item renderer (GeckoLib items); any other one is drawn as one quad with
// its texture.
package net.minecraft;

public interface class_1087 {
    /** hasDepth: lit from the side in the GUI (block-like), not flat. */
    boolean method_4712();

    /** isBuiltin: drawn by code rather than from quads. */
    boolean method_4713();

    /** Stand-in accessor: the texture the quad is drawn with, or null to use the item's own texture. */
    class_2960 texture();

    /** Stand-in implementation. {@code id} is the model's id, null for the missing model. */
    record Baked(class_2960 id, boolean builtin, boolean depth, class_2960 texture) implements class_1087 {
        /** The model of an item whose model file is missing or broken. */
        public static final Baked MISSING = new Baked(null, false, false, null);

        @Override
        public boolean method_4712() {
            return depth;
        }

        @Override
        public boolean method_4713() {
            return builtin;
        }

        /** Stand-in: whether this is the missing model. */
        public boolean missing() {
            return id == null;
        }
    }
}
