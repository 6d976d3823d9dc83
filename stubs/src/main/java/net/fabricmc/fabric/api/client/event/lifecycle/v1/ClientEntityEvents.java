// Stand-in for Fabric API's ClientEntityEvents (not Fabric's code): the stand-in client world fires
// ENTITY_LOAD when an entity is added to it and ENTITY_UNLOAD when one is removed.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_638;

public final class ClientEntityEvents {
    public static final Event<Load> ENTITY_LOAD = Event.create(listeners -> (entity, world) -> {
        for (Load listener : listeners)
            listener.onLoad(entity, world);
    });

    public static final Event<Unload> ENTITY_UNLOAD = Event.create(listeners -> (entity, world) -> {
        for (Unload listener : listeners)
            listener.onUnload(entity, world);
    });

    private ClientEntityEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onLoad(class_1297 entity, class_638 world);
    }

    @FunctionalInterface
    public interface Unload {
        void onUnload(class_1297 entity, class_638 world);
    }
}
