package com.velradex.votiverpequipments.common.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velradex.votiverpequipments.common.config.ItemsConfigJson.ItemConfigJson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Config Manager for VotiveRP Equipments
 * 
 * Loads votiverpequipments/items.json from the Fabric config directory.
 * 
 * If config doesn't exist, creates default one.
 */
@UtilityClass
public class ConfigManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigManager.class);
    /**
     * Pretty printing keeps the file readable for hand edits. Without serializeNulls, Gson leaves
     * null fields out of the written file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    private static final String CONFIG_DIR_NAME = "votiverpequipments";
    private static final String ITEMS_CONFIG_FILE = "items.json";
    
    /**
     * Null until initialize() runs. Every load and save resolves against these paths.
     */
    private static Path configDirectory;
    
    private static Path itemsConfigPath;

    /**
     * Initialize config system - called from mod initializer
     */
    public static void initialize() {
        try {
            // Get config directory: config/votiverpequipments/
            configDirectory = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_DIR_NAME);
            // Both paths are assigned before the directory is created, so they stay set even if
            // createDirectories throws.
            itemsConfigPath = configDirectory.resolve(ITEMS_CONFIG_FILE);
            
            // Create directory if it doesn't exist
            if (!Files.exists(configDirectory)) {
                Files.createDirectories(configDirectory);
                LOGGER.info("Created config directory: {}", configDirectory);
            }
            
            LOGGER.info("Config manager initialized at: {}", configDirectory);
        } catch (Exception e) {
            LOGGER.error("Failed to initialize config manager", e);
        }
    }

    /**
     * Load items config file
     * Creates default if doesn't exist
     */
    public static ItemsConfigJson loadItemsConfig() {
        // Never returns null. A read or parse failure, including malformed JSON, returns an empty
        // items list and leaves the file as it is.
        try {
            // Create default if doesn't exist
            if (!Files.exists(itemsConfigPath)) {
                LOGGER.warn("Items config not found at {}, creating default", itemsConfigPath);
                // createDefaultConfig logs its own errors and does not throw. A failed write shows
                // up as the read below failing, which gives the empty fallback.
                createDefaultConfig();
            }
            
            // Load config
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(itemsConfigPath.toFile()), StandardCharsets.UTF_8))) {
                ItemsConfigJson config = GSON.fromJson(reader, ItemsConfigJson.class);
                
                // Valid JSON without an items list, such as an empty file or a literal null,
                // overwrites the file with the defaults. Malformed JSON throws and is handled by
                // the catch instead.
                if (config == null || config.getItems() == null) {
                    LOGGER.error("Invalid config file structure, recreating default");
                    createDefaultConfig();
                    // Reads the newly written default file back through the same path.
                    return loadItemsConfig();
                }
                
                LOGGER.info("Successfully loaded config with {} items from: {}", 
                           config.getItems().size(), itemsConfigPath);
                return config;
            }
            
        } catch (Exception e) {
            LOGGER.error("Failed to load items config", e);
            
            // Return empty config as fallback
            ItemsConfigJson fallback = new ItemsConfigJson();
            fallback.setItems(new ArrayList<>());
            return fallback;
        }
    }

    /**
     * Create default config file
     */
    private static void createDefaultConfig() {
        try {
            ItemsConfigJson defaultConfig = createDefaultItemsConfig();
            
            // FileOutputStream truncates an existing file, so the defaults replace its whole
            // content.
            try (BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(itemsConfigPath.toFile()), StandardCharsets.UTF_8))) {
                GSON.toJson(defaultConfig, writer);
                LOGGER.info("Created default config file at: {}", itemsConfigPath);
            }
            
        } catch (Exception e) {
            LOGGER.error("Failed to create default config", e);
        }
    }

    /**
     * Create default items config
     */
    private static ItemsConfigJson createDefaultItemsConfig() {
        // The ids are the keys written to the file. Several entries can share one model path; the
        // maks_nakidka1 to 4 entries reuse one model across the chest, legs, head and feet slots.
        ItemsConfigJson config = new ItemsConfigJson();
        List<ItemConfigJson> items = new ArrayList<>();

        // Hand items
        items.add(createHandItem("hlust", "hand/hlust", 54141));
        
        // Armor items
        items.add(createArmorItem("arbalet_oh_my", "armor/arbalet_oh_my", "chest", "starting"));
        items.add(createArmorItem("backpack_1", "armor/backpack_1", "chest", null));
        items.add(createArmorItem("backpack_2", "armor/backpack_2", "chest", null));
        items.add(createArmorItem("basar_demon_wings", "armor/basar_demon_wings", "chest", null));
        items.add(createArmorItem("basar_rostochki", "armor/basar_rostochki", "chest", "starting"));
        items.add(createArmorItem("cepeshh_axe", "armor/cepeshh_axe", "chest", "starting"));
        items.add(createArmorItem("crossbow_kolchan", "armor/crossbow_kolchan", "chest", "starting"));
        items.add(createArmorItem("crow", "armor/crow", "chest", "starting"));
        items.add(createArmorItem("ears_blue", "armor/ears_blue", "chest", null));
        items.add(createArmorItem("ears_lapis", "armor/ears_lapis", "chest", null));
        items.add(createArmorItem("ears_red", "armor/ears_red", "chest", null));
        items.add(createArmorItem("fairy_wings_gray", "armor/fairy_wings_gray", "chest", null));
        items.add(createArmorItem("fur_cape", "armor/fur_cape", "chest", null));
        items.add(createArmorItem("gecko_armor", "armor/gecko_armor", "head", null));
        items.add(createArmorItem("gold_shield", "armor/gold_shield", "chest", null));
        items.add(createArmorItem("gold_shoulders", "armor/gold_shoulders", "chest", null));
        items.add(createArmorItem("inferno_chains", "armor/inferno_chains", "chest", null));
        items.add(createArmorItem("iron_sholuders", "armor/iron_sholuders", "chest", null));
        items.add(createArmorItem("khaghorn_donate_votive_axe", "armor/khaghorn_donate_votive_axe", "chest", "starting"));
        items.add(createArmorItem("klinok_vova_offhand", "armor/klinok_vova_offhand", "chest", "starting"));
        items.add(createArmorItem("magic_belt", "armor/magic_belt", "chest", null));
        items.add(createArmorItem("maks_nakidka1", "armor/maks_nakidka", "chest", null));
        items.add(createArmorItem("maks_nakidka2", "armor/maks_nakidka", "legs", null));
        items.add(createArmorItem("maks_nakidka3", "armor/maks_nakidka", "head", null));
        items.add(createArmorItem("maks_nakidka4", "armor/maks_nakidka", "feet", null));
        items.add(createArmorItem("maliket_matiz_sword", "armor/maliket_matiz_sword", "chest", "starting"));
        items.add(createArmorItem("owl_basar", "armor/owl_basar", "chest", "starting"));
        items.add(createArmorItem("rafail", "armor/rafail", "chest", null));
        items.add(createArmorItem("rat_normal", "armor/rat_normal", "chest", "starting"));
        items.add(createArmorItem("red_nakidka", "armor/red_nakidka", "chest", null));
        items.add(createArmorItem("ring_blue", "armor/ring_blue", "chest", null));
        items.add(createArmorItem("ring_red", "armor/ring_red", "chest", null));
        items.add(createArmorItem("samokrutka_1", "armor/samokrutka_1", "head", null));
        items.add(createArmorItem("samokrutka_2", "armor/samokrutka_2", "head", null));
        items.add(createArmorItem("samokrutka_3", "armor/samokrutka_3", "head", null));
        items.add(createArmorItem("sarah_offhand", "armor/sarah_offhand", "chest", "starting"));
        items.add(createArmorItem("serp", "armor/serp", "chest", "starting"));
        items.add(createArmorItem("serp_2", "armor/serp_2", "chest", "starting"));
        items.add(createArmorItem("shoulders", "armor/shoulders", "chest", "starting"));
        items.add(createArmorItem("suspension_feniks", "armor/suspension_feniks", "chest", null));
        items.add(createArmorItem("tatoo_1", "armor/tatoo_1", "chest", null));
        items.add(createArmorItem("tatoo_2", "armor/tatoo_2", "chest", null));
        items.add(createArmorItem("tatoo_3", "armor/tatoo_3", "chest", null));
        items.add(createArmorItem("tatoo_4", "armor/tatoo_4", "chest", null));
        items.add(createArmorItem("tatoo_5", "armor/tatoo_5", "chest", null));
        items.add(createArmorItem("tatoo_6", "armor/tatoo_6", "chest", null));
        items.add(createArmorItem("tatoo_7", "armor/tatoo_7", "chest", null));
        items.add(createArmorItem("tourney_sholuders", "armor/tourney_sholuders", "chest", null));
        items.add(createArmorItem("wallet_belt", "armor/wallet_belt", "chest", null));
        items.add(createArmorItem("war_of_roses_sholuders", "armor/war_of_roses_sholuders", "chest", null));
        items.add(createArmorItem("wreath", "armor/wreath", "head", null));

        config.setItems(items);
        return config;
    }

    private static ItemConfigJson createArmorItem(String id, String model, String slot, String startingAnimation) {
        ItemConfigJson item = new ItemConfigJson();
        item.setId(id);
        item.setType("armor");
        item.setModel(model);
        item.setSlot(slot);
        // A null argument skips the setter, so the field keeps the value the class gives it.
        if (startingAnimation != null) {
            item.setStartingAnimation(startingAnimation);
        }
        return item;
    }

    private static ItemConfigJson createHandItem(String id, String model, Integer customModelData) {
        ItemConfigJson item = new ItemConfigJson();
        item.setId(id);
        item.setType("hand");
        item.setModel(model);
        // Same rule as startingAnimation: a null custom model data is not set.
        if (customModelData != null) {
            item.setCustomModelData(customModelData);
        }
        return item;
    }

    /**
     * Save config to file
     */
    public static void saveConfig(@NonNull ItemsConfigJson config) {
        // Overwrites the whole file. Failures are only logged, and the caller is not told about
        // them.
        try {
            try (BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(itemsConfigPath.toFile()), StandardCharsets.UTF_8))) {
                GSON.toJson(config, writer);
                LOGGER.info("Config saved to: {}", itemsConfigPath);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to save config", e);
        }
    }

    /**
     * Get config file path
     */
    public static Path getConfigPath() {
        // Null if initialize() has not run yet.
        return itemsConfigPath;
    }
}
