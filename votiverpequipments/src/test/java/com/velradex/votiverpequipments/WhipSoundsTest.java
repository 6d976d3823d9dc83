package com.velradex.votiverpequipments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.items.item.dynamic.HandAttackState;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_310;
import net.minecraft.class_745;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The whip's sound cues, timed by its attack state; hit and crack sounds. */
@ExtendWith(GameTestExtension.class)
class WhipSoundsTest {
    /** A sound heard, with the attack's elapsed seconds when it was played. */
    private record Heard(String name, float volume, double elapsed) {
    }

    private static class_745 otherWithWhip(class_310 client) {
        class_745 other = client.addEntity(new class_745(client.field_1687, UUID.randomUUID()));
        other.method_5673(class_1304.field_6173, WhipServer.whip());
        return other;
    }

    private static HandAttackState state(class_745 player) {
        return ((DynamicEquipmentsHandItem) ItemRegistry.getRegisteredItem("hlust")).attackState(player, class_1268.field_5808);
    }

    /** Ticks every 20 ms until the attack is that far in, collecting the sounds played. */
    private static List<Heard> listen(class_310 client, HandAttackState state, double untilSeconds) throws InterruptedException {
        List<Heard> heard = new ArrayList<>();
        while (state.elapsedSeconds(System.nanoTime()) < untilSeconds) {
            int before = client.field_1687.playedSounds().size();
            client.tick();
            double elapsed = state.elapsedSeconds(System.nanoTime());
            client.field_1687.playedSounds().stream().skip(before)
                    .forEach(sound -> heard.add(new Heard(sound.id().method_12832(), sound.volume(), elapsed)));
            Thread.sleep(20);
        }
        return heard;
    }

    @Test
    void cuesPlayOncePerAttackInsideTheirWindowsWithTheConfigsContact() throws InterruptedException {
        class_310 client = WhipServer.join(0);
        class_745 other = otherWithWhip(client);
        DynamicEquipmentsHandItem.recordAttack(other, class_1268.field_5808);

        List<Heard> heard = listen(client, state(other), 1.3);
        assertEquals(List.of("whip.swish", "whip.swish", "whip.crack"), heard.stream().map(Heard::name).toList());
        assertEquals(List.of(0.16f, 0.45f, 0.8f), heard.stream().map(Heard::volume).toList());
        assertTrue(heard.get(0).elapsed() <= 0.25 && heard.get(1).elapsed() <= 0.69, heard.toString());
        assertTrue(heard.get(2).elapsed() >= 0.8 && heard.get(2).elapsed() < 1.0, heard.toString());
    }

    @Test
    void aLateStartSkipsTheMissedCueAndTheServersContactTimesTheCrack() throws InterruptedException {
        class_310 client = WhipServer.join(1);
        class_745 other = otherWithWhip(client);
        WhipServer.send(client, WhipServer.start(other.method_5667(), 1, 0, 0, client.field_1687.method_8510() - 6, 20));

        List<Heard> heard = listen(client, state(other), 1.4);
        assertEquals(List.of("whip.swish", "whip.crack"), heard.stream().map(Heard::name).toList());
        assertTrue(heard.get(1).elapsed() >= 1.0, heard.toString());
    }

    @Test
    void aHitPlaysOncePerSequenceAndItsPhysicalCrackReplacesTheTimedOne() throws InterruptedException {
        class_310 client = WhipServer.join(1 | 2);
        class_745 other = otherWithWhip(client);
        WhipServer.send(client, WhipServer.start(other.method_5667(), 1, 0, 0, client.field_1687.method_8510(), 16));

        List<Heard> heard = listen(client, state(other), 0.5);
        WhipServer.send(client, WhipServer.hit(other.method_5667(), 1, UUID.randomUUID(), 9999));
        WhipServer.send(client, WhipServer.hit(other.method_5667(), 1, UUID.randomUUID(), 9999));
        heard.addAll(listen(client, state(other), 1.3));
        assertEquals(1, heard.stream().filter(sound -> sound.name().equals("whip.hit")).count());
        List<Heard> cracks = heard.stream().filter(sound -> sound.name().equals("whip.crack")).toList();
        assertEquals(1, cracks.size());
        assertTrue(cracks.getFirst().elapsed() < 0.8, heard.toString());
    }
}
