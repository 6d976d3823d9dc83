// Stand-in for Fabric API's model loading hook (not Fabric's code). A model loader starts a pass
// with begin(loader); each registered plugin then attaches its modifiers to that pass, and load(id)
// reads a model through the loader and runs the on-load modifiers on it, once per id and pass.
package net.fabricmc.fabric.impl.client.model.loading;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1100;
import net.minecraft.class_2960;

public final class ModelLoadingPass {
    private static final List<ModelLoadingPlugin> PLUGINS = new CopyOnWriteArrayList<>();

    private final Function<class_2960, class_1100> loader;
    private final Event<ModelModifier.OnLoad> onLoad = Event.create(listeners -> (model, context) -> {
        class_1100 current = model;
        for (ModelModifier.OnLoad listener : listeners)
            current = listener.modifyModelOnLoad(current, context);
        return current;
    }, ModelModifier.OVERRIDE_PHASE, Event.DEFAULT_PHASE);
    private final Map<class_2960, class_1100> models = new HashMap<>();
    private final Set<class_2960> loading = new HashSet<>();

    private ModelLoadingPass(Function<class_2960, class_1100> loader) {
        this.loader = loader;
    }

    public static void addPlugin(ModelLoadingPlugin plugin) {
        PLUGINS.add(Objects.requireNonNull(plugin, "plugin"));
    }

    /** Stand-in: a new pass reading models with {@code loader} (null for a missing model). */
    public static ModelLoadingPass begin(Function<class_2960, class_1100> loader) {
        ModelLoadingPass pass = new ModelLoadingPass(loader);
        ModelLoadingPlugin.Context context = () -> pass.onLoad;
        for (ModelLoadingPlugin plugin : PLUGINS)
            plugin.onInitializeModelLoader(context);
        return pass;
    }

    /** Stand-in: the model with this id after the on-load modifiers, loaded once per pass. */
    public synchronized class_1100 load(class_2960 id) {
        if (models.containsKey(id))
            return models.get(id);
        if (!loading.add(id))
            throw new IllegalStateException("Model " + id + " requires itself while loading");
        try {
            ModelModifier.OnLoad.Context context = new ModelModifier.OnLoad.Context() {
                @Override
                public class_2960 resourceId() {
                    return id;
                }

                @Override
                public class_1100 getOrLoadModel(class_2960 other) {
                    return load(other);
                }
            };
            class_1100 model = onLoad.invoker().modifyModelOnLoad(loader.apply(id), context);
            models.put(id, model);
            return model;
        } finally {
            loading.remove(id);
        }
    }
}
