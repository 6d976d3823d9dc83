// Stand-in for Minecraft's ClientWorld (not the game's code): holds the entities the client
// knows, in the order they were added.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final List<class_1297> entities = new ArrayList<>();

    /** Stand-in: adds an entity created for this world; adding it twice changes nothing. */
    public void addEntity(class_1297 entity) {
        if (entity.method_37908() != this)
            throw new IllegalArgumentException("Entity " + entity + " belongs to another world");
        if (!entities.contains(entity))
            entities.add(entity);
    }

    /** Stand-in: removes an entity; true when it was in the world. */
    public boolean removeEntity(class_1297 entity) {
        return entities.remove(entity);
    }

    /** Stand-in: the entities in the world, unmodifiable snapshot. */
    public List<class_1297> entities() {
        return List.copyOf(entities);
    }

    /** Stand-in: ticks every entity once. */
    public void tickEntities() {
        for (class_1297 entity : entities())
            entity.tick();
    }
}
