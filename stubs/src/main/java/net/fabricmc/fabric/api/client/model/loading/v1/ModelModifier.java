// Stand-in for Fabric API's ModelModifier (not Fabric's code): the on-load model modifier and the
// phase that runs before the default one.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.class_1100;
import net.minecraft.class_2960;

public final class ModelModifier {
    /** Modifiers that replace a model run in this phase, before the default phase. */
    public static final class_2960 OVERRIDE_PHASE = class_2960.method_60655("fabric", "override");

    private ModelModifier() {
    }

    @FunctionalInterface
    public interface OnLoad {
        /** Returns the model to use instead of {@code model} (which is null when none was found). */
        class_1100 modifyModelOnLoad(class_1100 model, Context context);

        interface Context {
            /** Id of the model being loaded, e.g. {@code ns:item/name}. */
            class_2960 resourceId();

            /** Another model of the same pass, loaded (and modified) on first use. */
            class_1100 getOrLoadModel(class_2960 id);
        }
    }
}
