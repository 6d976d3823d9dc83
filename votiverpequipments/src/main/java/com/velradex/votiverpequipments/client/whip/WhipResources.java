/*
 * Serves the managed whip on the client: it builds identifiers in the mod namespace, recognises
 * whip stacks by item and custom model data 54141, and checks whether a hand item uses the managed
 * hlust config. init() swaps the hlust item model for hlust_v44 while ManagedWhipConfig reports
 * the config as installed, and registers a reload listener. available() checks the required
 * assets, bone names and animation clips once and caches the answer. Each client resource reload
 * clears that cache and WhipKeyframeIndex, so the next call checks again.
 */
package com.velradex.votiverpequipments.client.whip;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velradex.votiverpequipments.client.physics.WhipBoneRig;
import com.velradex.votiverpequipments.client.renderer.WhipKeyframeIndex;
import com.velradex.votiverpequipments.common.config.ManagedWhipConfig;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;

import java.io.BufferedReader;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

public final class WhipResources {
    /**
     * Cached result of available(); null means not checked yet or cleared by a resource reload.
     */
    private static Boolean available;
    private WhipResources() {}
    public static class_2960 id(String path) {
        return class_2960.method_60655("votiverpequipments", path);
    }

    public static boolean isWhip(class_1799 stack) {
        class_9280 cmd = stack.method_57824(class_9334.field_49637);
        // A stack must be one of the two listed items and carry custom model data equal to 54141;
        // a stack without the component returns false.
        return (stack.method_31574(class_1802.field_8145) || stack.method_31574(class_1802.field_8600)) && cmd != null && cmd.comp_2382() == 54141;
    }

    public static boolean isManaged(DynamicEquipmentsHandItem item) {
        // Both the item id and the model path must match, so an hlust item with another model is
        // not managed; a null item returns false.
        return item != null && "hlust".equals(item.getConfig().getItemId()) && "hand/hlust_v44".equals(item.getConfig().getModelPath());
    }

    public static boolean bakedModelAvailable(DynamicEquipmentsHandItem item) {
        class_310 client = class_310.method_1551();
        // Returns false while the client or its item renderer is not yet present, before the model
        // lookup is reached.
        return client != null && client.method_1480() != null
                && client.method_1480().method_4019(item.method_7854(), client.field_1687, null, 0).method_4713();
    }

    public static void init() {
        // Applies only when the config is installed at model-load time; every other model passes
        // through unchanged.
        ModelLoadingPlugin.register(plugin -> plugin.modifyModelOnLoad()
                .register(ModelModifier.OVERRIDE_PHASE, (model, context) -> ManagedWhipConfig.installed()
                        && id("item/hlust").equals(context.resourceId()) ? context.getOrLoadModel(id("item/hlust_v44")) : model));
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override public class_2960 getFabricId() { return id("managed_whip_resources"); }
            @Override public void method_14491(class_3300 manager) { available = null; WhipKeyframeIndex.clear(); }
        });
    }

    public static boolean available() {
        if (available != null) return available;
        // This early false is not cached, so a later call can still check once the config becomes
        // installed.
        if (!ManagedWhipConfig.installed()) return false;
        try {
            class_3300 resources = class_310.method_1551().method_1478();
            String[] assets = {"geo/item/hand/hlust_v44.geo.json", "animations/item/hand/hlust_v44.animation.json",
                "textures/item/hand/hlust_v44.png", "models/item/hlust_v44.json"};
            // Each return both caches and returns the value through the assignment expression.
            for (String path : assets) if (resources.method_14486(id(path)).isEmpty()) return available = false;
            try (BufferedReader reader = resources.method_14486(id("geo/item/hand/hlust_v44.geo.json")).orElseThrow().method_43039()) {
                // Only the first geometry entry is read; malformed or missing JSON throws and is
                // cached as false by the catch below.
                JsonArray bones = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("minecraft:geometry")
                        .get(0).getAsJsonObject().getAsJsonArray("bones");
                HashSet<String> names = new HashSet<>();
                bones.forEach(bone -> names.add(bone.getAsJsonObject().get("name").getAsString()));
                if (!names.containsAll(List.of("bone", "bone2", "bone12"))) return available = false;
                // Lash bones are zero-padded to three digits, e.g. i = 7 gives "lash_007", and one
                // must exist for each link index below WhipBoneRig.LINKS.
                for (int i = 0; i < WhipBoneRig.LINKS; i++) if (!names.contains(String.format(Locale.ROOT, "lash_%03d", i))) return available = false;
            }
            try (BufferedReader reader = resources.method_14486(id("animations/item/hand/hlust_v44.animation.json")).orElseThrow().method_43039()) {
                JsonObject clips = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("animations");
                for (String clip : new String[]{"ready", "swing_side", "swing_diagonal", "swing_overhead"})
                    if (!clips.has(clip)) return available = false;
            }
            return available = true;
        } catch (Exception ignored) { return available = false; }
    }
}
