// Stand-in for Minecraft's ItemRenderer (not the game's code). An item's model is read from
// "assets/<ns>/models/item/<path>.json" of its registry id, through Fabric's model loading pass (so
// on-load model modifiers apply), and its parent chain is followed to a built-in root. A builtin
// model ("builtin/entity") is drawn by the builtin item renderer, which GeckoLib takes over for its
// items; any other model is drawn as one textured quad into the cutout layer of its layer0 texture,
// or of the item texture "ns:textures/item/<path>.png" when the model is missing. A GeckoLib item
// whose model file is missing counts as builtin. Models are read again after each resource load.
//
// Held items come through renderItem(entity, stack, mode, ..., world, light, overlay, seed); GUI
// items through renderInGuiWithOverrides -> innerRenderInGui -> method_4021 -> method_23179, which
// raises the z offset field_4730 while the item is drawn and draws into the client's GUI provider.
package net.minecraft;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import net.fabricmc.fabric.impl.client.model.loading.ModelLoadingPass;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public class class_918 {
    /** The model GeckoLib items without a model file get. */
    private static final class_1087 GECKO_BUILTIN = new class_1087.Baked(class_1100.BUILTIN_ENTITY, true, true, null);
    /** Vanilla models item models build on that the stand-in has no files for. */
    private static final Map<class_2960, class_1100> VANILLA_MODELS = Map.of(
            class_1100.BUILTIN_ENTITY, class_1100.Json.root(class_1100.BUILTIN_ENTITY, null),
            class_1100.BUILTIN_GENERATED, class_1100.Json.root(class_1100.BUILTIN_GENERATED, null),
            class_2960.method_60655("minecraft", "item/generated"),
            new class_1100.Json(class_2960.method_60655("minecraft", "item/generated"), class_1100.BUILTIN_GENERATED, Map.of(), "front"),
            class_2960.method_60655("minecraft", "item/handheld"),
            new class_1100.Json(class_2960.method_60655("minecraft", "item/handheld"), class_2960.method_60655("minecraft", "item/generated"), Map.of(), null));

    /** zOffset: how far GUI items are lifted toward the viewer. */
    public float field_4730;

    private final class_756 builtinModelItemRenderer = new class_756(new class_824(), new class_5599());
    private final Map<class_1792, class_1087> itemModels = new IdentityHashMap<>();
    private ModelLoadingPass modelPass;

    public class_918() {
    }

    /** Stand-in name: forgets the models; they are read again from {@code manager} when next asked for. */
    public synchronized void reloadModels(class_3300 manager) {
        itemModels.clear();
        modelPass = ModelLoadingPass.begin(id -> readModel(manager, id));
    }

    /** getModel: the baked model the stack is drawn with. */
    public class_1087 method_4019(class_1799 stack, class_1937 world, class_1309 entity, int seed) {
        class_1792 item = stack.method_7909();
        class_1087 model;
        synchronized (this) {
            model = itemModels.computeIfAbsent(item, this::bakeItemModel);
        }
        if (model == class_1087.Baked.MISSING && item instanceof GeoItem)
            return GECKO_BUILTIN;
        return model;
    }

    /**
     * renderItem: draws the stack with the model; a builtin model goes to the builtin item
     * renderer (GeckoLib's renderer for its items), any other one is one quad.
     */
    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
            class_4597 vertexConsumers, int light, int overlay, class_1087 model) {
        if (stack.method_7960())
            return;
        matrices.method_22903();
        if (model.method_4713()) {
            class_756 renderer = stack.method_7909() instanceof GeoItem ? GeoRenderProvider.of(stack).getGeoItemRenderer()
                    : builtinModelItemRenderer;
            if (renderer != null)
                renderer.method_3166(stack, mode, matrices, vertexConsumers, light, overlay);
        } else {
            class_2960 texture = model.texture() != null ? model.texture() : itemTexture(stack.method_7909());
            drawQuad(texture, matrices, vertexConsumers, light, overlay);
        }
        matrices.method_22909();
    }

    /** Stand-in name for renderItem(entity, stack, mode, leftHanded, matrices, provider, world, light, overlay, seed). */
    public void renderItem(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices,
            class_4597 vertexConsumers, class_1937 world, int light, int overlay, int seed) {
        if (stack.method_7960())
            return;
        class_1087 model = method_4019(stack, world, entity, seed);
        method_23179(stack, mode, leftHanded, matrices, vertexConsumers, light, overlay, model);
    }

    /** Stand-in name: draws a stack in a GUI slot whose top left corner is x, y (what the HUD does). */
    public void renderInGuiWithOverrides(class_1309 entity, class_1799 stack, int x, int y, int seed) {
        innerRenderInGui(entity, stack, x, y, seed, 0);
    }

    private void innerRenderInGui(class_1309 entity, class_1799 stack, int x, int y, int seed, int depth) {
        if (stack.method_7960())
            return;
        class_1087 model = method_4019(stack, entity == null ? null : entity.method_37908(), entity, seed);
        field_4730 = model.method_4712() ? field_4730 + 50f + depth : field_4730 + 50f;
        try {
            method_4021(stack, x, y, model);
        } catch (Throwable error) {
            class_128 report = class_128.method_560(error, "Rendering item");
            class_129 section = report.method_562("Item being rendered");
            section.method_577("Item Type", () -> String.valueOf(stack.method_7909()));
            section.method_577("Item Components", () -> String.valueOf(stack.method_57353()));
            throw new class_148(report);
        }
        field_4730 = model.method_4712() ? field_4730 - 50f - depth : field_4730 - 50f;
    }

    /** renderGuiItemModel: a 16x16 item at x, y, in front of the GUI by the z offset. */
    protected void method_4021(class_1799 stack, int x, int y, class_1087 model) {
        class_4587 matrices = new class_4587();
        matrices.method_46416(x, y, 100f + field_4730);
        matrices.method_46416(8f, 8f, 0f);
        matrices.method_22905(1f, -1f, 1f);
        matrices.method_22905(16f, 16f, 16f);
        method_23179(stack, class_811.field_4317, false, matrices, guiVertexConsumers(), class_310.FULL_LIGHT,
                class_4608.field_21444, model);
    }

    private static class_4597 guiVertexConsumers() {
        class_310 client = class_310.method_1551();
        return client != null ? client.method_22940().guiVertexConsumers() : new class_4597.class_4598();
    }

    private class_1087 bakeItemModel(class_1792 item) {
        class_2960 itemId = class_7923.field_41178.getId(item);
        if (itemId == null)
            return class_1087.Baked.MISSING;
        if (modelPass == null) {
            class_310 client = class_310.method_1551();
            class_3300 manager = client != null ? client.method_1478() : new class_3300.Classpath();
            modelPass = ModelLoadingPass.begin(id -> readModel(manager, id));
        }
        return bake(class_2960.method_60655(itemId.method_12836(), "item/" + itemId.method_12832()));
    }

    /** Follows the parent chain to its root; a missing or looping parent gives the missing model. */
    private class_1087 bake(class_2960 modelId) {
        Map<String, String> textures = new HashMap<>();
        String guiLight = null;
        class_2960 id = modelId;
        class_2960 root = null;
        for (int depth = 0; id != null; depth++) {
            class_1100 model = depth < 32 ? modelPass.load(id) : null;
            if (model == null)
                return class_1087.Baked.MISSING;
            model.textures().forEach(textures::putIfAbsent);
            if (guiLight == null)
                guiLight = model.guiLight();
            root = id;
            id = model.parent();
        }
        boolean side = !"front".equals(guiLight);
        if (class_1100.BUILTIN_ENTITY.equals(root))
            return new class_1087.Baked(modelId, true, side, null);
        String texture = resolve(textures, textures.containsKey("layer0") ? "layer0" : "particle");
        return new class_1087.Baked(modelId, false, side, texture == null ? null : textureFile(texture));
    }

    private static String resolve(Map<String, String> textures, String variable) {
        String value = textures.get(variable);
        for (int hops = 0; value != null && value.startsWith("#") && hops < 16; hops++)
            value = textures.get(value.substring(1));
        return value == null || value.startsWith("#") ? null : value;
    }

    private static class_2960 textureFile(String texture) {
        class_2960 id = class_2960.method_60654(texture);
        return class_2960.method_60655(id.method_12836(), "textures/" + id.method_12832() + ".png");
    }

    /** The model file of an id, a vanilla model the stand-in knows, or null when there is none. */
    private static class_1100 readModel(class_3300 manager, class_2960 id) {
        Optional<class_3298> resource = manager.method_14486(
                class_2960.method_60655(id.method_12836(), "models/" + id.method_12832() + ".json"));
        if (resource.isEmpty())
            return VANILLA_MODELS.get(id);
        try (Reader reader = resource.get().method_43039()) {
            return class_1100.Json.read(id, reader);
        } catch (IOException | RuntimeException error) {
            return null; // unreadable or malformed: missing
        }
    }

    private static void drawQuad(class_2960 texture, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        class_4588 buffer = vertexConsumers.getBuffer(class_1921.method_25448(texture));
        Matrix4f position = matrices.method_23760().method_23761();
        Vector3f normal = matrices.method_23760().method_23762().transform(new Vector3f(0, 0, 1));
        float[][] corners = {{-0.5f, -0.5f, 0, 1}, {0.5f, -0.5f, 1, 1}, {0.5f, 0.5f, 1, 0}, {-0.5f, 0.5f, 0, 0}};
        Vector3f point = new Vector3f();
        for (float[] corner : corners) {
            position.transformPosition(corner[0], corner[1], 0f, point);
            buffer.method_23919(point.x, point.y, point.z, 0xFFFFFFFF, corner[2], corner[3], overlay, light, normal.x, normal.y, normal.z);
        }
    }

    private static class_2960 itemTexture(class_1792 item) {
        class_2960 id = class_7923.field_41178.getId(item);
        if (id == null)
            return class_2960.method_60655("minecraft", "textures/item/missing.png");
        return class_2960.method_60655(id.method_12836(), "textures/item/" + id.method_12832() + ".png");
    }
}
