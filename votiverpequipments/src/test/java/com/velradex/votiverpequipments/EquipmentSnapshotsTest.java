/*
 * Tests how equipment snapshots, passed as JSON strings through TestServer.snapshot, set a
 * player's rendering equipment and display items in EquipmentLibAPI. The first test checks that a
 * newer version replaces the state, while lower versions, snapshots for another player and
 * malformed JSON leave it alone. The second checks that animations named in a snapshot are merged
 * into an animated item's list and started. The third checks that body display items take their
 * custom model data from SheathCmdIndex as built from the current resources.
 */
package com.velradex.votiverpequipments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.equipmentlib.api.EquipmentLibAPI;
import com.velradex.equipmentlib.client.model.compiled.AttachmentTarget;
import com.velradex.votiverpequipments.client.SheathCmdIndex;
import com.velradex.votiverpequipments.common.items.armor.basic.animated.AnimatedEquipmentsArmorItem;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1792;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_745;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/** Equipment snapshots from the server, and the display items they carry. */
@ExtendWith(GameTestExtension.class)
class EquipmentSnapshotsTest {
    /**
     * A fixed UUID, so every snapshot in a test addresses the same remote player.
     */
    private static final UUID OTHER = UUID.fromString("00000000-0000-0000-0000-00000000000b");

    /**
     * Builds a snapshot with subjectUuid, version and one model entry per name. With no names, the
     * models array is empty.
     */
    private static String snapshot(UUID subject, long version, String... names) {
        StringBuilder models = new StringBuilder();
        // The comma goes before every entry but the first, so one name gives [{…}] and two give
        // [{…},{…}].
        for (String name : names)
            models.append(models.isEmpty() ? "" : ",").append("{\"uuid\":\"").append(subject).append("\",\"mod\":\"votiverpequipments\",\"name\":\"").append(name).append("\"}");
        return "{\"subjectUuid\":\"" + subject + "\",\"version\":" + version + ",\"models\":[" + models + "]}";
    }

    /**
     * Reads the custom model data value of a display item's stack. A stack without that component
     * makes this throw, which fails the test.
     */
    private static int cmd(EquipmentLibAPI.DisplayItem item) {
        return item.stack().method_57824(class_9334.field_49637).comp_2382();
    }

    @Test
    void snapshotReplacesTheNamedPlayersEquipmentAndDisplayItemsWhichAreDrawn() {
        class_310 client = TestServer.join();
        client.addEntity(new class_745(client.field_1687, OTHER)).teleport(2, 0, 0);
        EquipmentLibAPI api = EquipmentLibAPI.getInstance();

        // Version 2 names one armor and two display items. Only fur_cape becomes rendering
        // equipment; the itemonpart and itemonhand names become display items instead.
        TestServer.snapshot(client, snapshot(OTHER, 2, "fur_cape", "itemonpart_item_8759_77", "itemonhand_item_8759_77"));
        assertEquals(List.of(ItemRegistry.getRegisteredItem("fur_cape")), api.getRenderingEquipments(OTHER));
        List<EquipmentLibAPI.DisplayItem> display = api.getDisplayItemsOfUUID().get(OTHER);
        // Both display items attach to BODY. The part item is not a hand item and the hand item
        // is, in snapshot order.
        assertEquals(List.of(AttachmentTarget.BODY, AttachmentTarget.BODY), display.stream().map(EquipmentLibAPI.DisplayItem::target).toList());
        assertEquals(List.of(false, true), display.stream().map(EquipmentLibAPI.DisplayItem::hand).toList());
        // The part item carries 78 rather than the 77 in its name, because SheathCmdIndex maps 77
        // to 78, as the third test checks. The hand item keeps 77.
        assertEquals(List.of(78, 77), display.stream().map(EquipmentSnapshotsTest::cmd).toList());

        client.renderFrame(0f);
        // 8 vertices are two quads of 4, which fits both display items being drawn with the
        // vanilla item texture.
        assertEquals(8, client.method_22940().method_23000().vertexCount(class_1921.method_25448(class_2960.method_60655("minecraft", "textures/item/item_8759.png"))));

        // Version 1 is below OTHER's stored 2, so this snapshot must be ignored.
        TestServer.snapshot(client, snapshot(OTHER, 1));
        // This snapshot is for the local player, so it must not touch OTHER.
        TestServer.snapshot(client, snapshot(client.field_1724.method_5667(), 1, "fur_cape"));
        // Malformed JSON must be dropped without throwing and without changing any state.
        TestServer.snapshot(client, "{\"subjectUuid\": [");
        assertEquals(List.of(ItemRegistry.getRegisteredItem("fur_cape")), api.getRenderingEquipments(OTHER));
        assertEquals(2, api.getDisplayItemsOfUUID().get(OTHER).size());

        // Version 3 is newer, so it replaces everything. The unknown name yields no equipment, and
        // the display entry is removed entirely, giving null rather than an empty list.
        TestServer.snapshot(client, snapshot(OTHER, 3, "no_such_item"));
        assertTrue(api.getRenderingEquipments(OTHER).isEmpty());
        assertNull(api.getDisplayItemsOfUUID().get(OTHER));
        // The local player's version-1 fur_cape survived even though OTHER was at version 2, so
        // versions are tracked per subject.
        assertEquals(List.of(ItemRegistry.getRegisteredItem("fur_cape")), api.getRenderingEquipments(client.field_1724.method_5667()));
    }

    @Test
    void animationsNamedForAnAnimatedItemAreMergedAndStarted() {
        class_310 client = TestServer.join();
        // Registers an animated armor with starting animation idle directly in the shared
        // registry, outside items.json.
        AnimatedEquipmentsArmorItem dancer = com.velradex.equipmentlib.common.registry.ItemRegistry.registerItem(ItemRegistry.getIdentifier("dancer"),
                new AnimatedEquipmentsArmorItem(ItemRegistry.getIdentifier("armor/dancer"), class_1740.field_7892, class_1738.class_8051.field_41935, new class_1792.class_1793(), "idle"));
        // The controllers of the instance with id 1 are captured once. They are checked both after
        // the snapshot and after registerStatusAnimation.
        Map<String, ? extends AnimationController<?>> controllers = dancer.getAnimatableInstanceCache().getManagerForId(1).getAnimationControllers();

        TestServer.snapshot(client, "{\"models\":[{\"uuid\":\"" + OTHER + "\",\"mod\":\"votiverpequipments\",\"name\":\"dancer\",\"animations\":[\"idle\",\"wave\"]}]}");
        // wave is added, while idle, already present, is not added a second time.
        assertTrue(dancer.getAnimations().contains("wave"));
        assertEquals(1, java.util.Collections.frequency(dancer.getAnimations(), "idle"));
        // The idle controller is now playing idle.
        assertEquals(RawAnimation.begin().thenPlay("idle"), controllers.get("idle").getCurrentRawAnimation());

        dancer.registerStatusAnimation("open", state -> PlayState.CONTINUE);
        // A status animation's controller key is the model path, a dot, and the animation name.
        assertTrue(controllers.containsKey("armor/dancer.open"));
    }

    @Test
    void bodyItemsTakeTheSheathFromTheCurrentResources() {
        class_310 client = TestServer.join();
        // With the resources loaded at start, 77 maps to 78.
        assertEquals(78, SheathCmdIndex.resolveSheathCmd(77));
        TestServer.snapshot(client, snapshot(OTHER, 0, "itemonpart_item_8759_77"));
        assertEquals(78, cmd(EquipmentLibAPI.getInstance().getDisplayItemsOfUUID().get(OTHER).getFirst()));

        // An empty resource manager that returns no single resource and no listing, so the rebuilt
        // index holds no sheath mappings.
        SheathCmdIndex.rebuild(new class_3300() {
            @Override
            public Optional<net.minecraft.class_3298> method_14486(class_2960 id) {
                return Optional.empty();
            }

            @Override
            public Map<class_2960, net.minecraft.class_3298> method_14488(String startingPath, java.util.function.Predicate<class_2960> filter) {
                return Map.of();
            }
        });
        // After the rebuild the same snapshot gives 77, since an empty index leaves the value from
        // the name as it is.
        TestServer.snapshot(client, snapshot(OTHER, 0, "itemonpart_item_8759_77"));
        assertEquals(77, cmd(EquipmentLibAPI.getInstance().getDisplayItemsOfUUID().get(OTHER).getFirst()));
    }
}
