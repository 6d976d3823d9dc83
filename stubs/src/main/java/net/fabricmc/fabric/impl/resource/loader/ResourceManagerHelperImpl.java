// Stand-in for Fabric API's resource reload listener registry (not Fabric's code): one ordered list
// of listeners per resource type.
package net.fabricmc.fabric.impl.resource.loader;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_4013;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResourceManagerHelperImpl implements ResourceManagerHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceManagerHelperImpl.class);
    private static final Map<class_3264, ResourceManagerHelperImpl> BY_TYPE = new ConcurrentHashMap<>();

    private final class_3264 type;
    private final List<IdentifiableResourceReloadListener> listeners = new CopyOnWriteArrayList<>();

    private ResourceManagerHelperImpl(class_3264 type) {
        this.type = type;
    }

    public static ResourceManagerHelperImpl of(class_3264 type) {
        return BY_TYPE.computeIfAbsent(Objects.requireNonNull(type, "type"), ResourceManagerHelperImpl::new);
    }

    @Override
    public synchronized void registerReloadListener(IdentifiableResourceReloadListener listener) {
        Objects.requireNonNull(listener, "listener");
        // Only synchronous listeners (class_4013) are accepted here, unlike Fabric API, which also
        // takes asynchronous ones.
        if (!(listener instanceof class_4013))
            throw new IllegalArgumentException("The stand-in runs synchronous reload listeners only: " + listener.getFabricId());
        for (IdentifiableResourceReloadListener known : listeners)
            if (known.getFabricId().equals(listener.getFabricId())) {
                LOGGER.warn("Reload listener {} is already registered for {}; ignored", listener.getFabricId(), type);
                return;
            }
        listeners.add(listener);
    }

    @Override
    public void runReloadListeners(class_3300 manager) {
        // Runs each listener directly, in registration order; Fabric API instead adds them to the
        // game's reload and orders them by their declared dependencies.
        for (IdentifiableResourceReloadListener listener : listeners)
            ((class_4013) listener).method_14491(manager);
    }
}
