/*
 * Tracks which players the client has subscribed to and the newest equipment-data version it has
 * accepted for each, in static concurrent collections. subscribe and unsubscribe change the set
 * and send a small JSON message only when membership actually changes, so repeated calls send
 * nothing more. Each message is written with writeUTF into an EquipmentsPayload and sent through
 * the given PacketSender or through ClientPlayNetworking. Send failures are logged and swallowed.
 * The version map is read when subscribing, to report knownVersion, and written by
 * tryUpdateEquipmentVersion. reset empties both collections.
 */
package com.velradex.votiverpequipments.client;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Equipment-side subscription state (client).
 *
 * Keeps the subscriptions sent to the equipment server and stores which
 * equipment-data versions we've already seen so we can ignore out-of-order packets.
 */
public final class EquipmentSubscriptionState {
    /**
     * Concurrent key set, so membership checks and updates from different callbacks need no
     * external locking.
     */
    @NotNull
    private static final Set<UUID> subscribed = ConcurrentHashMap.newKeySet();

    /**
     * Last accepted version per UUID; an absent entry reads as 0 through getEquipmentVersion.
     */
    @NotNull
    private static final Map<UUID, Long> equipmentVersions = new ConcurrentHashMap<>();

    private EquipmentSubscriptionState() {
    }

    public static void subscribe(
            @NotNull final UUID targetUuid
    ) {
        // add returns false when the UUID is already present, so a second subscribe for the same
        // UUID sends nothing.
        if (subscribed.add(targetUuid))
            sendSubscribe(targetUuid, getEquipmentVersion(targetUuid), null);
    }

    /**
     * Subscribe via a raw {@link PacketSender} instead of {@link ClientPlayNetworking}.
     */
    public static void subscribeViaSender(
            @NotNull final PacketSender sender,
            @NotNull final UUID targetUuid
    ) {
        // Shares the subscribed set with subscribe, so a UUID already subscribed by either path is
        // not sent again by the other.
        if (!subscribed.add(targetUuid))
            return;

        sendSubscribe(targetUuid, getEquipmentVersion(targetUuid), sender);
    }

    public static void unsubscribe(
            @NotNull final UUID targetUuid
    ) {
        // Sends only when the UUID was actually subscribed; unsubscribe messages always go through
        // ClientPlayNetworking.
        if (subscribed.remove(targetUuid))
            sendUnsubscribe(targetUuid);
    }

    public static boolean isSubscribed(
            @NotNull final UUID targetUuid
    ) {
        return subscribed.contains(targetUuid);
    }

    public static long getEquipmentVersion(
            @NotNull final UUID uuid
    ) {
        return equipmentVersions.getOrDefault(uuid, 0L);
    }

    /**
     * Records the new equipment version if it's >= what we've stored.
     * Returns true if accepted (written), false if rejected (older than cached).
     */
    public static boolean tryUpdateEquipmentVersion(
            @NotNull final UUID uuid,
            final long incomingVersion
    ) {
        final Long cached = equipmentVersions.get(uuid);

        // Equal versions are accepted, so a resent snapshot applies again. Example: cached 5,
        // incoming 4 is rejected; incoming 5 or 6 is stored.
        if (cached != null && incomingVersion < cached)
            return false;

        equipmentVersions.put(uuid, incomingVersion);
        return true;
    }

    public static void reset() {
        // Clears local state only; no unsubscribe messages are sent.
        subscribed.clear();
        equipmentVersions.clear();
    }

    private static void sendSubscribe(
            @NotNull final UUID targetUuid,
            final long knownVersion,
            final PacketSender senderOrNull
    ) {
        try {
            // A UUID prints in hyphenated hex, which needs no escaping, so concatenation gives
            // valid JSON such as {"action":"subscribe","uuid":"…","knownVersion":0}.
            final String json = "{\"action\":\"subscribe\",\"uuid\":\"" + targetUuid
                    + "\",\"knownVersion\":" + knownVersion + "}";
            sendJson(json, senderOrNull);
        } catch (final Throwable t) {
            LOG.debug("Subscribe send failed for {}", targetUuid, t);
        }
    }

    private static void sendUnsubscribe(
            @NotNull final UUID targetUuid
    ) {
        try {
            final String json = "{\"action\":\"unsubscribe\",\"uuid\":\"" + targetUuid + "\"}";
            sendJson(json, null);
        } catch (final Throwable t) {
            LOG.debug("Unsubscribe send failed for {}", targetUuid, t);
        }
    }

    private static final Logger LOG =
            LoggerFactory.getLogger(EquipmentSubscriptionState.class);

    private static void sendJson(
            @NotNull final String json,
            final PacketSender senderOrNull
    ) throws Exception {
        final ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // writeUTF writes a two-byte length and then modified UTF-8, so the payload is that prefix
        // followed by the text, and it throws if the encoded text exceeds 65535 bytes.
        out.writeUTF(json);

        final EquipmentsPayload payload = new EquipmentsPayload(out.toByteArray());

        try {
            // A non-null sender is used when given; null falls back to ClientPlayNetworking.
            if (senderOrNull != null) {
                senderOrNull.sendPacket(payload);
                LOG.info("[Equipments] Sent (sender) {} bytes: {}", payload.data().length, json);
            } else {
                ClientPlayNetworking.send(payload);
                LOG.info("[Equipments] Sent (client) {} bytes: {}", payload.data().length, json);
            }
        } catch (final Throwable t) {
            LOG.warn("[Equipments] Failed to send packet: {} ({})", t.getClass().getSimpleName(), t.getMessage());
            // Rethrown after logging, so the caller's catch also logs it at debug.
            throw t;
        }
    }
}
