// Stand-in for Minecraft's UnbakedModel (not the game's code): a model as read from its JSON file
// "assets/<ns>/models/<path>.json": the parent it builds on, its texture variables and its GUI
// light. The two built-in parents "builtin/entity" (drawn by code) and "builtin/generated" (a flat
// item made from texture layer0) have no file.
package net.minecraft;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public interface class_1100 {
    /** The model items drawn by code build on. */
    class_2960 BUILTIN_ENTITY = class_2960.method_60655("minecraft", "builtin/entity");
    /** The model flat items build on. */
    class_2960 BUILTIN_GENERATED = class_2960.method_60655("minecraft", "builtin/generated");

    /** Stand-in accessor: the parent model's id, or null for a root model. */
    class_2960 parent();

    /** Stand-in accessor: texture variables, e.g. "layer0" to "ns:item/name" or "#other". */
    Map<String, String> textures();

    /** Stand-in accessor: "front" or "side", or null to take the parent's. */
    String guiLight();

    /** Stand-in: a model read from JSON, or one of the built-in roots. */
    record Json(class_2960 id, class_2960 parent, Map<String, String> textures, String guiLight) implements class_1100 {
        public Json {
            textures = Map.copyOf(textures);
        }

        /** Reads a model file; a parent without a namespace is in "minecraft". */
        public static Json read(class_2960 id, Reader reader) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            class_2960 parent = json.has("parent") ? class_2960.method_60654(json.get("parent").getAsString()) : null;
            Map<String, String> textures = new LinkedHashMap<>();
            if (json.has("textures"))
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("textures").entrySet())
                    textures.put(entry.getKey(), entry.getValue().getAsString());
            String guiLight = json.has("gui_light") ? json.get("gui_light").getAsString() : null;
            return new Json(id, parent, textures, guiLight);
        }

        /** A built-in root model (no parent, no textures). */
        public static Json root(class_2960 id, String guiLight) {
            return new Json(id, null, Map.of(), guiLight);
        }

        @Override
        public String toString() {
            return "UnbakedModel[" + id + "]";
        }
    }
}
