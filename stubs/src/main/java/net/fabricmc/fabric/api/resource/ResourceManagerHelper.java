// Stand-in for Fabric API's ResourceManagerHelper (not Fabric's code): reload listeners per resource
// type; the stand-in client runs the client-resource ones each time it loads its resources.
package net.fabricmc.fabric.api.resource;

import net.fabricmc.fabric.impl.resource.loader.ResourceManagerHelperImpl;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

public interface ResourceManagerHelper {
    static ResourceManagerHelper get(class_3264 type) {
        return ResourceManagerHelperImpl.of(type);
    }

    /**
     * Adds a listener, run after the ones registered before it; one whose id is already registered
     * is ignored. The stand-in runs synchronous listeners only (class_4013).
     */
    void registerReloadListener(IdentifiableResourceReloadListener listener);

    /** Stand-in: runs every registered listener with the manager, in registration order. */
    void runReloadListeners(class_3300 manager);
}
