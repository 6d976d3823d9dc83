/*
 * Keeps the mod's item list in a JSON file under the Fabric config directory, read and written
 * with Gson. initialize must run first to set the file path and create the directory.
 * loadItemsConfig then reads the file, writes a built-in default list when the file is missing or
 * has no items list, and falls back to an empty list on any exception. saveConfig overwrites the
 * same file with a given config. Exceptions are logged rather than thrown, so loading hands back a
 * config object in every case.
 */
package com.velradex.votiverpequipments.common.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lombok's UtilityClass makes every field and method here static and the class uninstantiable, so
 * the two paths below are shared by the whole mod.
 */
@UtilityClass
public class ConfigManager {
    private final Logger LOGGER = LoggerFactory.getLogger(ConfigManager.class);
    /**
     * Pretty printing makes both the default file and saved files indented across lines.
     */
    private final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final String CONFIG_DIR_NAME = "votiverpequipments";
    private final String ITEMS_CONFIG_FILE = "items.json";

    /**
     * Both paths stay null until initialize runs, and every file method below works on
     * itemsConfigPath.
     */
    private Path configDirectory;
    private Path itemsConfigPath;

    public void initialize() {
        try {
            // The items file resolves to votiverpequipments/items.json inside the config
            // directory. Both paths are assigned before the directory check, so they are set even
            // if creating the directory fails.
            configDirectory = FabricLoader.getInstance().getConfigDir().resolve(CONFIG_DIR_NAME);
            itemsConfigPath = configDirectory.resolve(ITEMS_CONFIG_FILE);

            if (!Files.exists(configDirectory)) {
                // createDirectories also creates any missing parents. An IOException here lands in
                // the catch below and is only logged.
                Files.createDirectories(configDirectory);
                LOGGER.info("Created config directory: {}", configDirectory);
            } // if

            LOGGER.info("Config manager initialized at: {}", configDirectory);
        } catch (final Exception exception) {
            LOGGER.error("Failed to initialize config manager", exception);
        } // catch
    } // initialize

    public ItemsConfigJson loadItemsConfig() {
        // Starting with isRetry false allows exactly one recreate-and-reread of a bad file.
        return loadItemsConfig(false);
    } // loadItemsConfig

    /**
     * isRetry caps recursion at one extra pass. A file that is still unusable after the default
     * has been written yields the empty fallback instead of recursing again.
     */
    private ItemsConfigJson loadItemsConfig(final boolean isRetry) {
        try {
            // A missing file is replaced by the default before reading, so a first run reads back
            // the freshly written list.
            if (!Files.exists(itemsConfigPath)) {
                LOGGER.warn("Items config not found at {}, creating default", itemsConfigPath);
                createDefaultConfig();
            } // if

            // Reads as UTF-8 explicitly, matching the writers below, so non-ASCII text round-trips
            // whatever the platform charset is.
            try (final var reader = new BufferedReader(new InputStreamReader(new FileInputStream(itemsConfigPath.toFile()), StandardCharsets.UTF_8))) {
                final ItemsConfigJson config = GSON.fromJson(reader, ItemsConfigJson.class);

                // Gson yields null for an empty file and leaves items null for a document without
                // an items field. For example, a file holding just {} is overwritten with the
                // default list and then read a second time.
                if (config == null || config.getItems() == null) {
                    if (isRetry) {
                        LOGGER.error("Config invalid even after recreate — returning empty fallback");
                        return emptyConfig();
                    } // if

                    LOGGER.error("Invalid config file structure, recreating default");
                    createDefaultConfig();
                    // If createDefaultConfig failed to write, this reread sees the same bad file
                    // and, with isRetry true, returns the empty fallback.
                    return loadItemsConfig(true);
                } // if

                LOGGER.info("Successfully loaded config with {} items from: {}", config.getItems().size(), itemsConfigPath);
                return config;
            } // try
        } catch (final Exception exception) {
            // Malformed JSON, an unreadable file, or a path that initialize never set all end here
            // with an empty list instead of a propagated exception.
            LOGGER.error("Failed to load items config", exception);
            return emptyConfig();
        } // catch
    } // loadItemsConfig

    /**
     * Builds a config whose items list is empty and mutable, so callers never receive a null list
     * from loading.
     */
    private ItemsConfigJson emptyConfig() {
        final ItemsConfigJson fallback = new ItemsConfigJson();

        fallback.setItems(new ArrayList<>());
        return fallback;
    } // emptyConfig

    /**
     * Overwrites the items file with the built-in list. A write failure is logged and swallowed,
     * and loadItemsConfig's reread then decides what to return.
     */
    private void createDefaultConfig() {
        try {
            final ItemsConfigJson defaultConfig = createDefaultItemsConfig();

            try (final var writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(itemsConfigPath.toFile()), StandardCharsets.UTF_8))) {
                GSON.toJson(defaultConfig, writer);
                LOGGER.info("Created default config file at: {}", itemsConfigPath);
            } // try
        } catch (final Exception exception) {
            LOGGER.error("Failed to create default config", exception);
        } // catch
    } // createDefaultConfig

    /**
     * Builds the built-in list: one hand item followed by armor entries, 53 in all. Several ids
     * can share a model, as maks_nakidka1 to maks_nakidka4 all use armor/maks_nakidka in the
     * chest, legs, head and feet slots.
     */
    private ItemsConfigJson createDefaultItemsConfig() {
        final ItemsConfigJson config = new ItemsConfigJson();
        final var items = new ArrayList<ItemsConfigJson.ItemConfigJson>();

        // The hand entry gets a fixed custom model data number and no slot.
        items.add(createHandItem("hlust", "hand/hlust", 54141));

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
        items.add(createArmorItem("aden_perhatka", "armor/aden_perhatka", "chest", null));

        config.setItems(items);
        return config;
    } // createDefaultItemsConfig

    /**
     * Fills the armor fields. A null startingAnimation skips the setter, so the field keeps
     * whatever default ItemsConfigJson gives it.
     */
    private ItemsConfigJson.ItemConfigJson createArmorItem(final String id, final String model, final String slot, final String startingAnimation) {
        final var item = new ItemsConfigJson.ItemConfigJson();

        item.setId(id);
        item.setType("armor");
        item.setModel(model);
        item.setSlot(slot);
        
        if (startingAnimation != null)
            item.setStartingAnimation(startingAnimation);

        return item;
    } // createArmorItem

    /**
     * Hand items get no slot or starting animation, and a null customModelData likewise leaves
     * that field at its default.
     */
    private ItemsConfigJson.ItemConfigJson createHandItem(final String id, final String model, final Integer customModelData) {
        final var item = new ItemsConfigJson.ItemConfigJson();

        item.setId(id);
        item.setType("hand");
        item.setModel(model);

        if (customModelData != null)
            item.setCustomModelData(customModelData);

        return item;
    } // createHandItem

    /**
     * Lombok's NonNull throws a NullPointerException on a null config before the file is opened.
     * Otherwise the whole file is replaced, and I/O failures are logged rather than reported to
     * the caller.
     */
    public void saveConfig(@NonNull final ItemsConfigJson config) {
        try (final var writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(itemsConfigPath.toFile()), StandardCharsets.UTF_8))) {
            GSON.toJson(config, writer);
            LOGGER.info("Config saved to: {}", itemsConfigPath);
        } catch (final Exception exception) {
            LOGGER.error("Failed to save config", exception);
        } // catch
    } // saveConfig

    /**
     * Returns null until initialize has run.
     */
    public Path getConfigPath() {
        return itemsConfigPath;
    } // getConfigPath
} // ConfigManager
