/*
 * Turns the item configurations found by the resource scanner into items, registers each one
 * through the equipment library's registry, and records each result in two lookup maps: one keyed
 * by config item id and one keyed by custom model data. registerItems must run before the lookup
 * methods can find anything here. Each config is handled on its own, so a failure is logged and
 * that config is skipped.
 */
package com.velradex.votiverpequipments.common.registry;

import com.velradex.votiverpequipments.common.config.ItemConfig;
import com.velradex.votiverpequipments.common.items.armor.basic.NoAnimatedEquipmentsArmorItem;
import com.velradex.votiverpequipments.common.items.armor.dynamic.DynamicEquipmentsArmorItem;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.scanner.ResourceScanner;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoItem;

public final class ItemRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(ItemRegistry.class);
    /**
     * Keyed by config item id. A later config with the same id replaces the earlier entry.
     */
    private static final Map<String, class_1792> REGISTERED_ITEMS = new HashMap<>();

    /**
     * Only configs that declare custom model data appear here. If two configs share a value, the
     * one processed last wins, so the result depends on the scanner's ordering.
     */
    private static final Map<Integer, class_1792> CMD_TO_ITEM = new HashMap<>();

    // Resolves the registered item whose custom model data matches the stack's custom model data component.
    @NotNull
    public static class_1799 getItemStackOfCMD(@NonNull class_1799 itemStack) {
        class_9280 customModelData = itemStack.method_57824(class_9334.field_49637);
        if (customModelData != null) {
            // The component's integer value is the key, matching what registerItemFromConfig
            // stored.
            class_1792 item = CMD_TO_ITEM.get(customModelData.comp_2382());
            if (item != null) return item.method_7854();
        }

        // Returned when the stack has no custom model data, or no item mapped to that value.
        return class_1799.field_8037;
    }

    /**
     * Until this has run, both maps are empty, so getRegisteredItem returns null and
     * getItemStackOfCMD returns the empty stack.
     */
    public static void registerItems() {
        LOGGER.info("Starting automatic item registration from resources...");

        Collection<ItemConfig> allConfigs = ResourceScanner.getAllItemConfigs();
        LOGGER.info("Found {} item configurations to register", allConfigs.size());

        // registerItemFromConfig catches its own exceptions, so one bad config does not stop the
        // rest.
        for (ItemConfig config : allConfigs) {
            registerItemFromConfig(config);
        }

        // This counts distinct stored ids, so failed or duplicate configs make it smaller than the
        // count found above.
        LOGGER.info("Item registration complete! Registered {} items", REGISTERED_ITEMS.size());
    }

    private static void registerItemFromConfig(@NonNull ItemConfig config) {
        try {
            String itemId = config.getItemId();
            class_2960 identifier = getIdentifier(itemId);

            class_1792 item;
            // Skin and mesh armor carry no animations; animated armor does; every other type becomes a hand item.
            if (config.getItemType() == ItemConfig.ItemType.ARMOR_SKIN || config.getItemType() == ItemConfig.ItemType.ARMOR_MESH) {
                item = new NoAnimatedEquipmentsArmorItem(config.getModelIdentifier("votiverpequipments"), config.getArmorMaterial(), config.getArmorType(),
                        new class_1792.class_1793(), config.isSkinLayer(), config.getSkinDilation(), config.isBend(), config.getStartingAnimation());
                LOGGER.debug("Creating armor item: {} (slot: {})", itemId, config.getArmorSlot());
            } else if (config.getItemType().isArmor()) {
                item = new DynamicEquipmentsArmorItem(config, "votiverpequipments");
                LOGGER.debug("Creating armor item: {} (slot: {})", itemId, config.getArmorSlot());
            } else {
                item = new DynamicEquipmentsHandItem(config, "votiverpequipments");
                LOGGER.debug("Creating hand item: {}", itemId);
            }

            // The instance returned by the library is the one stored and mapped, not the locally
            // constructed one.
            class_1792 registeredItem = com.velradex.equipmentlib.common.registry.ItemRegistry.registerItem(identifier, item);

            REGISTERED_ITEMS.put(itemId, registeredItem);

            // Animated items are also added to the library's item collection.
            if (registeredItem instanceof GeoItem geoItem)
                com.velradex.equipmentlib.common.registry.ItemRegistry.ITEMS.add(geoItem);

            // Custom model data is optional; without it, the item is reachable only by id.
            if (config.getCustomModelData() != null) {
                CMD_TO_ITEM.put(config.getCustomModelData(), registeredItem);

                LOGGER.debug("Registered CMD {} for item {}", config.getCustomModelData(), itemId);
            }

            // An exception thrown here still reaches the catch below, but the item is already
            // registered and stored in the maps by then.
            LOGGER.info("Successfully registered item: {} (type: {}, animations: {})",
                    itemId, config.getItemType(), config.getAnimations().size());

        } catch (Exception e) {
            // The exception is passed as the last argument, so the logger records its stack trace.
            LOGGER.error("Failed to register item from config: {}", config.getItemId(), e);
        }
    }

    @Nullable
    public static class_1792 getItem(@NonNull class_2960 identifier) {
        // This searches the game's global item registry, so it can return items from any
        // namespace, not only ones registered by this class.
        return class_7923.field_41178.method_10223(identifier);
    }

    @Nullable
    public static class_1792 getRegisteredItem(@NonNull String itemId) {
        return REGISTERED_ITEMS.get(itemId);
    }

    @NotNull
    public static class_2960 getIdentifier(@NonNull String name) {
        // For example, "sword" becomes votiverpequipments:sword; registerItemFromConfig builds
        // every id this way.
        return new class_2960("votiverpequipments", name);
    }

    public static Map<String, class_1792> getAllRegisteredItems() {
        // The copy is unmodifiable and does not reflect registrations made after the call.
        return Map.copyOf(REGISTERED_ITEMS);
    }
}
