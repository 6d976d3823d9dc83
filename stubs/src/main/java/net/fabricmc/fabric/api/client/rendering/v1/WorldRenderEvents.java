// Stand-in for Fabric API's WorldRenderEvents (not Fabric's code): the stand-in client fires START
// when it starts drawing the world of a frame and AFTER_ENTITIES once the entities are drawn.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    public static final Event<Start> START = Event.create(listeners -> context -> {
        for (Start listener : listeners)
            listener.onStart(context);
    });

    public static final Event<AfterEntities> AFTER_ENTITIES = Event.create(listeners -> context -> {
        for (AfterEntities listener : listeners)
            listener.afterEntities(context);
    });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface Start {
        void onStart(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface AfterEntities {
        void afterEntities(WorldRenderContext context);
    }
}
