/*
 * Plays client-side whip sounds for each attack. tick() scans players whose main-hand item is a
 * managed whip and keeps a Track per player UUID. The Track records which of three cues (early
 * swish, main swish, crack) has fired for the current attack sequence. Each cue fires at most once
 * as elapsed time passes its threshold relative to the contact time. hit() handles hit messages,
 * drops repeated or older sequences per attacker, and plays crack and hit sounds. physicalCrack()
 * shares the Track with tick(), so a crack from a hit is not played again. reset() clears all
 * state.
 */
package com.velradex.votiverpequipments.client.whip;

import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.items.item.dynamic.HandAttackState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_742;

public final class WhipSoundController {
    private static final Map<UUID, Track> tracks = new HashMap<>();
    /**
     * Highest hit sequence handled per attacker; hit() drops any hit at or below it.
     */
    private static final Map<UUID, Long> hitSequences = new HashMap<>();
    /**
     * The cue flags refer to the attack whose number is held in sequence.
     */
    private static final class Track { long sequence; boolean backswing; boolean swish; boolean crack; }
    private WhipSoundController() {}
    public static void reset() { tracks.clear(); hitSequences.clear(); }

    public static void tick(class_310 client) {
        if (client.field_1687 == null) return;
        for (class_742 player : client.field_1687.method_18456()) {
            if (!WhipResources.isWhip(player.method_6047())) continue;
            DynamicEquipmentsHandItem item = DynamicEquipmentsHandItem.findInHand(player, class_1268.field_5808);
            if (!WhipResources.isManaged(item)) continue;
            HandAttackState state = item.attackState(player, class_1268.field_5808);
            // A sequence of zero or less means no attack has started.
            if (state.sequence() <= 0L) continue;
            Track track = tracks.computeIfAbsent(player.method_5667(), ignored -> new Track());
            double elapsed = state.elapsedSeconds(System.nanoTime());
            // A new attack clears the flags so each cue can fire once per swing.
            if (track.sequence != state.sequence()) { track.sequence = state.sequence(); track.backswing = track.swish = track.crack = false; }
            double contact = WhipClient.contactSeconds(player.method_5667(), state.authoritativeSequence(),
                    item.getConfig().getAttackContactSeconds().getOrDefault(state.clip(), 0.8));
            // Sound origin: the player position raised by method_5751() minus 0.3, then moved 0.6
            // along method_5828(1f).
            class_243 point = player.method_19538().method_1031(0, player.method_5751() - .3, 0).method_1019(player.method_5828(1f).method_1021(.6));
            // The flag is set as soon as the window opens, even when it is too late to play; first
            // seen at 0.3 s, the cue is skipped rather than played late.
            if (!track.backswing && elapsed >= .08) {
                track.backswing = true;
                // Seed offsets such as +7 and +17 give each cue of one swing a different pitch.
                if (elapsed <= .23) play("whip.swish", point, .16f, track.sequence + 7);
            }
            // With contact at 0.8 s, the main swish can play only between 0.42 and 0.67 s.
            if (!track.swish && elapsed >= contact - .38) {
                track.swish = true;
                if (elapsed <= contact - .13) play("whip.swish", point, .45f, track.sequence);
            }
            if (!track.crack && elapsed >= contact) {
                track.crack = true;
                // The crack is played only within 0.25 s after contact.
                if (elapsed <= contact + .25) play("whip.crack", point, .8f, track.sequence + 17);
            }
        }
    }

    public static void hit(WhipProtocol.Hit hit) {
        long last = hitSequences.getOrDefault(hit.attacker(), 0L);
        // Repeated and out-of-order hits are ignored.
        if (hit.sequence() <= last) return;
        hitSequences.put(hit.attacker(), hit.sequence());
        class_310 client = class_310.method_1551();
        class_1657 actor = client.field_1687 == null ? null : client.field_1687.method_18470(hit.attacker());
        DynamicEquipmentsHandItem item = actor == null ? null : DynamicEquipmentsHandItem.findInHand(actor, class_1268.field_5808);
        // Keyed by the item's local attack sequence, so the crack flag it sets also stops tick()
        // from cracking again for that swing.
        if (WhipResources.isManaged(item)) physicalCrack(hit.attacker(), item.attackState(actor, class_1268.field_5808).sequence(), new double[]{hit.x(), hit.y(), hit.z()});
        play("whip.hit", new class_243(hit.x(), hit.y(), hit.z()), .5f, hit.sequence() + 37);
    }
    public static void physicalCrack(UUID actor, long sequence, double[] point) {
        Track track = tracks.computeIfAbsent(actor, ignored -> new Track());
        if (track.sequence != sequence) { track.sequence = sequence; track.backswing = track.swish = track.crack = false; }
        // A crack already played for this swing, by tick() or an earlier hit, is not repeated.
        if (track.crack) return;
        track.crack = true;
        play("whip.crack", new class_243(point[0], point[1], point[2]), .8f, sequence + 17);
    }

    private static void play(String event, class_243 point, float volume, long seed) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;
        // Small deterministic pitch variation derived from the seed
        float pitch = 1f + ((((seed * 6364136223846793005L) >>> 48) & 0xffff) / 65535f - .5f) * .08f;
        client.field_1687.method_8486(point.field_1352, point.field_1351, point.field_1350,
                class_3414.method_47908(WhipResources.id(event)), class_3419.field_15248, volume, pitch, false);
    }
}
