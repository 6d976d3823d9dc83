package com.velradex.votiverpequipments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.equipmentlib.api.EquipmentLibAPI;
import com.velradex.votiverpequipments.client.EquipmentSubscriptionState;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_310;
import net.minecraft.class_745;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import software.bernie.geckolib.animatable.GeoItem;

/** The client subscribes to its own and other players' equipment and forgets them again. */
@ExtendWith(GameTestExtension.class)
class SubscriptionsTest {
    private static final UUID OTHER = UUID.fromString("00000000-0000-0000-0000-00000000000b");

    @Test
    void subscribesOnceThenFollowsOtherPlayersAndResetsWithTheConnection() {
        class_310 client = TestServer.join();
        UUID self = client.field_1724.method_5667();
        client.tick();
        assertEquals(List.of(), TestServer.received(client));

        TestServer.accepts(client);
        client.tick();
        client.tick();
        assertEquals(List.of("{\"action\":\"subscribe\",\"uuid\":\"" + self + "\",\"knownVersion\":0}"), TestServer.received(client));

        class_745 other = client.addEntity(new class_745(client.field_1687, OTHER));
        TestServer.snapshot(client, "{\"subjectUuid\":\"" + OTHER + "\",\"version\":4,\"models\":[{\"uuid\":\"" + OTHER
                + "\",\"mod\":\"votiverpequipments\",\"name\":\"fur_cape\"},{\"uuid\":\"" + OTHER + "\",\"mod\":\"votiverpequipments\",\"name\":\"itemonpart_item_8759_5\"}]}");
        GeoItem cape = (GeoItem) ItemRegistry.getRegisteredItem("fur_cape");
        cape.getAnimatableInstanceCache().getManagerForId(other.method_5628());

        client.removeEntity(other);
        assertEquals(List.of("{\"action\":\"subscribe\",\"uuid\":\"" + OTHER + "\",\"knownVersion\":0}",
                "{\"action\":\"unsubscribe\",\"uuid\":\"" + OTHER + "\"}"), TestServer.received(client).subList(1, 3));
        assertNull(EquipmentLibAPI.getInstance().getRenderingEquipments(OTHER));
        assertNull(EquipmentLibAPI.getInstance().getDisplayItemsOfUUID().get(OTHER));
        assertFalse(cape.getAnimatableInstanceCache().hasManager(other.method_5628()));

        client.addEntity(new class_745(client.field_1687, OTHER));
        assertTrue(TestServer.received(client).getLast().endsWith("\"knownVersion\":4}"));

        TestServer.snapshot(client, "{\"models\":[{\"uuid\":\"" + self + "\",\"mod\":\"votiverpequipments\",\"name\":\"fur_cape\"}]}");
        client.disconnect();
        assertFalse(EquipmentSubscriptionState.isSubscribed(self));
        assertTrue(EquipmentLibAPI.getInstance().getRenderingEquipmentsOfUUID().isEmpty());

        client.joinWorld();
        TestServer.accepts(client);
        client.tick();
        assertEquals(List.of("{\"action\":\"subscribe\",\"uuid\":\"" + client.field_1724.method_5667() + "\",\"knownVersion\":0}"), TestServer.received(client));
    }
}
