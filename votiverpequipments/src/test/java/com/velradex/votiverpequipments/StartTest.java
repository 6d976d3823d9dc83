/*
 * Checks the state startup leaves before the test does anything. This covers the default
 * items.json with its hlust entry, 53 items in this mod's map, in the shared list and in the item
 * group, and the hlust whip built from a managed config. It also checks the custom model data
 * lookup and the slot of one armor.
 */
package com.velradex.votiverpequipments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.votiverpequipments.common.items.armor.basic.NoAnimatedEquipmentsArmorItem;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The start writes the default items.json and registers every entry, the managed whip merged in. */
@ExtendWith(GameTestExtension.class)
class StartTest {
    private static Path itemsJson() {
        return FabricLoader.getInstance().getConfigDir().resolve("votiverpequipments/items.json");
    }

    @Test
    void startWritesTheDefaultsAndRegistersEveryItemWithTheManagedWhip() throws Exception {
        assertTrue(Files.readString(itemsJson()).contains("\"hand/hlust\""));
        // The same 53 in all three places fits every registered item being a GeoItem, since only
        // those go into the shared list.
        assertEquals(53, ItemRegistry.getAllRegisteredItems().size());
        assertEquals(53, com.velradex.equipmentlib.common.registry.ItemRegistry.ITEMS.size());
        assertEquals(53, com.velradex.equipmentlib.common.registry.ItemRegistry.ITEM_GROUP.displayStacks().size());

        DynamicEquipmentsHandItem whip = assertInstanceOf(DynamicEquipmentsHandItem.class, ItemRegistry.getRegisteredItem("hlust"));
        assertSame(whip, ItemRegistry.getItem(ItemRegistry.getIdentifier("hlust")));
        // The file holds hand/hlust while the registered whip uses hand/hlust_v44, so the managed
        // whip config takes the place of the file's entry.
        assertEquals("hand/hlust_v44", whip.getConfig().getModelPath());
        assertTrue(whip.getConfig().isRopePhysics());
        assertEquals(List.of("swing_side", "swing_diagonal", "swing_overhead"), whip.getConfig().getAttackAnimations());
        assertNotNull(whip.getConfig().getArmPose());
        assertEquals("ready", whip.getConfig().getDefaultAnimation());
        assertTrue(Files.readString(itemsJson()).contains("\"hand/hlust\""), "the merged whip is never saved");

        class_1799 held = new class_1799(class_1802.field_8145);
        held.method_57379(class_9334.field_49637, new class_9280(54141));
        // 54141 resolves to the whip itself. A stack without custom model data gets the empty
        // stack that getItemStackOfCMD returns.
        assertSame(whip, ItemRegistry.getItemStackOfCMD(held).method_7909());
        assertTrue(ItemRegistry.getItemStackOfCMD(new class_1799(class_1802.field_8145)).method_7960());

        NoAnimatedEquipmentsArmorItem helmet = assertInstanceOf(NoAnimatedEquipmentsArmorItem.class, ItemRegistry.getRegisteredItem("gecko_armor"));
        // gecko_armor is built without animations and sits in the same slot that ItemsConfigTest
        // reads from "head".
        assertEquals(class_1304.field_6169, helmet.method_7685());
    }
}
