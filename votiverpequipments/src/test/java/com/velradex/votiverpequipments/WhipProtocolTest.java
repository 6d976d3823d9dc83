package com.velradex.votiverpequipments;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.votiverpequipments.client.whip.WhipClient;
import com.velradex.votiverpequipments.client.whip.WhipPayloads;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.items.item.dynamic.HandAttackState;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_2616;
import net.minecraft.class_2960;
import net.minecraft.class_745;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The whip protocol with the server and the attack key. */
@ExtendWith(GameTestExtension.class)
class WhipProtocolTest {
    private static final class_2960 HELLO = WhipPayloads.Hello.ID.id();
    private static final class_2960 REQUEST = WhipPayloads.Request.ID.id();

    private static DynamicEquipmentsHandItem whipItem() {
        return (DynamicEquipmentsHandItem) ItemRegistry.getRegisteredItem("hlust");
    }

    private static class_745 otherWithWhip(class_310 client) {
        class_745 other = client.addEntity(new class_745(client.field_1687, UUID.randomUUID()));
        other.method_5673(class_1304.field_6173, WhipServer.whip());
        other.method_5673(class_1304.field_6171, WhipServer.whip());
        return other;
    }

    @Test
    void helloRepeatsUntilTheServerGrantsAuthorityThenUpgradesOnce() {
        class_310 client = WhipServer.join(0);
        for (int tick = 0; tick < 40; tick++)
            client.tick();
        assertEquals(3, WhipServer.sent(client, HELLO).size());
        assertArrayEquals(new byte[]{1}, WhipServer.sent(client, HELLO).getFirst());

        WhipServer.send(client, WhipServer.hello(1 | 2));
        WhipServer.send(client, WhipServer.hello(1 | 2));
        for (int tick = 0; tick < 40; tick++)
            client.tick();
        assertTrue(WhipClient.authoritative());
        assertEquals(4, WhipServer.sent(client, HELLO).size());
        assertArrayEquals(new byte[]{1, 7}, WhipServer.sent(client, HELLO).getLast());

        client.joinWorld();
        client.tick();
        assertFalse(WhipClient.authoritative());
        WhipServer.send(client, WhipServer.hello(1));
        client.tick();
        client.disconnect();
        assertFalse(WhipClient.authoritative());
    }

    @Test
    void attackKeySendsAPredictedRequestInsteadOfTheVanillaAttack() {
        class_310 client = WhipServer.join(1 | 2 | 4);
        class_746 player = client.field_1724;
        client.setCrosshairTarget(client.addEntity(new class_745(client.field_1687, UUID.randomUUID())));
        player.method_5673(class_1304.field_6173, WhipServer.whip());
        HandAttackState state = whipItem().attackState(player, class_1268.field_5808);

        client.pressAttackKey();
        client.pressAttackKey();
        List<byte[]> requests = WhipServer.sent(client, REQUEST);
        assertEquals(1, requests.size());
        assertEquals(11, requests.getFirst().length);
        assertEquals(0, requests.getFirst()[10]);
        assertEquals(1, state.sequence());
        assertTrue(client.attackedEntities().isEmpty());

        long requestId = java.nio.ByteBuffer.wrap(requests.getFirst(), 1, 8).getLong();
        WhipServer.send(client, WhipServer.reject(requestId, 4, 54));
        client.tick();
        assertEquals(0, state.sequence());
        assertTrue(player.method_7261(0f) < 0.1f);
        client.pressAttackKey();
        assertEquals(1, WhipServer.sent(client, REQUEST).size());

        player.method_5673(class_1304.field_6173, class_1799.field_8037);
        client.pressAttackKey();
        assertEquals(1, client.attackedEntities().size());
    }

    @Test
    void requestsWithoutVariantsAreThrottledTo100Milliseconds() throws InterruptedException {
        class_310 client = WhipServer.join(1);
        client.field_1724.method_5673(class_1304.field_6173, WhipServer.whip());
        client.pressAttackKey();
        client.pressAttackKey();
        assertEquals(1, WhipServer.sent(client, REQUEST).size());
        assertEquals(10, WhipServer.sent(client, REQUEST).getFirst().length);
        Thread.sleep(110);
        client.pressAttackKey();
        assertEquals(2, WhipServer.sent(client, REQUEST).size());
    }

    @Test
    void startCancelAndHitDriveTheAttackersState() {
        class_310 client = WhipServer.join(1 | 2);
        class_745 other = otherWithWhip(client);
        HandAttackState state = whipItem().attackState(other, class_1268.field_5808);
        long now = client.field_1687.method_8510();

        WhipServer.send(client, WhipServer.start(other.method_5667(), 5, 0, 1, now - 20, 16));
        client.tick();
        assertEquals(1, state.sequence());
        assertEquals("swing_diagonal", state.clip());
        double elapsed = state.elapsedSeconds(System.nanoTime());
        assertTrue(elapsed >= 1.0 && elapsed < 1.5, "a late Start joins mid-swing: " + elapsed);

        WhipServer.send(client, WhipServer.start(other.method_5667(), 5, 0, 2, now, 16));
        WhipServer.send(client, WhipServer.start(other.method_5667(), 4, 0, 2, now, 16));
        WhipServer.send(client, WhipServer.hit(other.method_5667(), 5, UUID.randomUUID(), 9999));
        client.tick();
        assertEquals(1, state.sequence());
        assertEquals(1, client.field_1687.playedSounds().stream().filter(sound -> sound.id().method_12832().equals("whip.hit")).count());

        WhipServer.send(client, WhipServer.cancel(other.method_5667(), 5));
        client.tick();
        assertEquals(Double.MAX_VALUE, state.elapsedSeconds(System.nanoTime()));

        WhipServer.send(client, WhipServer.start(other.method_5667(), 6, 0, 0, client.field_1687.method_8510(), 16));
        WhipServer.send(client, WhipServer.hit(other.method_5667(), 6, UUID.randomUUID(), 9999));
        client.tick();
        assertEquals(1, client.field_1687.playedSounds().stream().filter(sound -> sound.id().method_12832().equals("whip.hit")).count(),
                "a Hit before its window plays nothing");
    }

    @Test
    void indicatorShowsTheWhipCooldownOnlyWhileAWhipIsHeld() {
        class_310 client = WhipServer.join(1);
        class_746 player = client.field_1724;
        player.resetLastAttackedTicks();
        assertTrue(player.method_7261(0f) < 0.5f);

        player.method_5673(class_1304.field_6173, WhipServer.whip());
        assertEquals(1f, player.method_7261(0f));
        WhipServer.send(client, WhipServer.start(player.method_5667(), 1, 0, 0, client.field_1687.method_8510(), 16));
        client.tick();
        assertTrue(player.method_7261(0f) < 0.1f);
        assertEquals(WhipClient.cooldownProgress(), player.method_7261(0f), 0.01f);
    }

    @Test
    void localWhipSwingEchoIsSuppressedAndOtherPlayersSwingsAreRecorded() {
        class_310 client = WhipServer.join(0);
        class_745 other = otherWithWhip(client);
        client.networkHandler().serverSends(new class_2616(other.method_5628(), 0));
        client.networkHandler().serverSends(new class_2616(other.method_5628(), 3));
        client.tick();
        assertEquals(1, whipItem().attackState(other, class_1268.field_5808).sequence());
        assertEquals(1, whipItem().attackState(other, class_1268.field_5810).sequence());

        WhipServer.send(client, WhipServer.hello(1));
        client.tick();
        class_746 player = client.field_1724;
        player.method_5673(class_1304.field_6173, WhipServer.whip());
        client.networkHandler().serverSends(new class_2616(player.method_5628(), 0));
        client.tick();
        client.tick();
        assertEquals(0f, player.method_6055(1f));

        player.method_5673(class_1304.field_6173, class_1799.field_8037);
        client.networkHandler().serverSends(new class_2616(player.method_5628(), 0));
        client.tick();
        client.tick();
        assertTrue(player.method_6055(1f) > 0f);
    }

    @Test
    void invalidOrOversizedMessagesAreIgnored() {
        class_310 client = WhipServer.join(0);
        byte[] badVersion = WhipServer.hello(1);
        badVersion[0] = 2;
        byte[] badDuration = WhipServer.hello(1);
        badDuration[badDuration.length - 1] = 40;
        for (byte[] message : new byte[][]{new byte[129], badVersion, badDuration, new byte[]{1, 0, 0}}) {
            WhipServer.send(client, message);
            client.tick();
            assertFalse(WhipClient.authoritative());
        }
        WhipServer.send(client, WhipServer.hello(1));
        client.tick();
        assertTrue(WhipClient.authoritative());
        assertNull(WhipClient.cooldownProgress());
    }
}
