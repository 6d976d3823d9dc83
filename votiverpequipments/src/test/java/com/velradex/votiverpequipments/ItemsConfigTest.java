/*
 * Tests how ResourceScanner reads items.json from the config directory and how ItemRegistry builds
 * items from the result. The helper writes a JSON string to the file, reloads it, and indexes the
 * configs by id. The cases cover type mapping, slot and material defaults, an unknown type being
 * dropped, a file without an items array being rewritten, malformed JSON, and a resource reload
 * picking up a changed file.
 */
package com.velradex.votiverpequipments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.votiverpequipments.common.config.ItemConfig;
import com.velradex.votiverpequipments.common.items.armor.basic.NoAnimatedEquipmentsArmorItem;
import com.velradex.votiverpequipments.common.items.armor.dynamic.DynamicEquipmentsArmorItem;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;
import com.velradex.votiverpequipments.common.scanner.ResourceScanner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1304;
import net.minecraft.class_1740;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** items.json is parsed by type, checked, and read again on reload. */
@ExtendWith(GameTestExtension.class)
class ItemsConfigTest {
    private static Path itemsJson() {
        return FabricLoader.getInstance().getConfigDir().resolve("votiverpequipments/items.json");
    }

    /**
     * Collectors.toMap throws on a repeated id, so this also requires every loaded id to be
     * unique.
     */
    private static Map<String, ItemConfig> loaded(String json) throws Exception {
        Files.writeString(itemsJson(), json);
        ResourceScanner.loadConfigFromFile();
        return ResourceScanner.getAllItemConfigs().stream().collect(Collectors.toMap(ItemConfig::getItemId, config -> config));
    }

    @Test
    void entriesAreParsedByTypeWithSlotAndMaterialDefaultsAndABadEntryIsSkipped() throws Exception {
        Map<String, ItemConfig> configs = loaded("""
                {"items": [
                  {"id": "cape", "type": "skin", "model": "armor/cape", "skinDilation": 0.25},
                  {"id": "boots", "type": "mesh", "model": "armor/boots", "slot": "feet", "material": "iron", "bend": false},
                  {"id": "crown", "type": "animated", "model": "armor/crown", "slot": "head", "material": "unobtainium"},
                  {"id": "staff", "type": "hand", "model": "hand/staff", "customModelData": 7},
                  {"id": "broken", "type": "cloak", "model": "armor/broken"}
                ]}""");

        // broken is missing because cloak is not a known type. hlust is present although the file
        // never lists it, so the whip is added on top of the file's entries.
        assertEquals(List.of("boots", "cape", "crown", "hlust", "staff"), configs.keySet().stream().sorted().toList());
        // cape names no slot, so this is the default slot.
        assertEquals(class_1304.field_6174, configs.get("cape").getArmorSlot());
        assertEquals(0.25f, configs.get("cape").getSkinDilation());
        // boots names iron and gets the same material that CapeRuleTest uses for iron armor.
        assertEquals(class_1740.field_7892, configs.get("boots").getArmorMaterial());
        // The unknown material unobtainium falls back to a default material instead of rejecting
        // crown.
        assertEquals(class_1740.field_21977, configs.get("crown").getArmorMaterial());
        assertEquals(class_1304.field_6169, configs.get("crown").getArmorSlot());

        // Skin and mesh become NoAnimatedEquipmentsArmorItem, animated becomes
        // DynamicEquipmentsArmorItem, and hand becomes DynamicEquipmentsHandItem, following the
        // branches in registerItemFromConfig.
        ItemRegistry.registerItems();
        NoAnimatedEquipmentsArmorItem cape = assertInstanceOf(NoAnimatedEquipmentsArmorItem.class, ItemRegistry.getRegisteredItem("cape"));
        assertTrue(cape.isSkinLayer());
        NoAnimatedEquipmentsArmorItem boots = assertInstanceOf(NoAnimatedEquipmentsArmorItem.class, ItemRegistry.getRegisteredItem("boots"));
        // The feet slot from the JSON reaches the built item's equipment slot, and bend false
        // reaches isBendEnabled.
        assertEquals(class_1304.field_6166, boots.method_7685());
        assertEquals(false, boots.isBendEnabled());
        assertInstanceOf(DynamicEquipmentsArmorItem.class, ItemRegistry.getRegisteredItem("crown"));
        assertInstanceOf(DynamicEquipmentsHandItem.class, ItemRegistry.getRegisteredItem("staff"));
    }

    @Test
    void invalidStructureIsRecreatedAndMalformedJsonGivesNoItems() throws Exception {
        // A file with no items array is treated as invalid. The 53 default configs come back and
        // the file is rewritten, containing the whip's hand/hlust model.
        assertEquals(53, loaded("{\"things\": []}").size());
        assertTrue(Files.readString(itemsJson()).contains("\"hand/hlust\""));

        // Malformed JSON yields no entries from the file, only the merged hlust, and the file is
        // left exactly as written.
        assertEquals(List.of("hlust"), List.copyOf(loaded("{\"items\": [").keySet()));
        assertEquals("{\"items\": [", Files.readString(itemsJson()));
    }

    @Test
    void resourceReloadReadsTheFileAgain() throws Exception {
        // A fresh client whose first loadResources reads the file before it is changed.
        class_310 client = new class_310();
        client.loadResources();
        Files.writeString(itemsJson(), "{\"items\": [{\"id\": \"staff\", \"type\": \"hand\", \"model\": \"hand/staff\"}]}");
        // Writing the file alone changes nothing until resources reload.
        assertTrue(ResourceScanner.getItemConfig("staff").isEmpty());

        client.loadResources();
        assertEquals("hand/staff", ResourceScanner.getItemConfig("staff").orElseThrow().getModelPath());
        // After the reload, the file's single entry replaces the earlier configs, so gecko_armor
        // from the defaults is gone.
        assertTrue(ResourceScanner.getItemConfig("gecko_armor").isEmpty());
    }
}
