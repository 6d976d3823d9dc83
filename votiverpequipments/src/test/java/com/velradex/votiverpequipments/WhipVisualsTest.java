package com.velradex.votiverpequipments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.votiverpequipments.client.whip.WhipPayloads;
import com.velradex.votiverpequipments.client.whip.WhipResources;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_745;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/** The managed whip drawn in both perspectives, its rope, the playhead and the player's pose. */
@ExtendWith(GameTestExtension.class)
class WhipVisualsTest {
    /** Vertices of one whip: bone2, the 96 lashes and bone12, a box of 24 vertices each. */
    private static final int WHIP = 98 * 24;

    private static class_1921 whipLayer() {
        return class_1921.method_25448(WhipResources.id("textures/item/hand/hlust_v44.png"));
    }

    private static List<Vector3f> whip(class_310 client) {
        return client.method_22940().method_23000().positions(whipLayer());
    }

    private static class_745 player(class_310 client, double x, double y, double z, class_1799 held) {
        class_745 other = client.addEntity(new class_745(client.field_1687, UUID.randomUUID()));
        other.teleport(x, y, z);
        other.method_5673(class_1304.field_6173, held);
        return other;
    }

    /** The server starts an attack of the player that began that many seconds ago. */
    private static void attack(class_310 client, class_1657 player, long sequence, double secondsAgo) {
        WhipServer.send(client, WhipServer.start(player.method_5667(), sequence, 0, 0,
                client.field_1687.method_8510() - Math.round(secondsAgo * 20), 16));
        client.tick();
    }

    /** A tick and a frame every 40 ms. */
    private static void frames(class_310 client, int count) throws InterruptedException {
        for (int frame = 0; frame < count; frame++) {
            Thread.sleep(40);
            client.tick();
            client.renderFrame(0.5f);
        }
    }

    private static class_591<class_742> playerModel(class_310 client) {
        return ((class_1007) client.method_1561().method_3953(client.field_1724)).method_4038();
    }

    /** Largest change between the box shapes of lashes 2j and 2j+1: none when a link spans both. */
    private static float pairedLinkDifference(List<Vector3f> whip) {
        float largest = 0;
        for (int even = 24; even < 96 * 24; even += 48)
            for (int vertex = 1; vertex < 24; vertex++)
                largest = Math.max(largest, new Vector3f(whip.get(even + vertex)).sub(whip.get(even))
                        .distance(new Vector3f(whip.get(even + 24 + vertex)).sub(whip.get(even + 24))));
        return largest;
    }

    @Test
    void thirdPersonDrawsTheWhipWhoseRopeFallsOntoTheBlocksFrameByFrame() throws InterruptedException {
        class_310 client = WhipServer.join(1);
        for (int x = -4; x <= 4; x++)
            for (int z = -4; z <= 4; z++)
                client.field_1687.setBlock(x, 63, z);
        client.field_1724.teleport(0, 64, -3);
        class_745 other = player(client, 2, 64, 0, WhipServer.whip());

        client.renderFrame(0.5f);
        assertEquals(WHIP, whip(client).size());
        attack(client, other, 1, 1.8);
        float lowest = Float.MAX_VALUE;
        Vector3f previous = null;
        class_243 camera = client.field_1773.method_19418().method_19326();
        for (int frame = 0; frame < 30; frame++) {
            frames(client, 1);
            Vector3f tip = whip(client).getLast().add((float) camera.field_1352, (float) camera.field_1351, (float) camera.field_1350);
            assertNotEquals(previous, tip);
            previous = tip;
            lowest = Math.min(lowest, tip.y);
        }
        assertTrue(lowest >= 64 && lowest < 64.25, "the tip lies on the floor: " + lowest);
    }

    @Test
    void aFarWhipSimulatesEveryOtherLink() throws InterruptedException {
        class_310 client = WhipServer.join(1);
        client.field_1724.teleport(0, 64, 0);
        class_745 near = player(client, 2, 64, 0, WhipServer.whip());
        class_745 far = player(client, 12, 64, 0, WhipServer.whip());
        attack(client, near, 1, 0.4);
        attack(client, far, 1, 0.4);

        frames(client, 6);
        List<Vector3f> whips = whip(client);
        assertEquals(2 * WHIP, whips.size());
        assertTrue(pairedLinkDifference(whips.subList(0, WHIP)) > 1e-3);
        assertTrue(pairedLinkDifference(whips.subList(WHIP, 2 * WHIP)) < 1e-4);
    }

    @Test
    void theLocalPlayersRopeReportsItsHitOnALivingEntity() throws InterruptedException, IOException {
        class_310 client = WhipServer.join(1 | 2);
        client.field_1724.teleport(0, 64, 0);
        client.field_1724.method_5673(class_1304.field_6173, WhipServer.whip());
        class_745 target = player(client, -0.4, 66.2, 2.5, class_1799.field_8037);
        attack(client, client.field_1724, 1, 0);

        frames(client, 30);
        List<byte[]> reports = WhipServer.sent(client, WhipPayloads.Contact.ID.id());
        assertFalse(reports.isEmpty());
        for (byte[] report : reports) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(report));
            in.skipNBytes(1 + 8);
            assertEquals(target.method_5667(), new UUID(in.readLong(), in.readLong()));
            assertEquals(target.method_5628(), in.readInt());
            int millis = in.readInt();
            assertTrue(millis >= 450 && millis <= 1300, "inside the contact window: " + millis);
        }
    }

    @Test
    void firstPersonDrawsTheMainHandWhipInTheWorldPassInsteadOfVanilla() {
        class_310 client = WhipServer.join(0);
        client.field_1724.method_5673(class_1304.field_6173, WhipServer.whip());
        client.field_1724.method_5673(class_1304.field_6171, WhipServer.whip());
        client.field_1690.setPerspective(class_5498.field_26664);

        client.renderFrame(0.5f);
        // The main-hand whip once, through the player model with its arm; the off-hand one by vanilla.
        assertEquals(2 * WHIP, whip(client).size());
        assertTrue(client.method_22940().method_23000().vertexCount(class_1921.method_23572(client.field_1724.method_52814().comp_1626())) > 0);
    }

    @Test
    void thePlayheadFollowsTheAttackClock() {
        class_310 client = WhipServer.join(1);
        class_745 other = player(client, 2, 64, 0, WhipServer.whip());
        DynamicEquipmentsHandItem item = (DynamicEquipmentsHandItem) ItemRegistry.getRegisteredItem("hlust");
        attack(client, other, 1, 1.75);

        double before = item.attackState(other, class_1268.field_5808).elapsedSeconds(System.nanoTime());
        client.renderFrame(0.5f);
        double after = item.attackState(other, class_1268.field_5808).elapsedSeconds(System.nanoTime());
        GeoItemRenderer<?> renderer = (GeoItemRenderer<?>) GeoRenderProvider.of(item).getGeoItemRenderer();
        float yaw = renderer.getGeoModel().getBakedModel(WhipResources.id("geo/item/hand/hlust_v44.geo.json")).boneMap().get("bone2").getRotY();
        // swing_side turns bone2 from -90° at 0.8 s back to 0° at 2.7 s.
        assertTrue(yaw >= Math.toRadians(-90 + 90 * (before - 0.8) / 1.9) - 1e-4 && yaw <= Math.toRadians(-90 + 90 * (after - 0.8) / 1.9) + 1e-4, "bone2 yaw " + yaw);
    }

    @Test
    void thePlayerTakesTheWhipPoseAndRelaxesAfterItsCycle() throws InterruptedException {
        class_310 client = WhipServer.join(1);
        class_745 other = player(client, 2, 64, 0, WhipServer.whip());
        class_591<class_742> model = playerModel(client);
        attack(client, other, 1, 0.5);

        client.renderFrame(0.5f);
        float raised = model.field_3401.field_3654;
        assertTrue(raised < -2 && model.field_3391.field_3675 > 0.1, "arm raised, body turned");
        assertEquals(raised, model.field_3486.field_3654);
        Thread.sleep(60);
        // A frame of the same tick: the attack state's frame ended, so the pose follows its clock.
        client.renderFrame(0.5f);
        assertNotEquals(raised, model.field_3401.field_3654);
        attack(client, other, 2, 8.6);
        frames(client, 25);
        assertEquals(0, model.field_3401.field_3654);
        assertEquals(0, model.field_3391.field_3675);
        assertEquals(-5, model.field_3401.field_3657);
    }

    @Test
    void aSwingLeavesTheArmOfAWhipHolderAlone() {
        class_310 client = WhipServer.join(0);
        class_745 other = player(client, 2, 64, 0, WhipServer.whip());
        class_591<class_742> model = playerModel(client);
        other.method_6104(class_1268.field_5808);
        client.tick();
        client.tick();

        client.renderFrame(0.5f);
        assertEquals(0, model.field_3401.field_3654);
        assertEquals(other.method_6055(0.5f), model.field_3447);
        other.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8759));
        client.renderFrame(0.5f);
        assertTrue(model.field_3401.field_3654 < 0, "a plain item swings the arm");
    }
}
