/*
 * Sets up the client side of equipment syncing and applies incoming equipment snapshots to
 * EquipmentLibAPI. onInitializeClient registers the payload codec for both directions. It then
 * adds hooks that subscribe the local player from a tick and other players as their entities load,
 * unsubscribe and clear render state when they unload, and reset all state on connect and
 * disconnect. Incoming payloads are read as UTF-8 JSON and parsed into ModelPacketData, then
 * queued to handle through the client's execute. handle drops stale versions, builds per-UUID
 * lists of GeckoLib items and plain display stacks, starts their animations, and replaces entries
 * only for UUIDs named in the packet.
 */
package com.velradex.votiverpequipments.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velradex.equipmentlib.api.EquipmentLibAPI;
import com.velradex.equipmentlib.client.model.compiled.AttachmentTarget;
import com.velradex.votiverpequipments.api.ModelPacketData;
import com.velradex.votiverpequipments.client.whip.WhipClient;
import com.velradex.votiverpequipments.common.items.armor.basic.animated.AnimatedEquipmentsArmorItem;
import com.velradex.votiverpequipments.common.items.item.basic.animated.AnimatedEquipmentsItem;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;
import com.velradex.votiverpequipments.common.scanner.ResourceScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;

public class VotiveRPEquipmentsClient implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(VotiveRPEquipmentsClient.class);
    /**
     * Default Gson maps JSON keys onto ModelPacketData fields by field name.
     */
    private static final Gson GSON = new GsonBuilder().create();

    // Name prefixes for plain (non-GeckoLib) items shown on the player:
    // "<prefix><materialPath>_<cmd>".
    private static final String DYNAMIC_ITEM_PREFIX = "itemonpart_";
    /**
     * Hand variant: same name shape, but the stack keeps its own custom model data and is flagged
     * for the hand.
     */
    private static final String DYNAMIC_HAND_PREFIX = "itemonhand_";

    // Parsed stacks cached by full name.
    private static final Map<String, class_1799> DYNAMIC_STACK_CACHE =
            new ConcurrentHashMap<>();

    /** Channel used for equipment packets. */
    @NotNull
    public static final class_2960 CHANNEL = EquipmentsPayload.CHANNEL;

    /**
     * Set in onInitializeClient; volatile so other threads see the instance once it is published.
     */
    private static volatile VotiveRPEquipmentsClient INSTANCE;

    public static VotiveRPEquipmentsClient getInstanceOrNull() {
        return INSTANCE;
    }

    @NotNull
    public static VotiveRPEquipmentsClient getInstance() {
        final VotiveRPEquipmentsClient inst = INSTANCE;

        // Throws before onInitializeClient has run; getInstanceOrNull is the non-throwing variant.
        if (inst == null)
            throw new IllegalStateException("VotiveRPEquipmentsClient not initialized yet");

        return inst;
    }

    /**
     * Forgets the parsed display stacks, so the next snapshot builds them against the current
     * resources.
     */
    public static void clearDynamicStackCache() {
        DYNAMIC_STACK_CACHE.clear();
    }

    @Override
    public void onInitializeClient() {
        // Published first, so getInstance works inside every callback registered below.
        INSTANCE = this;
        LOGGER.info("Initializing VotiveRP Equipments Client...");

        // Register the payload type for both directions before any play connection starts.
        PayloadTypeRegistry.playC2S().register(EquipmentsPayload.ID, EquipmentsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(EquipmentsPayload.ID, EquipmentsPayload.CODEC);

        LOGGER.info("[Equipments] Payload type registered for channel {}", EquipmentsPayload.CHANNEL);

        // The whip: its payload types, receivers and tick, its resources and first-person pass.
        WhipClient.init();

        // Register resource scanner for asset loading
        ResourceScanner.registerResourceListener();
        LOGGER.info("Resource scanner registered");

        // Weapon→sheath CMD pairs, rebuilt on every resource reload.
        SheathCmdIndex.register();

        // Decodes and parses here, then passes the snapshot to handle through client().execute,
        // which queues it on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(EquipmentsPayload.ID, (payload, context) -> {
            // The whole payload is taken as UTF-8 JSON text; no length prefix is read.
            final String json = new String(payload.data(), StandardCharsets.UTF_8);

            LOGGER.info("[Equipments] Received payload ({} bytes): {}",
                    payload.data().length,
                    json.length() > 200 ? json.substring(0, 200) + "..." : json);

            final ModelPacketData data;

            try {
                // Malformed JSON throws and is caught; empty input makes Gson return null instead,
                // which the check below handles.
                data = GSON.fromJson(json, ModelPacketData.class);
            } catch (final Exception e) {
                LOGGER.warn("[Equipments] Failed to parse incoming packet: {}", e.getMessage());
                return;
            }

            if (data == null || data.getModels() == null) {
                LOGGER.warn("[Equipments] Parsed packet is null or has no models");
                return;
            }

            LOGGER.info("[Equipments] Snapshot has {} models for subject {}",
                    data.getModels().size(), data.getSubjectUuid());

            context.client().execute(() -> handle(data));
        });

        LOGGER.info("[Equipments] Global receiver registered");

        // Per-connection cleanup: reset subscription state on INIT so the new
        // session doesn't carry models from the old one.
        ClientPlayConnectionEvents.INIT.register((handler, client) -> {
            LOGGER.info("[Equipments] INIT: resetting subscription state for new connection");
            EquipmentSubscriptionState.reset();
            EquipmentLibAPI.getInstance().clearAll();
        });

        // Self-subscribe on the first tick where the player exists and the payload can be sent.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // No local player yet, so there is nothing to subscribe on this tick.
            if (client.field_1724 == null)
                return;

            final UUID self = client.field_1724.method_5667();

            // Once subscribed, each tick stops here, so the self-subscription is sent once per
            // connection until reset clears the set.
            if (EquipmentSubscriptionState.isSubscribed(self))
                return;

            // canSend stays false until the server accepts this channel, so subscribing waits for
            // a later tick instead of failing now.
            if (ClientPlayNetworking.canSend(EquipmentsPayload.ID)) {
                LOGGER.info("[Equipments] tick: self-subscribing for {}", self);
                EquipmentSubscriptionState.subscribe(self);
            }
        });

        // When another player entity becomes visible on the client, subscribe so we
        // get their equipments.
        ClientEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (entity instanceof class_742) {
                final class_310 mc = class_310.method_1551();

                // The UUID comparison skips the local player, which the tick hook subscribes
                // instead.
                if (mc.field_1724 != null && !entity.method_5667().equals(mc.field_1724.method_5667())) {
                    LOGGER.info("[Equipments] ENTITY_LOAD: subscribing for {}", entity.method_5667());
                    EquipmentSubscriptionState.subscribe(entity.method_5667());
                }
            }
        });

        ClientEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            if (entity instanceof class_742) {
                final UUID uuid = entity.method_5667();
                EquipmentSubscriptionState.unsubscribe(uuid);

                // Tear down any Gecko render managers still bound to this entity id.
                EquipmentLibAPI.getInstance().clearGeckoManagersForEntity(
                        entity.method_5628(),
                        EquipmentLibAPI.getInstance().getRenderingEquipments(uuid)
                );

                // Runs after the Gecko managers are cleared, because those are found from the
                // rendering equipments that this call removes for the UUID.
                EquipmentLibAPI.getInstance().clearForUuid(uuid);
            }
        });

        // Clean up state on disconnect
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Same cleanup as INIT, so no state survives the disconnect even before a new
            // connection starts.
            EquipmentSubscriptionState.reset();
            EquipmentLibAPI.getInstance().clearAll();
        });
    }

    /**
     * Request equipment models for the given UUID.
     * @deprecated forwards to EquipmentSubscriptionState.subscribe.
     */
    @Deprecated
    public void requestModelForUuid(@NotNull final UUID uuid) {
        EquipmentSubscriptionState.subscribe(uuid);
    }

    /**
     * Applies one snapshot on the client thread, as queued by the receiver; nothing is written to
     * the API until every model entry has been walked.
     */
    public void handle(
            final @NonNull ModelPacketData modelPacketData
    ) {
        // A null subject or a non-positive version skips the version check entirely. Example: with
        // 7 cached, incoming 5 returns early, while incoming 0 is applied and leaves the cache at
        // 7.
        final UUID subjectUuid = modelPacketData.getSubjectUuid();
        final long version = modelPacketData.getVersion();

        // Drop packets older than the last accepted version; a missing version (0) is always accepted.
        if (subjectUuid != null && version > 0L
                && !EquipmentSubscriptionState.tryUpdateEquipmentVersion(subjectUuid, version)) {
            return;
        }

        final EquipmentLibAPI api = EquipmentLibAPI.getInstance();
        // Entries are put into this map in the commit loop below.
        final Map<UUID, List<GeoItem>> renderingEquipments = api.getRenderingEquipmentsOfUUID();

        // Build the new state locally and commit it at the end.
        final HashMap<UUID, List<GeoItem>> newModels = new HashMap<>();
        final HashMap<UUID, List<EquipmentLibAPI.DisplayItem>> newDisplayItems = new HashMap<>();
        // Holds every UUID named in the packet, even ones with no usable model, so the commit can
        // empty them.
        final HashSet<UUID> uuidsInPacket = new HashSet<>();

        modelPacketData.getModels().forEach(modelPacket -> {
            final UUID uuid = modelPacket.getUuid();
            if (uuid == null) return;

            uuidsInPacket.add(uuid);

            final String mod = modelPacket.getMod();
            final String name = modelPacket.getName();

            // put replaces the list, so a missing mod or name also discards models gathered for
            // this UUID earlier in the same packet.
            if (mod == null || mod.isEmpty() || name == null || name.isEmpty()) {
                newModels.put(uuid, new ArrayList<>());
                return;
            }

            // Plain item attached to the player's body — no model, no animations.
            if (name.startsWith(DYNAMIC_ITEM_PREFIX)) {
                newModels.computeIfAbsent(uuid, k -> new ArrayList<>());
                // Example: itemonpart_iron_sword_12 becomes a minecraft:iron_sword stack whose
                // custom model data is SheathCmdIndex.resolveSheathCmd(12).
                final class_1799 stack = buildDynamicItemStack(name, DYNAMIC_ITEM_PREFIX);

                // A malformed name adds no display item, but the UUID still has an empty model
                // list.
                if (stack != null)
                    newDisplayItems.computeIfAbsent(uuid, k -> new ArrayList<>())
                            .add(new EquipmentLibAPI.DisplayItem(stack, AttachmentTarget.BODY));

                return;
            }

            // Same as itemonpart, but the display item is flagged for the hand.
            if (name.startsWith(DYNAMIC_HAND_PREFIX)) {
                newModels.computeIfAbsent(uuid, k -> new ArrayList<>());
                // Example: itemonhand_iron_sword_12 becomes a minecraft:iron_sword stack with
                // custom model data 12.
                final class_1799 stack = buildDynamicItemStack(name, DYNAMIC_HAND_PREFIX);

                if (stack != null)
                    newDisplayItems.computeIfAbsent(uuid, k -> new ArrayList<>())
                            .add(new EquipmentLibAPI.DisplayItem(stack, AttachmentTarget.BODY, true));

                return;
            }

            final class_2960 itemId;
            try {
                // If building the identifier throws, the UUID's list is emptied, just as for a
                // missing name.
                itemId = class_2960.method_60655(mod, name);
            } catch (Exception e) {
                LOGGER.warn("Bad identifier in equipments packet: {}:{}", mod, name);
                newModels.put(uuid, new ArrayList<>());
                return;
            }

            final class_1792 item = ItemRegistry.getItem(itemId);

            // An unregistered id also empties the UUID's list, discarding earlier entries from
            // this packet.
            if (item == null) {
                newModels.put(uuid, new ArrayList<>());
                return;
            }

            // Non-Gecko items have no model to render.
            if (!(item instanceof GeoItem geoItem))
                return;

            // A UUID whose entries are all non-Gecko never gets a list here; the commit's
            // getOrDefault still gives it an empty one.
            newModels.computeIfAbsent(uuid, k -> new ArrayList<>()).add(geoItem);

            // Gecko item entries need a non-null animations list, since it is iterated directly
            // below.
            final List<String> animations = modelPacket.getAnimations();

            if (item instanceof AnimatedEquipmentsArmorItem animatedEquipmentsArmorItem) {
                // Merges the packet's animation names into the item's own list, skipping ones
                // already present; none are removed here.
                final List<String> animationsItem = animatedEquipmentsArmorItem.getAnimations();

                animations.forEach(anim -> {
                    if (!animationsItem.contains(anim))
                        animationsItem.add(anim);
                });

                final Map<String, AnimationController<?>> animationControllers =
                        animatedEquipmentsArmorItem.getAnimationsControllers();

                // Start every listed animation whose controller isn't already running.
                animationsItem.forEach(animation -> {
                    // Names with no controller are ignored. Example: list [idle, swing] where only
                    // idle has a stopped controller starts idle and skips swing.
                    final AnimationController<?> controller = animationControllers.get(animation);
                    if (controller != null && controller.getAnimationState() != AnimationController.State.RUNNING) {
                        controller.setAnimation(RawAnimation.begin().thenPlay(animation));
                    }
                });
            } else if (item instanceof AnimatedEquipmentsItem animatedEquipmentsItem) {
                // Same merge-and-start steps as the armor branch, applied to this item's list and
                // controllers.
                final List<String> animationsItem = animatedEquipmentsItem.getAnimations();

                animations.forEach(anim -> {
                    if (!animationsItem.contains(anim))
                        animationsItem.add(anim);
                });

                final Map<String, AnimationController<?>> animationControllers =
                        animatedEquipmentsItem.getAnimationsControllers();

                animationsItem.forEach(animation -> {
                    final AnimationController<?> controller = animationControllers.get(animation);
                    if (controller != null && controller.getAnimationState() != AnimationController.State.RUNNING) {
                        controller.setAnimation(RawAnimation.begin().thenPlay(animation));
                    }
                });
            }
        });

        // Commit: for every UUID we saw in the packet (including empty lists for
        // players which unequipped), overwrite the old entry. UUIDs not in the packet stay
        // untouched.
        uuidsInPacket.forEach(uuid -> {
            renderingEquipments.put(uuid, newModels.getOrDefault(uuid, new ArrayList<>()));
            // Receives null when the UUID had no display stacks in this packet.
            api.setDisplayItems(uuid, newDisplayItems.get(uuid));
        });
    }

    /**
     * Parse a name of the form {@code <prefix><materialPath>_<cmd>} into a stack of
     * {@code minecraft:<materialPath>} carrying custom model data {@code cmd}.
     * Returns null if the name is malformed or the material resolves to air.
     */
    private static class_1799 buildDynamicItemStack(
            @NonNull final String name,
            @NonNull final String prefix
    ) {
        // Keyed by the full name including the prefix, so body and hand variants of one material
        // and CMD are cached apart; failed parses are never cached and are parsed again each time.
        final class_1799 cached = DYNAMIC_STACK_CACHE.get(name);

        if (cached != null)
            return cached;

        final String payload = name.substring(prefix.length());
        final int lastUnderscore = payload.lastIndexOf('_');

        // Needs a non-empty material before the last underscore and a non-empty CMD after it.
        // Example: iron_sword_12 splits at index 10 into iron_sword and 12, while _12, iron_ and
        // names with no underscore are rejected.
        if (lastUnderscore <= 0 || lastUnderscore == payload.length() - 1) {
            LOGGER.warn("[Equipments] Bad dynamic item name (no material/cmd split): {}", name);
            return null;
        }

        final String materialPath = payload.substring(0, lastUnderscore);
        final String cmdString = payload.substring(lastUnderscore + 1);

        final int cmd;
        try {
            // Negative numbers such as -3 parse; values outside int range fail here.
            cmd = Integer.parseInt(cmdString);
        } catch (final NumberFormatException e) {
            LOGGER.warn("[Equipments] Bad dynamic item cmd '{}' in name {}", cmdString, name);
            return null;
        }

        final class_2960 materialId;
        try {
            materialId = class_2960.method_60655("minecraft", materialPath);
        } catch (final Exception e) {
            LOGGER.warn("[Equipments] Bad dynamic item material path '{}' in name {}", materialPath, name);
            return null;
        }

        final class_1792 item = class_7923.field_41178.method_10223(materialId);

        // Rejects a material that resolves to null or to the empty item compared here, so no blank
        // stack is shown.
        if (item == null || item == class_1802.field_8162) {
            LOGGER.warn("[Equipments] Dynamic item material '{}' resolved to AIR/null — skip ({})", materialPath, name);
            return null;
        }

        final class_1799 stack = new class_1799(item);
        // A weapon worn on the body shows its sheath; in the hand it keeps the weapon CMD.
        stack.method_57379(class_9334.field_49637,
                new class_9280(DYNAMIC_ITEM_PREFIX.equals(prefix) ? SheathCmdIndex.resolveSheathCmd(cmd) : cmd));

        // Stored only after every check passes; later snapshots naming it get this same stack
        // instance until clearDynamicStackCache runs.
        DYNAMIC_STACK_CACHE.put(name, stack);
        return stack;
    }
}
