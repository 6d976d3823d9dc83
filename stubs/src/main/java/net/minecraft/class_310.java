// Stand-in for Minecraft's MinecraftClient (not the game's code). One client per JVM at a time
// (the last one created); its plain entry points do the host's side of a session: load
// resources, join a world with a local player, add and remove entities, tick, draw a frame into
// the recording provider, disconnect.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_310 extends class_1255<Runnable> {
    /** Packed light the stand-in world gives every entity (sky and block light at full). */
    public static final int FULL_LIGHT = 0xF000F0;

    private static class_310 instance;

    /** The world, or null while not in one. */
    public class_638 field_1687;
    /** The local player, or null while not in a world. */
    public class_746 field_1724;

    private class_3300 resourceManager = new class_3300.Classpath();
    private final List<class_4013> reloaders = new ArrayList<>();
    private final class_824 blockEntityRenderDispatcher = new class_824();
    private final class_5599 entityModelLoader = new class_5599();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_918 itemRenderer;
    private final class_898 entityRenderDispatcher;
    private long ticks;

    public class_310() {
        instance = this;
        this.itemRenderer = new class_918();
        this.entityRenderDispatcher = new class_898(itemRenderer);
    }

    /** The client, or null before one is created. */
    public static class_310 method_1551() {
        return instance;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public class_824 method_31975() {
        return blockEntityRenderDispatcher;
    }

    public class_5599 method_31974() {
        return entityModelLoader;
    }

    public class_4599 method_22940() {
        return bufferBuilders;
    }

    public class_918 method_1480() {
        return itemRenderer;
    }

    public class_898 method_1561() {
        return entityRenderDispatcher;
    }

    // ---- stand-in entry points ----

    /** Stand-in: adds a reloader that each {@link #loadResources()} calls. */
    public void registerReloader(class_4013 reloader) {
        reloaders.add(reloader);
    }

    /** Stand-in: (re)opens the classpath resource manager and runs every reloader with it. */
    public void loadResources() {
        resourceManager = new class_3300.Classpath();
        for (class_4013 reloader : List.copyOf(reloaders))
            reloader.method_14491(resourceManager);
    }

    /** Stand-in: creates a fresh world and the local player in it (leaving any previous world). */
    public class_746 joinWorld() {
        if (field_1687 != null)
            disconnect();
        class_638 world = new class_638();
        class_746 player = new class_746(world, UUID.randomUUID());
        field_1687 = world;
        field_1724 = player;
        world.addEntity(player);
        return player;
    }

    /** Stand-in: puts an entity (created for the current world) into it. */
    public <E extends class_1297> E addEntity(E entity) {
        requireWorld().addEntity(entity);
        return entity;
    }

    /** Stand-in: takes an entity out of the current world. */
    public void removeEntity(class_1297 entity) {
        requireWorld().removeEntity(entity);
    }

    /** Stand-in: one game tick: queued tasks, then every entity of the world. */
    public void tick() {
        runTasks();
        ticks++;
        if (field_1687 != null)
            field_1687.tickEntities();
    }

    /** Stand-in: number of ticks run. */
    public long ticks() {
        return ticks;
    }

    /**
     * Stand-in: draws one frame. The recording provider is cleared, then every entity of the world
     * is drawn through the entity render dispatcher, placed relative to the local player.
     */
    public void renderFrame(float tickDelta) {
        class_4597.class_4598 provider = bufferBuilders.method_23000();
        provider.clear();
        if (field_1687 == null)
            return;
        double cx = field_1724 != null ? field_1724.getX() : 0;
        double cy = field_1724 != null ? field_1724.getY() : 0;
        double cz = field_1724 != null ? field_1724.getZ() : 0;
        class_4587 matrices = new class_4587();
        for (class_1297 entity : field_1687.entities())
            entityRenderDispatcher.render(entity, entity.getX() - cx, entity.getY() - cy, entity.getZ() - cz,
                    0f, tickDelta, matrices, provider, FULL_LIGHT);
    }

    /** Stand-in: leaves the world; world and local player become null. */
    public void disconnect() {
        field_1687 = null;
        field_1724 = null;
    }

    private class_638 requireWorld() {
        if (field_1687 == null)
            throw new IllegalStateException("Not in a world");
        return field_1687;
    }
}
