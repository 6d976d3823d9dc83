// Stand-in for Fabric API's ModelLoadingPlugin (not Fabric's code): a registered plugin is called at
// the start of each model-loading pass to attach its model modifiers.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.impl.client.model.loading.ModelLoadingPass;

@FunctionalInterface
public interface ModelLoadingPlugin {
    static void register(ModelLoadingPlugin plugin) {
        ModelLoadingPass.addPlugin(plugin);
    }

    void onInitializeModelLoader(Context pluginContext);

    interface Context {
        /** Modifiers called for each model as it is loaded in this pass. */
        Event<ModelModifier.OnLoad> modifyModelOnLoad();
    }
}
