package com.velradex.votiverpequipments.common.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import net.minecraft.class_1304;
import net.minecraft.class_1740;
import net.minecraft.class_1741;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser for converting JSON configuration to ItemConfig.
 * Includes automatic loading of animations from JSON file.
 */
@UtilityClass
public class ItemConfigParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(ItemConfigParser.class);

    /**
     * Only these keys are looked up in an animation file. Results keep this order, not file order.
     */
    private static final List<String> STANDARD_ANIMATIONS = List.of(
            "swing", "walk", "idle", "static", "starting"
    );

    /**
     * Converts a JSON object to ItemConfig.
     *
     * @param json JSON object of a single item
     * @return Parsed ItemConfig
     * @throws RuntimeException If parsing fails
     */
    public static ItemConfig parseFromJson(@NonNull ItemsConfigJson.ItemConfigJson json) {
        // Any failure is logged and rethrown wrapped, so no partial config is returned. This
        // includes an unknown type, or a null id, model or type rejected by @NonNull.
        try {
            // Load animations from JSON or automatically from file
            List<String> animations;
            // An empty JSON list counts as absent and falls back to the file. A given list is used
            // as is, without filtering against STANDARD_ANIMATIONS.
            if (json.getAnimations() != null && !json.getAnimations().isEmpty()) {
                animations = json.getAnimations();
                LOGGER.debug("Using animations from JSON for {}: {}", json.getId(), animations);
            } else {
                animations = loadAnimationsFromFile(json.getModel());
                if (!animations.isEmpty()) {
                    LOGGER.debug("Auto-loaded animations for {}: {}", json.getId(), animations);
                }
            }

            // hasAnimations is true if there are animations OR a starting animation is set
            boolean hasAnimations = !animations.isEmpty() || json.getStartingAnimation() != null;

            ItemConfig.ItemConfigBuilder builder = ItemConfig.builder()
                    .itemId(json.getId())
                    .modelPath(json.getModel())
                    .hasAnimations(hasAnimations)
                    .animations(animations);

            // Parse item type
            ItemConfig.ItemType type = parseItemType(json.getType());
            builder.itemType(type);

            // If it's armor, parse slot and material
            if (type == ItemConfig.ItemType.ARMOR) {
                // Slot and material are read only for ARMOR; for HAND_ITEM they are ignored even
                // if present.
                builder.armorSlot(parseArmorSlot(json.getSlot()));
                builder.armorMaterial(parseArmorMaterial(json.getMaterial()));
            }

            // Starting animation
            if (json.getStartingAnimation() != null) {
                builder.startingAnimation(json.getStartingAnimation());
            }

            // Custom Model Data
            if (json.getCustomModelData() != null) {
                builder.customModelData(json.getCustomModelData());
            }

            return builder.build();
        } catch (Exception e) {
            LOGGER.error("Failed to parse item config for ID: {}", json.getId(), e);
            throw new RuntimeException("Failed to parse item config", e);
        }
    }

    /**
     * Parses item type from string.
     */
    private static ItemConfig.ItemType parseItemType(@NonNull String type) {
        // Matching is case-insensitive, so "Armor" and "HAND" are accepted. Unlike slot and
        // material, an unknown type fails the whole item.
        return switch (type.toLowerCase()) {
            case "armor" -> ItemConfig.ItemType.ARMOR;
            case "hand", "hand_item" -> ItemConfig.ItemType.HAND_ITEM;
            default -> throw new IllegalArgumentException("Unknown item type: " + type);
        };
    }

    /**
     * Parses armor slot from string.
     */
    private static class_1304 parseArmorSlot(String slot) {
        // A missing or unrecognised slot falls back to chest with a warning instead of failing.
        if (slot == null) {
            LOGGER.warn("Armor slot not specified, defaulting to CHEST");
            return class_1304.field_6174;
        }

        return switch (slot.toLowerCase()) {
            case "head", "helmet" -> class_1304.field_6169;
            case "chest", "chestplate" -> class_1304.field_6174;
            case "legs", "leggings" -> class_1304.field_6172;
            case "feet", "boots" -> class_1304.field_6166;
            default -> {
                LOGGER.warn("Unknown armor slot: {}, defaulting to CHEST", slot);
                yield class_1304.field_6174;
            }
        };
    }

    /**
     * Parses armor material from string.
     */
    private static class_1741 parseArmorMaterial(String material) {
        // An absent material gives the same value as "netherite" and the ItemConfig default, with
        // no warning.
        if (material == null) {
            return class_1740.field_21977;
        }

        return switch (material.toLowerCase()) {
            case "leather" -> class_1740.field_7897;
            case "iron" -> class_1740.field_7892;
            case "gold", "golden" -> class_1740.field_7895;
            case "diamond" -> class_1740.field_7889;
            case "netherite" -> class_1740.field_21977;
            case "turtle" -> class_1740.field_7890;
            default -> {
                LOGGER.warn("Unknown armor material: {}, defaulting to NETHERITE", material);
                yield class_1740.field_21977;
            }
        };
    }

    /**
     * Loads animations from animation JSON file.
     */
    private static List<String> loadAnimationsFromFile(@NonNull String modelPath) {
        List<String> animations = new ArrayList<>();

        try {
            // The leading slash resolves from the classpath root. Model "vine_boots" gives
            // "/assets/votiverpequipments/animations/item/vine_boots.animation.json".
            String animationPath = "/assets/votiverpequipments/animations/item/" + modelPath + ".animation.json";

            InputStream resourceStream = ItemConfigParser.class.getResourceAsStream(animationPath);
            // A missing file is not an error: it is logged at trace and gives an empty list.
            if (resourceStream == null) {
                LOGGER.trace("Animation file not found: {}", animationPath);
                return animations;
            }

            // try-with-resources closes the reader and the wrapped resource stream.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(resourceStream, StandardCharsets.UTF_8))) {

                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();

                if (json.has("animations")) {
                    JsonObject animationsObj = json.getAsJsonObject("animations");

                    // A file with keys "idle", "walk" and "custom" yields ["walk", "idle"];
                    // unlisted keys are dropped.
                    for (String animName : STANDARD_ANIMATIONS) {
                        if (animationsObj.has(animName)) {
                            animations.add(animName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a non-object root or a non-object "animations" value ends here. The
            // item still parses, with no auto-loaded animations.
            LOGGER.debug("Could not load animations from file for model: {}", modelPath, e);
        }

        return animations;
    }
}
