// Stand-in for Minecraft's MinecraftClient (not the game's code). One client per JVM at a time
// (the last one created); its plain entry points do the host's side of a session: load
// resources, join a world with a local player, add and remove entities, tick, draw a frame into
// the recording provider, disconnect.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;

import software.bernie.geckolib.model.GeoModel;

public class class_310 extends class_1255<Runnable> {
    /** Packed light the stand-in world gives every entity (sky and block light at full). */
    public static final int FULL_LIGHT = 0xF000F0;

    private static class_310 instance;

    /** The world, or null while not in one. */
    public class_638 field_1687;
    /** The local player, or null while not in a world. */
    public class_746 field_1724;

    private class_3300 resourceManager = new class_3300.Classpath();
    private final class_824 blockEntityRenderDispatcher = new class_824();
    private final class_5599 entityModelLoader = new class_5599();
    private final class_4599 bufferBuilders = new class_4599();
    private final class_918 itemRenderer;
    private final class_898 entityRenderDispatcher;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** gameRenderer */
    public final class_757 field_1773;
    private final class_9779.Frame tickCounter = new class_9779.Frame();
    private class_1297 crosshairTarget;
    private final List<class_1297> attackedEntities = new ArrayList<>();
    private long ticks;
    /** The open play connection, or null. */
    private class_634 networkHandler;

    public class_310() {
        instance = this;
        this.itemRenderer = new class_918();
        this.entityRenderDispatcher = new class_898(itemRenderer);
        this.field_1773 = new class_757(this);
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

    /** getCameraEntity: the entity the frames are seen from (the local player), or null. */
    public class_1297 method_1560() {
        return field_1724;
    }

    /**
     * doAttack: the attack key's action. Attacks the entity under the crosshair (the stand-in keeps
     * it, see attackedEntities) or misses; either way the attack cooldown restarts and the main
     * hand swings. Returns whether a block was broken, which never happens in the stand-in.
     */
    private boolean doAttack() {
        if (field_1724 == null || field_1687 == null || field_1724.method_7325())
            return false;
        if (crosshairTarget != null && crosshairTarget.method_5805() && field_1687.entities().contains(crosshairTarget))
            attackedEntities.add(crosshairTarget);
        field_1724.resetLastAttackedTicks();
        field_1724.method_6104(class_1268.field_5808);
        return false;
    }

    // ---- stand-in entry points ----

    /**
     * Stand-in: (re)opens the classpath resource manager, drops the item models and GeckoLib's loaded
     * models and animations (both read again on next use), then runs the
     * client-resource reload listeners registered through Fabric's ResourceManagerHelper.
     */
    public void loadResources() {
        resourceManager = new class_3300.Classpath();
        itemRenderer.reloadModels(resourceManager);
        GeoModel.clearLoadedAssets();
        ResourceManagerHelper.get(class_3264.field_14188).runReloadListeners(resourceManager);
    }

    /** Stand-in: the open play connection, or null. */
    public class_634 networkHandler() {
        return networkHandler;
    }

    /**
     * Stand-in: opens a play connection (leaving any previous one) and fires
     * ClientPlayConnectionEvents.INIT; the handler also plays the server's side.
     */
    public class_634 connect() {
        if (networkHandler != null || field_1687 != null)
            disconnect();
        networkHandler = new class_634(this);
        ClientPlayConnectionEvents.INIT.invoker().onPlayInit(networkHandler, this);
        return networkHandler;
    }

    /**
     * Stand-in: creates a fresh world and the local player in it (leaving any previous world),
     * over the open connection or a new one, then fires ClientPlayConnectionEvents.JOIN.
     */
    public class_746 joinWorld() {
        if (field_1687 != null)
            disconnect();
        class_634 handler = networkHandler != null ? networkHandler : connect();
        class_638 world = new class_638();
        class_746 player = new class_746(world, UUID.randomUUID());
        field_1687 = world;
        field_1724 = player;
        world.addEntity(player);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, handler::sendPayload, this);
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

    /**
     * Stand-in: one game tick: queued tasks, what the server sent, every entity of the world, then
     * ClientTickEvents.END_CLIENT_TICK.
     */
    public void tick() {
        runTasks();
        if (networkHandler != null)
            networkHandler.handleIncoming();
        ticks++;
        if (field_1687 != null) {
            field_1687.tickTime();
            field_1687.tickEntities();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Stand-in: number of ticks run. */
    public long ticks() {
        return ticks;
    }

    /**
     * Stand-in: draws one frame. The recording provider is cleared; the camera is placed on the
     * camera entity (first or third person, from the options); every entity of the world is drawn
     * through the entity render dispatcher at its interpolated position relative to the camera
     * (the camera entity itself only in third person); then the first-person hands. The HUD is
     * drawn into the GUI provider (cleared too).
     */
    public void renderFrame(float tickDelta) {
        class_4597.class_4598 provider = bufferBuilders.method_23000();
        provider.clear();
        bufferBuilders.guiVertexConsumers().clear();
        tickCounter.setTickDelta(tickDelta);
        if (field_1687 == null)
            return;
        class_4184 camera = field_1773.method_19418();
        class_5498 perspective = field_1690.method_31044();
        camera.update(method_1560(), !perspective.method_31034(), perspective.isFrontView(), tickDelta);
        class_243 cameraPos = camera.method_19326();
        class_4587 matrices = new class_4587();
        WorldRenderContext worldContext = WorldRenderContext.of(camera, provider, matrices, tickCounter);
        WorldRenderEvents.START.invoker().onStart(worldContext);
        for (class_1297 entity : field_1687.entities()) {
            if (entity == camera.method_19331() && !camera.isThirdPerson())
                continue;
            class_243 pos = entity.method_30950(tickDelta);
            entityRenderDispatcher.render(entity, pos.field_1352 - cameraPos.field_1352, pos.field_1351 - cameraPos.field_1351,
                    pos.field_1350 - cameraPos.field_1350, entity.getYaw(), tickDelta, matrices, provider,
                    entityRenderDispatcher.method_23839(entity, tickDelta));
        }
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(worldContext);
        field_1773.renderHand(tickDelta, provider);
        field_1773.renderHud(tickDelta);
    }

    /** Stand-in: puts the crosshair on an entity (null: on nothing). */
    public void setCrosshairTarget(class_1297 target) {
        this.crosshairTarget = target;
    }

    /** Stand-in: the attack key is pressed once (doAttack runs). */
    public void pressAttackKey() {
        doAttack();
    }

    /** Stand-in: the entities the local player attacked, oldest first. */
    public List<class_1297> attackedEntities() {
        return List.copyOf(attackedEntities);
    }

    /**
     * Stand-in: closes the connection (firing ClientPlayConnectionEvents.DISCONNECT), then leaves
     * the world, unloading its entities; world and local player become null.
     */
    public void disconnect() {
        class_634 handler = networkHandler;
        networkHandler = null;
        if (handler != null) {
            handler.close();
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, this);
        }
        class_638 world = field_1687;
        if (world != null)
            for (class_1297 entity : world.entities())
                world.removeEntity(entity);
        field_1687 = null;
        field_1724 = null;
        crosshairTarget = null;
    }

    private class_638 requireWorld() {
        if (field_1687 == null)
            throw new IllegalStateException("Not in a world");
        return field_1687;
    }
}
