/*
 * Merges a bundled whip item entry into the user's items config. The merge runs only when the four
 * whip assets are on the classpath. The user config must have no hlust entry, or a compatible one,
 * and no other entry may use custom model data 54141. Otherwise the user config is returned
 * unchanged. The installed flag records whether the merge succeeded; client code reads it to
 * decide on the model swap and asset checks.
 */
package com.velradex.votiverpequipments.common.config;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public final class ManagedWhipConfig {
    public static final String MODEL = "hand/hlust_v44";
    private static boolean installed;
    private ManagedWhipConfig() {}
    public static boolean installed() { return installed; }

    public static ItemsConfigJson merge(ItemsConfigJson user) {
        // Cleared first so that every early return leaves the whip marked as not installed.
        installed = false;
        if (user == null) return null;
        try {
            for (String asset : new String[]{"geo/item/hand/hlust_v44.geo.json", "animations/item/hand/hlust_v44.animation.json",
                    "textures/item/hand/hlust_v44.png", "models/item/hlust_v44.json"}) {
                if (ManagedWhipConfig.class.getResource("/assets/votiverpequipments/" + asset) == null) return user;
            }
            // Works on a copy so the user's list is never changed; null items count as empty.
            List<ItemsConfigJson.ItemConfigJson> entries = new ArrayList<>(user.getItems() == null ? List.of() : user.getItems());
            int replace = -1;
            for (int i = 0; i < entries.size(); i++) {
                ItemsConfigJson.ItemConfigJson entry = entries.get(i);
                if ("hlust".equals(entry.getId())) {
                    // An existing hlust entry must be a hand item with 54141 and the hlust or
                    // hlust_v44 model; any other hlust entry is kept as the user wrote it.
                    if (!"hand".equals(entry.getType())
                            || !Integer.valueOf(54141).equals(entry.getCustomModelData())
                            || (!"hand/hlust".equals(entry.getModel()) && !"hand/hlust_v44".equals(entry.getModel())))
                        return user;
                    replace = i;
                } else if (Integer.valueOf(54141).equals(entry.getCustomModelData())) return user;
            }
            try (InputStream stream = ManagedWhipConfig.class.getResourceAsStream("/votive-managed/hlust-v44.json")) {
                if (stream == null) return user;
                ItemsConfigJson.ItemConfigJson entry = new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), ItemsConfigJson.ItemConfigJson.class);
                // Parsed to check the bundled entry; if this throws, the catch returns the user
                // config and installed stays false.
                ItemConfigParser.parseFromJson(entry);
                // Replaces a compatible hlust entry at its old index, or appends when there was
                // none.
                if (replace < 0) entries.add(entry);
                else entries.set(replace, entry);
                ItemsConfigJson merged = new ItemsConfigJson();
                merged.setItems(entries);
                installed = true;
                return merged;
            }
        } catch (Exception exception) {
            LoggerFactory.getLogger(ManagedWhipConfig.class).warn("Managed whip unavailable; retaining user config", exception);
            return user;
        }
    }
}
