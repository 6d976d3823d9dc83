/*
 * Keeps one in-memory table of item configurations, keyed by item id, and fills it mostly from the
 * items config file that ConfigManager loads, with the managed whip entry merged in. The first use
 * of the class runs the static initializer, which calls ConfigManager.initialize before the file
 * is read, so any public getter already sees a loaded table. loadConfigFromFile and the registered
 * reload listener later clear and refill the same table in place. The deprecated scanResources
 * path rebuilds the table differently: it probes a fixed list of model files through a resource
 * manager, reads recognized animation ids from matching animation files, and infers slot and
 * CustomModelData from the item name. Every loader puts by id into the shared map, so for any id
 * the last write wins.
 */
package com.velradex.votiverpequipments.common.scanner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velradex.votiverpequipments.common.config.ConfigManager;
import com.velradex.votiverpequipments.common.config.ItemConfig;
import com.velradex.votiverpequipments.common.config.ItemConfigParser;
import com.velradex.votiverpequipments.common.config.ItemsConfigJson;
import com.velradex.votiverpequipments.common.config.ManagedWhipConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1304;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3298;
import net.minecraft.class_3300;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds item configurations, loaded from the config file.
 */
@UtilityClass
public class ResourceScanner {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResourceScanner.class);
    /**
     * Model files are looked up under geo/item/ in the votiverpequipments namespace, and armor
     * models sit one level deeper in geo/item/armor/.
     */
    private static final String GEO_PATH_PREFIX = "geo/item/";
    private static final String ANIMATION_PATH_PREFIX = "animations/item/";
    /**
     * Stripped from a geo path before the animation suffix is appended, so a path that still ends
     * in .geo.json maps to the same animation file as one without it.
     */
    private static final String GEO_SUFFIX = ".geo.json";
    private static final String ANIMATION_SUFFIX = ".animation.json";
    /**
     * Only these animation keys are recognized when an animation file is read, and they are
     * reported in this order, not in the file's order.
     */
    private static final List<String> STANDARD_ANIMATIONS = List.of("swing", "walk", "idle");
    
    /**
     * Shared by every loading path and read by all getters; puts are by item id, so a repeated id
     * keeps only the config written last.
     */
    private static final Map<String, ItemConfig> ITEM_CONFIGS = new HashMap<>();
    /**
     * Set to true only when a file load gets through its item loop; an empty config or a failing
     * load leaves it at whatever value it had before.
     */
    private static boolean initialized = false;
    
    static {
        // Load config on class initialization
        LOGGER.info("=== STATIC INITIALIZATION ===");
        
        // Initialize config manager
        ConfigManager.initialize();
        
        // Load items config from file
        loadConfigFromFileInternal();
    }
    
    /**
     * Load config from config file (internal use).
     */
    private static void loadConfigFromFileInternal() {
        // Clears the table, then parses each item of the merged file config; the merge runs on
        // whatever loadItemsConfig returns, before the null and empty checks below.
        LOGGER.info("Loading item configurations from config file...");
        
        try {
            // Clearing first means a missing, empty or unreadable config leaves the table empty
            // instead of holding the previous contents.
            ITEM_CONFIGS.clear();
            
            // The managed whip entry is merged in here and never written back to the file.
            ItemsConfigJson config = ManagedWhipConfig.merge(ConfigManager.loadItemsConfig());
            
            // On a null or empty item list the method returns early, with the table already
            // cleared and initialized unchanged.
            if (config == null || config.getItems() == null || config.getItems().isEmpty()) {
                LOGGER.warn("Config is empty or invalid");
                return;
            }
            
            for (ItemsConfigJson.ItemConfigJson itemJson : config.getItems()) {
                // The per-item try confines a parse failure to its own entry; with three items
                // where the second fails, the table ends with two configs.
                try {
                    ItemConfig itemConfig = ItemConfigParser.parseFromJson(itemJson);
                    // Two entries with the same id collapse to the later one, so the logged count
                    // below is the number of distinct ids and can be lower than the number of
                    // entries.
                    ITEM_CONFIGS.put(itemConfig.getItemId(), itemConfig);
                    LOGGER.debug("Loaded item config: {}", itemConfig.getItemId());
                } catch (Exception e) {
                    LOGGER.error("Failed to parse item: {}", itemJson.getId(), e);
                }
            }
            
            initialized = true;
            LOGGER.info("Loaded {} item configurations from config file", ITEM_CONFIGS.size());
            
        } catch (Exception e) {
            // Errors outside the per-item loop, such as those from reading or merging the file,
            // end up here and leave the table empty.
            LOGGER.error("Failed to load config from file", e);
        }
    }
    
    /**
     * Load config from file (public method for manual reload).
     * Does NOT require ResourceManager.
     */
    public static void loadConfigFromFile() {
        // Reuses the initializer's loader, so a manual reload clears and refills the shared table;
        // views from getAllItemConfigs show the new contents, while lists already returned by
        // getArmorConfigs or getHandItemConfigs keep the old ones.
        loadConfigFromFileInternal();
    }
    
    /**
     * Load config from built-in JSON file.
     */
    private static boolean loadConfigFromBuiltinJson() {
        // Reads the JSON bundled on the classpath and adds its items on top of the table without
        // clearing it first.
        try {
            // Uses an absolute classpath path read through this class, not the resource manager,
            // so resource packs are not consulted.
            InputStream resourceStream = ResourceScanner.class.getResourceAsStream(
                "/assets/votiverpequipments/items_config.json"
            );
            
            // A missing classpath resource yields a null stream, which is reported as not found
            // rather than as an error.
            if (resourceStream == null) {
                LOGGER.debug("Built-in items_config.json not found");
                return false;
            }
            
            // try-with-resources closes the reader, and the underlying stream with it, on every
            // exit from this block.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(resourceStream, StandardCharsets.UTF_8))) {
                Gson gson = new GsonBuilder().create();
                // Gson maps the JSON directly onto ItemsConfigJson; the managed whip merge that
                // the file loader applies does not happen here.
                ItemsConfigJson config = gson.fromJson(reader, ItemsConfigJson.class);
                
                // Unlike the file loader, an empty item list passes this check and is settled by
                // the emptiness test at the end.
                if (config == null || config.getItems() == null) {
                    LOGGER.warn("Invalid JSON config structure");
                    return false;
                }
                
                for (ItemsConfigJson.ItemConfigJson itemJson : config.getItems()) {
                    try {
                        ItemConfig itemConfig = ItemConfigParser.parseFromJson(itemJson);
                        ITEM_CONFIGS.put(itemConfig.getItemId(), itemConfig);
                        LOGGER.debug("Loaded item config: {}", itemConfig.getItemId());
                    } catch (Exception e) {
                        LOGGER.error("Failed to parse item: {}", itemJson.getId(), e);
                    }
                }
                
                // Success means the table holds anything at all, including entries that were
                // present before this call, not only items parsed here.
                return !ITEM_CONFIGS.isEmpty();
            }
            
        } catch (Exception e) {
            LOGGER.error("Failed to load built-in JSON config", e);
            return false;
        }
    }
    
    /**
     * Creates hard-coded default configs.
     */
    private static void createDefaultConfigs() {
        // Custom items with CustomModelData
        createHandItemConfig("hlust", false, null, 54141);

        // Each call puts by item id, so an id given more than once keeps its last call; hlust, for
        // example, starts as a hand item with no animations and is replaced at the end of the
        // method.
        createArmorConfig("arbalet_oh_my", class_1304.field_6174, false, null);

        // Static armor (hasAnimations: false)
        createArmorConfig("backpack_1", class_1304.field_6174, false, null);
        createArmorConfig("backpack_2", class_1304.field_6174, false, null);
        createArmorConfig("dorvan_demon_wings", class_1304.field_6174, false, null);
        createArmorConfig("dorvan_rostochki", class_1304.field_6174, false, null);
        createArmorConfig("tarvik_axe", class_1304.field_6174, false, null);
        createArmorConfig("crossbow_kolchan", class_1304.field_6174, false, null);
        createArmorConfig("crow", class_1304.field_6174, false, null);
        createArmorConfig("ears_blue", class_1304.field_6174, false, null);
        createArmorConfig("ears_lapis", class_1304.field_6174, false, null);
        createArmorConfig("ears_red", class_1304.field_6174, false, null);
        createArmorConfig("fairy_wings_gray", class_1304.field_6174, false, null);
        createArmorConfig("fur_cape", class_1304.field_6174, false, null);
        createArmorConfig("gecko_armor", class_1304.field_6169, false, null);
        createArmorConfig("gold_shield", class_1304.field_6174, false, null);
        createArmorConfig("gold_shoulders", class_1304.field_6174, false, null);
        createArmorConfig("inferno_chains", class_1304.field_6174, false, null);
        createArmorConfig("iron_sholuders", class_1304.field_6174, false, null);
        createArmorConfig("brenvik_donate_votive_axe", class_1304.field_6174, false, null);
        createArmorConfig("klinok_pelko_offhand", class_1304.field_6174, false, null);
        // magic_belt is stored under its own id but points at the armor/belt_magic model.
        createArmorConfig("magic_belt", "belt_magic", class_1304.field_6174, false, null);
        // The four tolen_nakidka ids share one model, armor/tolen_nakidka, and differ only in the
        // class_1304 slot they get.
        createArmorConfig("tolen_nakidka1", "tolen_nakidka", class_1304.field_6174, false, null);
        createArmorConfig("tolen_nakidka2", "tolen_nakidka", class_1304.field_6172, false, null);
        createArmorConfig("tolen_nakidka3", "tolen_nakidka", class_1304.field_6169, false, null);
        createArmorConfig("tolen_nakidka4", "tolen_nakidka", class_1304.field_6166, false, null);
        createArmorConfig("velmar_sword", class_1304.field_6174, false, null);
        createArmorConfig("owl_dorvan", class_1304.field_6174, false, null);
        createArmorConfig("ostrel", class_1304.field_6174, false, null);
        createArmorConfig("rat_normal", class_1304.field_6174, false, null);
        createArmorConfig("red_nakidka", class_1304.field_6174, false, null);
        createArmorConfig("ring_blue", class_1304.field_6174, false, null);
        createArmorConfig("ring_red", class_1304.field_6174, false, null);
        createArmorConfig("samokrutka_1", class_1304.field_6169, false, null);
        createArmorConfig("samokrutka_2", class_1304.field_6169, false, null);
        createArmorConfig("samokrutka_3", class_1304.field_6169, false, null);
        createArmorConfig("mirena_offhand", class_1304.field_6174, false, null);
        createArmorConfig("serp", class_1304.field_6174, false, null);
        createArmorConfig("serp_2", class_1304.field_6174, false, null);
        createArmorConfig("shoulders", class_1304.field_6174, false, null);
        createArmorConfig("suspension_feniks", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_1", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_2", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_3", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_4", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_5", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_6", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_7", class_1304.field_6174, false, null);
        createArmorConfig("tourney_sholuders", class_1304.field_6174, false, null);
        createArmorConfig("wallet_belt", class_1304.field_6174, false, null);
        createArmorConfig("war_of_roses_sholuders", class_1304.field_6174, false, null);
        createArmorConfig("wreath", class_1304.field_6169, false, null);
        
        // Ids repeated in this block overwrite the entries above with the same values; ids added
        // here include belt_magic and the four fairy_wings_gray variants.
        createArmorConfig("belt_magic", class_1304.field_6174, false, null);
        createArmorConfig("wallet_belt", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_1", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_2", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_3", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_4", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_5", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_6", class_1304.field_6174, false, null);
        createArmorConfig("tatoo_7", class_1304.field_6174, false, null);
        createArmorConfig("tolen_nakidka1", "tolen_nakidka", class_1304.field_6174, false, null);
        createArmorConfig("tolen_nakidka2", "tolen_nakidka", class_1304.field_6172, false, null);
        createArmorConfig("tolen_nakidka3", "tolen_nakidka", class_1304.field_6169, false, null);
        createArmorConfig("tolen_nakidka4", "tolen_nakidka", class_1304.field_6166, false, null);
        createArmorConfig("wreath", class_1304.field_6169, false, null);
        createArmorConfig("suspension_feniks", class_1304.field_6174, false, null);
        createArmorConfig("backpack_1", class_1304.field_6174, false, null);
        createArmorConfig("backpack_2", class_1304.field_6174, false, null);
        createArmorConfig("samokrutka_1", class_1304.field_6169, false, null);
        createArmorConfig("samokrutka_2", class_1304.field_6169, false, null);
        createArmorConfig("samokrutka_3", class_1304.field_6169, false, null);
        createArmorConfig("fairy_wings_gray_1", class_1304.field_6174, false, null);
        createArmorConfig("fairy_wings_gray_2", class_1304.field_6174, false, null);
        createArmorConfig("fairy_wings_gray_3", class_1304.field_6174, false, null);
        createArmorConfig("fairy_wings_gray_4", class_1304.field_6174, false, null);
        createArmorConfig("fur_cape", class_1304.field_6174, false, null);
        createArmorConfig("ears_blue", class_1304.field_6174, false, null);
        createArmorConfig("ears_lapis", class_1304.field_6174, false, null);
        createArmorConfig("ears_red", class_1304.field_6174, false, null);
        createArmorConfig("ring_blue", class_1304.field_6174, false, null);
        createArmorConfig("ring_red", class_1304.field_6174, false, null);
        
        // Animated armor items
        // Default animation is "static"
        createArmorConfigWithDefault("arbalet_oh_my", class_1304.field_6174, true, 
            java.util.List.of("static"), "static");
        
        // This call replaces the first hlust entry, so hlust ends with swing, walk and idle, still
        // with CustomModelData 54141.
        createHandItemConfig("hlust", true, java.util.List.of("swing", "walk", "idle"), 54141);
        createHandItemConfig("sword", true, java.util.List.of("swing", "idle"), 54142);
    }
    
    /**
     * Creates an ItemConfig for an armor piece.
     */
    private static void createArmorConfig(
            String itemId,
            class_1304 slot,
            boolean hasAnimations,
            java.util.List<String> animations
    ) {
        // Passes the id as the model name too, so the model path becomes armor/ followed by the
        // id.
        createArmorConfig(itemId, itemId, slot, hasAnimations, animations);
    }
    
    /**
     * Creates an ItemConfig for an armor piece with custom model name.
     */
    private static void createArmorConfig(
            String itemId,
            String modelName,
            class_1304 slot,
            boolean hasAnimations,
            java.util.List<String> animations
    ) {
        // The model path always gets the armor/ prefix, the flag chooses ARMOR_ANIMATED or
        // ARMOR_MESH, and a null animation list is stored as an empty list.
        ItemConfig config = ItemConfig.builder()
                .itemId(itemId)
                .modelPath("armor/" + modelName)
                .itemType(hasAnimations ? ItemConfig.ItemType.ARMOR_ANIMATED : ItemConfig.ItemType.ARMOR_MESH)
                .armorSlot(slot)
                .animations(animations != null ? animations : java.util.List.of())
                .build();
        ITEM_CONFIGS.put(itemId, config);
    }
    
    /**
     * Creates an ItemConfig for an armor piece with a default animation.
     */
    private static void createArmorConfigWithDefault(String itemId, class_1304 slot, boolean hasAnimations, 
                                                     java.util.List<String> animations, String defaultAnimation) {
        // Same as createArmorConfig with the id as model name, plus a default animation;
        // arbalet_oh_my thus gets armor/arbalet_oh_my, ARMOR_ANIMATED, [static] and default
        // static.
        ItemConfig config = ItemConfig.builder()
                .itemId(itemId)
                .modelPath("armor/" + itemId)
                .itemType(hasAnimations ? ItemConfig.ItemType.ARMOR_ANIMATED : ItemConfig.ItemType.ARMOR_MESH)
                .armorSlot(slot)
                .animations(animations != null ? animations : java.util.List.of())
                .defaultAnimation(defaultAnimation)
                .build();
        ITEM_CONFIGS.put(itemId, config);
    }

    /**
     * Creates an ItemConfig for a hand item with optional customModelData.
     */
    private static void createHandItemConfig(String itemId, boolean hasAnimations, java.util.List<String> animations, Integer customModelData) {
        // Hand items use the bare id as model path, with no armor/ prefix and no armor slot; their
        // type is HAND_ITEM whatever hasAnimations says.
        ItemConfig config = ItemConfig.builder()
                .itemId(itemId)
                .modelPath(itemId)
                .itemType(ItemConfig.ItemType.HAND_ITEM)
                .animations(animations != null ? animations : java.util.List.of())
                .customModelData(customModelData)
                .build();
        ITEM_CONFIGS.put(itemId, config);
    }

    /**
     * Registers a resource reload listener.
     * When resources are reloaded (F3+T), config is reloaded from file.
     */
    public static void registerResourceListener() {
        // Registers on the class_3264.field_14188 resource type; the listener ignores the resource
        // manager it receives and reloads from the config file.
        ResourceManagerHelper.get(class_3264.field_14188)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        // Identifier under which Fabric tracks this listener.
                        return new class_2960("votiverpequipments", "resource_scanner");
                    }
                    
                    @Override
                    public void method_14491(@NonNull class_3300 manager) {
                        LOGGER.info("=== RESOURCE RELOAD DETECTED (F3+T) ===");
                        LOGGER.info("Reloading item configurations from config file...");
                        
                        // Goes through the public loader, which clears and refills the shared
                        // table in place.
                        loadConfigFromFile();
                        
                        LOGGER.info("Resource reload complete! Loaded {} item configurations", ITEM_CONFIGS.size());
                    }
                });
    }
    
    /**
     * Scans resources for geo files.
     * 
     * @deprecated Use {@link #loadConfigFromFile()} instead
     */
    @Deprecated
    public static void scanResources(@NonNull class_3300 resourceManager) {
        // Rebuilds the table from resources instead of the config file: it clears everything,
        // collects candidate model paths, then turns each path into a config.
        LOGGER.info("Starting resource scanning for dynamic item generation...");
        
        // Clearing happens before the try, so a failure during scanning leaves an empty or partly
        // filled table, never the old one.
        ITEM_CONFIGS.clear();
        
        try {
            List<String> geoFiles = findAllGeoFiles(resourceManager);
            LOGGER.info("Found {} geo files", geoFiles.size());
            
            for (String geoPath : geoFiles) {
                // processGeoFile catches its own errors, so one bad model does not stop the
                // remaining paths.
                processGeoFile(resourceManager, geoPath);
            }
            
            LOGGER.info("Resource scanning complete! Generated {} item configurations", ITEM_CONFIGS.size());
            
        } catch (Exception e) {
            LOGGER.error("Error during resource scanning", e);
        }
    }
    
    /**
     * Finds all geo files in resources.
     * Scans both root directory and armor subdirectory.
     */
    private static List<String> findAllGeoFiles(@NonNull class_3300 resourceManager) {
        // Armor paths come first in the list, then hand item paths; no entry carries the .geo.json
        // suffix.
        List<String> geoFiles = new ArrayList<>();
        
        // Scan armor subdirectory first
        class_2960 armorGeoId = new class_2960("votiverpequipments", GEO_PATH_PREFIX + "armor");
        // The armor/ sub-path selects the armor branch in scanDirectory and becomes the prefix of
        // each path it records.
        scanDirectory(resourceManager, armorGeoId, "armor/", geoFiles);
        
        // Then scan root directory (hand items)
        class_2960 itemGeoId = new class_2960("votiverpequipments", GEO_PATH_PREFIX);
        // An empty sub-path selects the hand item branch.
        scanDirectory(resourceManager, itemGeoId, "", geoFiles);
        
        return geoFiles;
    }
    
    /**
     * Scans a specific directory for geo files.
     * Only a fixed list of known items is checked.
     */
    private static void scanDirectory(
            @NonNull class_3300 resourceManager,
            @NonNull class_2960 baseId,
            @NonNull String subPath,
            @NonNull List<String> output
    ) {
        // Known armor items from geo directory
        List<String> knownArmorItems = List.of(
            // Armor items (in armor/ subdirectory)
            "arbalet_oh_my", "backpack_1", "backpack_2", "belt_magic", "ears_blue",
            "ears_lapis", "ears_red", "fairy_wings_gray_1", "fairy_wings_gray_2",
            "fairy_wings_gray_3", "fairy_wings_gray_4", "fur_cape", "gecko_armor",
            "gold_shoulders", "iron_sholuders", "iron_shoulders", "tolen_nakidka",
            "ring_blue", "ring_red", "samokrutka_1", "samokrutka_2", "samokrutka_3",
            "shoulders", "suspension_feniks", "tatoo_1", "tatoo_2", "tatoo_3",
            "tatoo_4", "tatoo_5", "tatoo_6", "tatoo_7", "tourney_sholuders",
            "wallet_belt", "war_of_roses_sholuders", "wreath"
        );
        
        // Hand items (in root geo/item/ directory)
        List<String> knownHandItems = List.of("hlust", "sword");
        
        // Check which items exist
        if (subPath.equals("armor/")) {
            // This is the armor subdirectory - check for armor items
            for (String itemName : knownArmorItems) {
                // Only names in the fixed lists are probed; backpack_1, for example, becomes
                // armor/backpack_1 and is kept only if geo/item/armor/backpack_1.geo.json exists.
                String path = subPath + itemName;
                if (resourceExists(resourceManager, GEO_PATH_PREFIX + path + ".geo.json")) {
                    output.add(path);
                }
            }
        } else {
            // This is the root directory - check for hand items only
            for (String itemName : knownHandItems) {
                // Hand items are probed at geo/item/ followed by the name and .geo.json, and are
                // recorded by bare name, such as hlust.
                if (resourceExists(resourceManager, GEO_PATH_PREFIX + itemName + ".geo.json")) {
                    output.add(itemName);
                }
            }
        }
    }
    
    /**
     * Checks if a resource exists.
     */
    private static boolean resourceExists(@NonNull class_3300 resourceManager, @NonNull String path) {
        try {
            class_2960 id = new class_2960("votiverpequipments", path);
            // Only the presence of the Optional from method_14486 is tested; the resource is not
            // opened.
            return resourceManager.method_14486(id).isPresent();
        } catch (Exception e) {
            // Any exception, including one raised while building the identifier, counts as absent.
            return false;
        }
    }
    
    /**
     * Processes a single geo file.
     */
    private static void processGeoFile(@NonNull class_3300 resourceManager, @NonNull String geoPath) {
        try {
            // Check if this is in armor subdirectory
            boolean isArmor = geoPath.startsWith("armor/");
            
            // Extract item name (remove "armor/" prefix if present)
            String itemName = geoPath.replace("armor/", "").replace(".geo.json", "");
            
            // For model path, include "armor/" if it's an armor item
            String modelPath = isArmor ? "armor/" + itemName : itemName;
            
            // For armor/tolen_nakidka, isArmor is true, itemName is tolen_nakidka and modelPath is
            // armor/tolen_nakidka; for hlust, both itemName and modelPath are hlust.
            LOGGER.debug("Processing geo file: {} (armor: {})", geoPath, isArmor);
            
            // Check for animations
            List<String> animations = findAnimationsForItem(resourceManager, geoPath);
            // An item counts as animated only if its animation file holds swing, walk or idle, so
            // a file with only other keys leaves an armor item as ARMOR_MESH.
            boolean hasAnimations = !animations.isEmpty();
            
            // Determine armor slot if armor
            class_1304 armorSlot = determineArmorSlot(itemName);
            
            // Create config
            ItemConfig.ItemConfigBuilder configBuilder = ItemConfig.builder()
                    .itemId(itemName)
                    .modelPath(modelPath)
                    .itemType(isArmor ? (hasAnimations ? ItemConfig.ItemType.ARMOR_ANIMATED : ItemConfig.ItemType.ARMOR_MESH) : ItemConfig.ItemType.HAND_ITEM)
                    .animations(animations);

            // The slot is computed for every item but stored only for armor; the log line below
            // still prints it for hand items.
            if (isArmor) {
                configBuilder.armorSlot(armorSlot);
            }
            
            // Add default animation for specific items
            if ("arbalet_oh_my".equals(itemName)) {
                // arbalet_oh_my gets static as its default animation whatever its animation list
                // holds.
                configBuilder.defaultAnimation("static");
            }

            if (!isArmor) {
                // Only hand items look up CustomModelData, and a null result leaves the builder's
                // value unset.
                Integer customModelData = getCustomModelDataForItem(itemName);
                if (customModelData != null) {
                    configBuilder.customModelData(customModelData);
                }
            }

            ItemConfig config = configBuilder.build();
            
            // Keyed by the stripped name, so the scanned tolen_nakidka lands under a different id
            // than tolen_nakidka1 to tolen_nakidka4 in createDefaultConfigs.
            ITEM_CONFIGS.put(itemName, config);
            
            LOGGER.info("Created config for '{}': type={}, animations={}, slot={}", 
                itemName, config.getItemType(), animations.size(), armorSlot);
            
        } catch (Exception e) {
            LOGGER.error("Error processing geo file: {}", geoPath, e);
        }
    }
    
    /**
     * Finds animation IDs for an item.
     */
    private static List<String> findAnimationsForItem(@NonNull class_3300 resourceManager, @NonNull String geoPath) {
        // Returned empty when the file is missing or unreadable, so callers always get a list.
        List<String> animations = new ArrayList<>();
        
        // Construct animation file path (handle armor subdirectory)
        String animationPath = geoPath.replace(GEO_SUFFIX, "") + ANIMATION_SUFFIX;
        // A geoPath as scanDirectory produces it, such as "armor/backpack_1" with no suffix, is
        // looked up at animations/item/armor/backpack_1.animation.json.
        class_2960 id = new class_2960("votiverpequipments", "animations/item/" + animationPath);
        
        try {
            // A missing file is the ordinary no-animation case and returns without logging.
            Optional<class_3298> resourceOptional = resourceManager.method_14486(id);
            if (resourceOptional.isEmpty()) {
                return animations;
            }
            
            class_3298 resource = resourceOptional.get();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource.method_14482(), StandardCharsets.UTF_8))) {
                // A top level or an animations member that is not a JSON object throws and is
                // caught below, which leaves the list empty.
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("animations")) {
                    JsonObject animationsObj = json.getAsJsonObject("animations");
                    // Check for standard animation IDs
                    for (String animName : STANDARD_ANIMATIONS) {
                        // Checked in STANDARD_ANIMATIONS order, so a file with keys idle and swing
                        // gives [swing, idle].
                        if (animationsObj.has(animName)) {
                            animations.add(animName);
                        }
                    }
                }
            }
            
            LOGGER.debug("Found {} animations for {}: {}", animations.size(), geoPath, animations);
            
        } catch (Exception e) {
            // Failures are logged only at debug level and treated as having no animations.
            LOGGER.debug("No animations found for {}", geoPath);
        }
        
        return animations;
    }
    
    /**
     * Determines armor slot based on item name.
     */
    private static class_1304 determineArmorSlot(@NonNull String itemName) {
        // Checks run top to bottom and the first match wins; fragments match by contains and the
        // tolen_nakidka variants by exact id, so wreath gives field_6169, tolen_nakidka4 gives
        // field_6166, and tolen_nakidka1 or any unmatched name falls to field_6174.
        if (itemName.contains("helmet") || itemName.contains("wreath") || itemName.contains("samokrutka") || itemName.equals("tolen_nakidka3")) {
            return class_1304.field_6169;
        } else if (itemName.contains("leggings") || itemName.contains("pants") || itemName.equals("tolen_nakidka2")) {
            return class_1304.field_6172;
        } else if (itemName.contains("boots") || itemName.contains("shoes") || itemName.equals("tolen_nakidka4")) {
            return class_1304.field_6166;
        } else {
            return class_1304.field_6174;
        }
    }

    /**
     * Returns the CustomModelData value for a specific hand item.
     */
    private static Integer getCustomModelDataForItem(@NonNull String itemName) {
        // Uses the same values as the hard-coded defaults, hlust 54141 and sword 54142; any other
        // name gets null, so no CustomModelData is set.
        return switch (itemName) {
            case "hlust" -> 54141;
            case "sword" -> 54142;
            default -> null;
        };
    }
    
    /**
     * Returns config for a specific item.
     */
    public static Optional<ItemConfig> getItemConfig(@NonNull String itemId) {
        // Returns an empty Optional for unknown ids; the lookup is an exact, case-sensitive match
        // on the id.
        return Optional.ofNullable(ITEM_CONFIGS.get(itemId));
    }
    
    /**
     * Returns all item configs.
     */
    public static Collection<ItemConfig> getAllItemConfigs() {
        // A read-only view over the live map values rather than a copy, so it reflects later
        // reloads and cannot be used to modify the table.
        return Collections.unmodifiableCollection(ITEM_CONFIGS.values());
    }
    
    /**
     * Returns all armor configs.
     */
    public static List<ItemConfig> getArmorConfigs() {
        // Builds a new list on each call, with membership decided by ItemType.isArmor(); later
        // reloads do not change a list already returned.
        return ITEM_CONFIGS.values().stream()
                .filter(config -> config.getItemType().isArmor())
                .toList();
    }
    
    /**
     * Returns all hand item configs.
     */
    public static List<ItemConfig> getHandItemConfigs() {
        // Requires an exact HAND_ITEM match; like getArmorConfigs it returns a snapshot, ordered
        // by the HashMap rather than by load order.
        return ITEM_CONFIGS.values().stream()
                .filter(config -> config.getItemType() == ItemConfig.ItemType.HAND_ITEM)
                .toList();
    }
}
