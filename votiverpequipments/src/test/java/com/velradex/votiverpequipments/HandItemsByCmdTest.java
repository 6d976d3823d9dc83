/*
 * Checks that a stack whose custom model data maps to a registered hand item is drawn with that
 * item's model, both in the GUI and in the player's hand. Stacks without a mapping keep the
 * vanilla texture. Vertex counts per render layer show which texture was drawn.
 */
package com.velradex.votiverpequipments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.votiverpequipments.common.registry.ItemRegistry;
import com.velradex.votiverpequipments.common.scanner.ResourceScanner;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_918;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A stack whose custom model data maps to an animated hand item is drawn as that item. */
@ExtendWith(GameTestExtension.class)
class HandItemsByCmdTest {
    /**
     * The base item's vanilla texture layer. 4 vertices on it means one flat quad.
     */
    private static final class_1921 VANILLA = class_1921.method_25448(class_2960.method_60655("minecraft", "textures/item/item_8759.png"));

    private static class_1799 withCmd(int cmd) {
        class_1799 stack = new class_1799(class_1802.field_8759);
        stack.method_57379(class_9334.field_49637, new class_9280(cmd));
        return stack;
    }

    private static class_1921 model(String path) {
        return class_1921.method_25448(class_2960.method_60655("votiverpequipments", "textures/item/" + path + ".png"));
    }

    @Test
    void guiDrawsTheMappedItemOnceAndRestoresTheZOffset() {
        class_310 client = TestServer.join();
        class_918 items = client.method_1480();
        class_4597.class_4598 gui = client.method_22940().guiVertexConsumers();
        // Recorded so the test can confirm that the mapped draw puts the renderer's z offset back.
        float zOffset = items.field_4730;

        gui.clear();
        // 54141 maps to hlust, whose model draws on the hand/hlust_v44 texture.
        items.renderInGuiWithOverrides(client.field_1724, withCmd(54141), 0, 0, 0);
        assertTrue(gui.vertexCount(model("hand/hlust_v44")) > 0);
        // Zero vanilla vertices show the base item was replaced, not drawn as well.
        assertEquals(0, gui.vertexCount(VANILLA));
        assertEquals(zOffset, items.field_4730);

        // A stack without custom model data and one with the unmapped value 999 must both take the
        // vanilla path.
        for (class_1799 plain : new class_1799[]{new class_1799(class_1802.field_8759), withCmd(999)}) {
            gui.clear();
            items.renderInGuiWithOverrides(client.field_1724, plain, 0, 0, 0);
            assertEquals(4, gui.vertexCount(VANILLA));
            // One quad on a single layer means the vanilla item was drawn once and nothing else
            // was drawn.
            assertEquals(1, gui.layers().size());
        }
    }

    @Test
    void heldStackIsDrawnAsTheMappedItem() throws Exception {
        // Writes a config with one hand item on value 7, then loads and registers it before the
        // client joins.
        Files.writeString(FabricLoader.getInstance().getConfigDir().resolve("votiverpequipments/items.json"),
                "{\"items\": [{\"id\": \"staff\", \"type\": \"hand\", \"model\": \"hand/staff\", \"customModelData\": 7}]}");
        ResourceScanner.loadConfigFromFile();
        ItemRegistry.registerItems();
        class_310 client = TestServer.join();

        client.field_1724.method_5673(class_1304.field_6173, withCmd(7));
        client.renderFrame(0f);
        class_4597.class_4598 world = client.method_22940().method_23000();
        assertTrue(world.vertexCount(model("hand/staff")) > 0);
        // The vanilla layer must be absent altogether, not merely empty.
        assertFalse(world.layers().contains(VANILLA));

        client.field_1724.method_5673(class_1304.field_6173, withCmd(8));
        client.renderFrame(0f);
        // Value 8 has no mapping, so the held stack falls back to the single vanilla quad.
        assertEquals(4, client.method_22940().method_23000().vertexCount(VANILLA));
    }
}
