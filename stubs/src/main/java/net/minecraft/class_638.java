// Stand-in for Minecraft's ClientWorld (not the game's code): holds the entities the client
// knows, in the order they were added.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;

public class class_638 extends class_1937 {
    private final List<class_1297> entities = new ArrayList<>();

    /**
     * Stand-in: adds an entity created for this world and fires ClientEntityEvents.ENTITY_LOAD;
     * adding it twice changes nothing.
     */
    public void addEntity(class_1297 entity) {
        if (entity.method_37908() != this)
            throw new IllegalArgumentException("Entity " + entity + " belongs to another world");
        if (!entities.contains(entity)) {
            entities.add(entity);
            ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        }
    }

    /**
     * Stand-in: removes an entity, firing ClientEntityEvents.ENTITY_UNLOAD; true when it was in the
     * world.
     */
    public boolean removeEntity(class_1297 entity) {
        boolean removed = entities.remove(entity);
        if (removed)
            ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        return removed;
    }

    /** Stand-in: the entities in the world, unmodifiable snapshot. */
    public List<class_1297> entities() {
        return List.copyOf(entities);
    }

    /** getPlayers: the players in the world, in the order they were added. */
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : entities())
            if (entity instanceof class_742 player)
                players.add(player);
        return players;
    }

    /** Stand-in: ticks every entity once. */
    public void tickEntities() {
        for (class_1297 entity : entities())
            entity.tick();
    }
}
