/*
 * Coordinates whip attacks between this client and a server that runs them authoritatively. A
 * handshake of Hello payloads sets the capability bits. requestAttack then sends attack requests
 * and, when allowed, starts a local prediction. Server messages decoded in the State receiver are
 * handled on the client thread by receive. Each attacker's latest accepted Start is kept in a map
 * keyed by player UUID, and apply turns it into animation on that player's HandAttackState, either
 * confirming the pending prediction or starting the authoritative swing. The end-of-tick handler
 * expires stale predictions, retries pending applications and cancels swings whose holder switched
 * away, while physicalContact reports local physics hits to the server; all state is static and
 * cleared on connect, disconnect and world change.
 */
package com.velradex.votiverpequipments.client.whip;

import com.velradex.votiverpequipments.client.physics.WhipHeldPose;
import com.velradex.votiverpequipments.client.physics.WorldWhipSolver;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.items.item.dynamic.HandAttackState;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.slf4j.LoggerFactory;

public final class WhipClient {
    /**
     * Set only from bit 1 of a server Hello; while false, requestAttack returns false,
     * cooldownProgress returns null and every server message but Hello is ignored.
     */
    private static boolean authoritative;
    /**
     * Counter for request ids. It is never reset, so ids stay unique across reconnects, and since
     * it is pre-incremented, 0 is never issued.
     */
    private static long requestId;
    private static long lastRequestNanos;
    /**
     * Nano-time until which a cooldown rejection keeps the cooldown bar from filling; 0 means no
     * such cooldown.
     */
    private static long rejectedCooldownUntil;
    /**
     * Counts ticks while not authoritative so that a Hello is resent every 20 ticks.
     */
    private static int helloTick;
    /**
     * World the current state belongs to; seeing a different client world triggers reset.
     */
    private static class_1937 world;
    private static int capabilities;
    private static boolean upgradedHello;
    /**
     * The single pending local prediction; while it exists, requestAttack sends no new request.
     */
    private static Prediction prediction;
    /**
     * Highest request id whose prediction was dropped locally; a later local Start for this id or
     * an earlier one is recorded as cancelled instead of being played.
     */
    private static long abandonedRequest;
    private static final Map<UUID, Accepted> accepted = new HashMap<>();
    /**
     * Request id, nano-time of the prediction, the player's slot value at that moment and the hand
     * state to roll back if the prediction fails.
     */
    private record Prediction(long request, long at, int slot, HandAttackState owner) {}

    /**
     * Client copy of one server Start. initialElapsed plus the time since receivedNanos gives the
     * attack's elapsed seconds. applied and cancelled make apply act at most once, localSlot is
     * the local player's slot when applied (-1 otherwise), and the contact fields throttle
     * physicalContact.
     */
    private static final class Accepted {
        final WhipProtocol.Start start;
        final long receivedNanos;
        final double initialElapsed;
        boolean applied;
        boolean cancelled;
        int localSlot = -1;
        int contactReports;
        long lastContactNanos;
        Accepted(WhipProtocol.Start start, long now, double elapsed) {
            this.start = start;
            this.receivedNanos = now;
            this.initialElapsed = elapsed;
        }
    }

    private WhipClient() {}

    public static void init() {
        WhipResources.init();
        WhipFirstPersonRenderer.init();
        PayloadTypeRegistry.playC2S().register(WhipPayloads.Hello.ID, WhipPayloads.Hello.CODEC);
        PayloadTypeRegistry.playC2S().register(WhipPayloads.Request.ID, WhipPayloads.Request.CODEC);
        PayloadTypeRegistry.playC2S().register(WhipPayloads.Contact.ID, WhipPayloads.Contact.CODEC);
        PayloadTypeRegistry.playS2C().register(WhipPayloads.State.ID, WhipPayloads.State.CODEC);

        // Decoding runs on the network thread and only a decoded message is handed to the client
        // thread; a malformed payload is logged and dropped.
        ClientPlayNetworking.registerGlobalReceiver(WhipPayloads.State.ID, (payload, context) -> {
            try {
                WhipProtocol.Message message = WhipProtocol.decode(payload.data());
                context.client().execute(() -> receive(message));
            } catch (Exception exception) {
                LoggerFactory.getLogger(WhipClient.class)
                        .warn("Ignored invalid whip state: {}", exception.getMessage());
            }
        });
        // Both connect and disconnect clear all state, so nothing carries over between servers.
        ClientPlayConnectionEvents.INIT.register((handler, client) -> reset());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
        ClientTickEvents.END_CLIENT_TICK.register(WhipClient::tick);
    }

    private static void reset() {
        // The pending prediction's hand state is told it failed before the prediction is
        // forgotten.
        if (prediction != null) prediction.owner.rejectPrediction(prediction.request);
        prediction = null;
        capabilities = 0;
        upgradedHello = false;
        abandonedRequest = 0L;
        authoritative = false;
        helloTick = 0;
        lastRequestNanos = 0L;
        rejectedCooldownUntil = 0L;
        world = null;
        accepted.clear();
        WhipSoundController.reset();
    }

    public static boolean authoritative() {
        return authoritative;
    }

    /**
     * Returns how full a 2.7 second cooldown bar is, from 0 to 1, or null when no whip is held or
     * the server is not authoritative. A pending prediction fills it linearly, e.g. 0.5 at 1.35 s
     * after predicting. Otherwise the remaining time is the larger of the rejection cooldown and
     * what is left of the local attack: a 40-tick attack with 0.1 s initial elapsed, received 0.5
     * s ago, leaves 1.4 s, which gives about 0.48.
     */
    public static Float cooldownProgress() {
        class_746 player = class_310.method_1551().field_1724;
        if (!authoritative || player == null || !WhipResources.isWhip(player.method_6047()))
            return null;
        Accepted state = accepted.get(player.method_5667());
        long now = System.nanoTime();
        if (prediction != null) {
            return (float) Math.min(1.0, (now - prediction.at) / 2.7E09);
        }
        double remainingSeconds = Math.max(0.0, (rejectedCooldownUntil - now) / 1_000_000_000.0);
        if (state != null) {
            remainingSeconds = Math.max(remainingSeconds,
                    state.start.durationTicks() / 20.0 - state.initialElapsed
                            - (now - state.receivedNanos) / 1_000_000_000.0);
        }
        // More than 2.7 s remaining would give a negative value, so the result is clamped at 0.
        return (float) Math.max(0.0, 1.0 - remainingSeconds / 2.7);
    }

    /**
     * True only for hand field_5808 holding a whip while the server is authoritative.
     */
    public static boolean suppressVanillaSwing(class_1309 player, class_1268 hand) {
        return authoritative && hand == class_1268.field_5808
                && WhipResources.isWhip(player.method_5998(hand));
    }

    /**
     * Returns false when the attack is not handled here: not authoritative, no player, player in
     * method_7325 state, or no whip held. Otherwise it returns true even when nothing is sent
     * because a prediction is pending, the cooldown is below 0.999, less than 100 ms passed since
     * the last send, or the Request channel cannot send.
     */
    public static boolean requestAttack() {
        class_310 client = class_310.method_1551();
        if (!authoritative || client.field_1724 == null || client.field_1724.method_7325()
                || !WhipResources.isWhip(client.field_1724.method_6047()))
            return false;
        long now = System.nanoTime();
        // cooldownProgress cannot return null here, because the same authority and whip checks
        // have just passed.
        if (prediction != null || cooldownProgress() < 0.999F) return true;
        if (now - lastRequestNanos >= 100_000_000L
                && ClientPlayNetworking.canSend(WhipPayloads.Request.ID)) {
            lastRequestNanos = now;
            long id = ++requestId;
            DynamicEquipmentsHandItem item = DynamicEquipmentsHandItem.findInHand(client.field_1724,
                    class_1268.field_5808);
            // Capability bit 4: the server accepts client-chosen attack variants.
            if ((capabilities & 4) != 0 && WhipResources.isManaged(item)) {
                Accepted previous = accepted.get(client.field_1724.method_5667());
                // The next variant always differs from the previous one, being (previous + 1 or 2)
                // mod 3, so after variant 2 comes 0 or 1; the first attack uses 0.
                int variant = previous == null ? 0
                        : (previous.start.variant() + 1 + ThreadLocalRandom.current().nextInt(2)) % 3;
                HandAttackState owner = item.attackState(client.field_1724, class_1268.field_5808);
                // A prediction is recorded only when the hand state accepts it, but the request is
                // sent either way.
                if (owner.predict(now, id, variant))
                    prediction = new Prediction(id, now, client.field_1724.method_31548().field_7545, owner);
                ClientPlayNetworking.send(new WhipPayloads.Request(WhipProtocol.request(id, variant)));
            } else {
                // Without bit 4 the server picks the variant and no prediction is made.
                ClientPlayNetworking.send(new WhipPayloads.Request(WhipProtocol.request(id)));
            }
        }
        return true;
    }

    /**
     * Gives the server contact time in seconds for the matching attack, e.g. 16 contact ticks give
     * 0.8, or the fallback when no Start with that sequence is stored.
     */
    public static double contactSeconds(UUID player, long sequence, double fallback) {
        Accepted state = accepted.get(player);
        return state != null && state.start.sequence() == sequence
                ? state.start.contactTicks() / 20.0 : fallback;
    }

    public static void receive(WhipProtocol.Message message) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        // A message can arrive for a new world before the tick handler sees it, so the same world
        // check runs here.
        if (world != client.field_1687) {
            reset();
            world = client.field_1687;
        }
        if (message instanceof WhipProtocol.Hello hello) {
            // Capability bit 1: the server runs whip attacks authoritatively.
            authoritative = (hello.capabilities() & 1) != 0;
            capabilities = hello.capabilities();
            // Capability bit 2: the server accepts client contact reports.
            if ((capabilities & 2) != 0 && !upgradedHello) {
                // The flag limits the upgraded Hello to once until the next reset.
                upgradedHello = true;
                ClientPlayNetworking.send(new WhipPayloads.Hello(new byte[]{1, 7}));
            }
            return;
        }
        if (!authoritative) return;
        if (message instanceof WhipProtocol.Start start) {
            Accepted previous = accepted.get(start.attacker());
            // Duplicate or older Starts for the same attacker are dropped; sequences must increase
            // per attacker.
            if (previous != null && previous.start.sequence() >= start.sequence()) return;
            // Server-tick lag becomes seconds already elapsed, e.g. 4 ticks behind is 0.2 s. It is
            // capped at GATHER_END, and apply skips any attack whose elapsed time reaches that
            // value.
            double elapsed = Math.max(0.0, (client.field_1687.method_8510() - start.serverTick()) / 20.0);
            Accepted state = new Accepted(start, System.nanoTime(), Math.min(elapsed, WhipHeldPose.GATHER_END));
            accepted.put(start.attacker(), state);
            if (client.field_1724 != null && client.field_1724.method_5667().equals(start.attacker())
                    && start.requestId() > 0 && start.requestId() <= abandonedRequest) {
                state.cancelled = true;
                state.applied = true;
            }
            // Any new local Start ends a pending rejection cooldown.
            if (client.field_1724 != null && client.field_1724.method_5667().equals(start.attacker()))
                rejectedCooldownUntil = 0L;
            apply(client, state);
        } else if (message instanceof WhipProtocol.Cancel cancel) {
            Accepted state = accepted.get(cancel.attacker());
            if (state != null && state.start.sequence() == cancel.sequence()) cancel(state);
        } else if (message instanceof WhipProtocol.Reject reject) {
            // A rejection only rolls back the prediction whose id it names.
            if (prediction != null && reject.requestId() == prediction.request) {
                prediction.owner.rejectPrediction(prediction.request);
                prediction = null;
            }
            Accepted local = client.field_1724 == null ? null : accepted.get(client.field_1724.method_5667());
            // Reason 4: the request was rejected because of cooldown.
            if (reject.reason() == 4 && reject.requestId() > 0
                    && reject.requestId() <= requestId
                    && (local == null || reject.requestId() > local.start.requestId())) {
                // The cooldown is taken only from a rejection of an id this client issued that is
                // newer than its last accepted Start. Remaining ticks count 50 ms each, so 30
                // ticks block for 1.5 s.
                rejectedCooldownUntil = System.nanoTime() + reject.remainingTicks() * 50_000_000L;
            }
        } else if (message instanceof WhipProtocol.Hit hit) {
            Accepted state = accepted.get(hit.attacker());
            class_1657 actor = client.field_1687.method_18470(hit.attacker());
            class_1297 target = client.field_1687.method_8469(hit.entityId());
            // The hit is dropped unless it matches an uncancelled attack's sequence and the
            // attacker is present, alive and not in method_7325 state. A loaded target must have
            // the expected UUID; a target that is not loaded still passes.
            if (state == null || state.cancelled || state.start.sequence() != hit.sequence()
                    || actor == null || !actor.method_5805() || actor.method_7325()
                    || target != null && !target.method_5667().equals(hit.target())) return;
            double elapsed = state.initialElapsed
                    + (System.nanoTime() - state.receivedNanos) / 1_000_000_000.0;
            // Hits play only inside a time window. It opens at 0.35 s when contact reports are
            // enabled, otherwise 0.15 s before the server contact time (0.65 s for 16 contact
            // ticks), and closes 0.25 s after the attack's duration.
            double minimum = ((capabilities & 2) != 0
                    ? 0.35
                    : state.start.contactTicks() / 20.0 - 0.15);
            if (elapsed < minimum || elapsed > state.start.durationTicks() / 20.0 + 0.25) return;
            WhipSoundController.hit(hit);
        }
    }

    /**
     * Starts the stored attack on the attacker's hand state at most once. It returns without
     * marking the attack applied when the attacker or a managed whip is not available yet, so the
     * tick loop retries. Once the elapsed time reaches GATHER_END, it marks the attack applied
     * without animating.
     */
    private static void apply(class_310 client, Accepted state) {
        if (state.applied || state.cancelled || client.field_1687 == null) return;
        double elapsed = state.initialElapsed + (System.nanoTime() - state.receivedNanos) / 1_000_000_000.0;
        if (elapsed >= WhipHeldPose.GATHER_END) {
            state.applied = true;
            return;
        }
        class_1657 player = client.field_1687.method_18470(state.start.attacker());
        if (player == null || !WhipResources.isWhip(player.method_6047())) return;
        DynamicEquipmentsHandItem item = DynamicEquipmentsHandItem.findInHand(player, class_1268.field_5808);
        if (!WhipResources.isManaged(item)) return;
        HandAttackState owner = item.attackState(player, class_1268.field_5808);
        boolean predicted = player == client.field_1724 && prediction != null
                && prediction.request == state.start.requestId();
        // If the local player changed slot since predicting, the prediction and this Start are
        // both abandoned rather than played on another item.
        if (predicted && prediction.slot != client.field_1724.method_31548().field_7545) {
            abandonedRequest = Math.max(abandonedRequest, prediction.request);
            prediction.owner.rejectPrediction(prediction.request);
            prediction = null;
            state.applied = true;
            state.cancelled = true;
            return;
        }
        boolean confirmed = predicted && prediction.slot == client.field_1724.method_31548().field_7545
                && owner.confirmPrediction(state.start.requestId(), state.start.sequence(), state.start.variant());
        // When the prediction cannot be confirmed, the authoritative swing starts at the server's
        // elapsed time instead.
        if (!confirmed) owner.acceptAuthoritative(System.nanoTime(), state.start.sequence(),
                state.start.variant(), elapsed);
        if (predicted) prediction = null;
        state.applied = true;
        // Storing the slot lets tick cancel the swing once the local player switches slot.
        if (player == client.field_1724) state.localSlot = client.field_1724.method_31548().field_7545;
    }

    /**
     * Marks the attack cancelled and asks the item registered as hlust to cancel the attacker's
     * hand field_5808 attack with that sequence.
     */
    private static void cancel(Accepted state) {
        state.cancelled = true;
        class_1792 item = ItemRegistry.getRegisteredItem("hlust");
        if (item instanceof DynamicEquipmentsHandItem handItem && WhipResources.isManaged(handItem))
            handItem.cancelOwnedAttack(state.start.attacker(), class_1268.field_5808,
                    state.start.sequence());
    }

    private static void tick(class_310 client) {
        if (client.field_1687 == null) return;
        if (world != client.field_1687) {
            reset();
            world = client.field_1687;
        }
        // A prediction is abandoned if no Start confirms it within 1.5 s or the player leaves the
        // slot or the whip, so a late Start for it is ignored.
        if (prediction != null && (System.nanoTime() - prediction.at > 1_500_000_000L
                || client.field_1724 == null
                || prediction.slot != client.field_1724.method_31548().field_7545
                || !WhipResources.isWhip(client.field_1724.method_6047()))) {
            abandonedRequest = Math.max(abandonedRequest, prediction.request);
            prediction.owner.rejectPrediction(prediction.request);
            prediction = null;
        }
        // helloTick starts at 0, so a Hello goes out on the first tick and then every 20th tick
        // until the server sets bit 1.
        if (!authoritative && helloTick++ % 20 == 0
                && ClientPlayNetworking.canSend(WhipPayloads.Hello.ID))
            ClientPlayNetworking.send(new WhipPayloads.Hello(new byte[]{1}));
        for (Accepted state : accepted.values()) {
            class_1657 actor = client.field_1687.method_18470(state.start.attacker());
            // An applied swing is cancelled when its attacker no longer holds a whip or the local
            // player changed slot. Every other entry goes through apply, which returns at once for
            // applied or cancelled ones.
            if (state.applied && !state.cancelled && actor != null
                    && (!WhipResources.isWhip(actor.method_6047())
                    || actor == client.field_1724 && state.localSlot >= 0
                    && state.localSlot != client.field_1724.method_31548().field_7545)) {
                cancel(state);
            } else {
                apply(client, state);
            }
        }
        WhipSoundController.tick(client);
    }

    /**
     * Reports a physics hit by the local player's whip to the server, only when bit 2 is set and
     * no prediction is pending. Each attack allows only the 0.45 to 1.3 s window, at most 10
     * reports and at least 50 ms between them, and each call sends at most one contact.
     */
    public static void physicalContact(class_1309 actor,
                                       HandAttackState owner, WorldWhipSolver.Result result) {
        class_310 client = class_310.method_1551();
        if (actor != client.field_1724 || !authoritative
                || (capabilities & 2) == 0 || prediction != null
                || !ClientPlayNetworking.canSend(WhipPayloads.Contact.ID)) return;
        Accepted state = accepted.get(actor.method_5667());
        long now = System.nanoTime();
        double elapsed = owner.renderElapsedSeconds(now);
        if (state == null || state.cancelled || owner.authoritativeSequence() != state.start.sequence()
                || elapsed < 0.45
                || elapsed > 1.3 || state.contactReports >= 10
                || now - state.lastContactNanos < 50_000_000L) return;
        for (WorldWhipSolver.Contact contact : result.contacts()) {
            // Only entity contacts with speed at least 0.25 on nodes past the first quarter of the
            // points count, e.g. node 5 onward with 20 points.
            if (!"entity".equals(contact.group()) || contact.speed() < 0.25
                    || contact.node() < result.points().length * 0.25
                    || !contact.colliderId().startsWith("entity:")) continue;
            int id;
            try {
                // substring(7) skips the seven characters of the entity: prefix; an id that does
                // not parse skips the contact.
                id = Integer.parseInt(contact.colliderId().substring(7));
            } catch (NumberFormatException ignored) { continue; }
            class_1297 target = client.field_1687.method_8469(id);
            if (!(target instanceof class_1309) || !target.method_5805()) continue;
            WhipSoundController.physicalCrack(actor.method_5667(), owner.sequence(), contact.point());
            state.lastContactNanos = now;
            state.contactReports++;
            ClientPlayNetworking.send(new WhipPayloads.Contact(WhipProtocol.contact(
                    state.start.sequence(), target.method_5667(), id, (int) (elapsed * 1000.0),
                    contact.point())));
            break;
        }
    }
}
