/*
 * Turns one JSON item entry into an ItemConfig through its builder, matching the type, slot and
 * material strings without regard to case. Only the settings that belong to the resolved item type
 * are copied, so every other field keeps its builder default. For animated armor that lists no
 * animations, it reads a JSON resource named after the model and records which of a fixed set of
 * animation names that file defines. A bad type or arm pose aborts the parse with a logged,
 * wrapped exception, while an unknown slot or material only logs a warning and falls back.
 */
package com.velradex.votiverpequipments.common.config;

import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import net.minecraft.class_1304;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_6880;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@UtilityClass
public class ItemConfigParser {

    private final Logger LOGGER = LoggerFactory.getLogger(ItemConfigParser.class);
    /**
     * This order sets the order of the names returned by loadAnimationsFromFile, and only these
     * keys are detected; any other clip in the file is ignored.
     */
    private final List<String> STANDARD_ANIMATIONS = List.of("swing", "walk", "idle", "static", "starting");

    /**
     * Parses raw JSON configuration into a structured ItemConfig object.
     * Also loads animations from {model}.animation.json if ARMOR_ANIMATED and animations not specified.
     *
     * @param json raw JSON configuration
     * @return parsed ItemConfig
     * @throws RuntimeException if configuration is invalid
     */
    public ItemConfig parseFromJson(@NonNull ItemsConfigJson.ItemConfigJson json) {
        // Every failure, including an unknown type or a null id or model rejected by the NonNull
        // checks, reaches the catch below and surfaces as a RuntimeException.
        try {
            // Parse item type
            var type = parseItemType(json.getType());

            // Parse animations from animation.json if not provided
            List<String> animations = List.of();
            // Every other type keeps the empty list, so for them hasAnimation is false even if the
            // JSON lists animations.
            if (type == ItemConfig.ItemType.ARMOR_ANIMATED) {
                if (json.getAnimations() != null && !json.getAnimations().isEmpty()) {
                    animations = json.getAnimations();
                } else {
                    // A missing or unreadable file gives an empty list here rather than an error.
                    animations = loadAnimationsFromFile(json.getModel());
                }
            }
            
            var builder = ItemConfig.builder()
                    .itemId(json.getId())
                    .modelPath(json.getModel())
                    .itemType(type)
                    .animations(animations);

            // Armor-specific settings
            if (type.isArmor()) {
                // Non-armor items keep a null slot and the builder's default material.
                builder.armorSlot(parseArmorSlot(json.getSlot()));
                builder.armorMaterial(parseArmorMaterial(json.getMaterial()));
            }

            // Starting animation (for armor items: ARMOR_MESH and ARMOR_ANIMATED)
            if ((type == ItemConfig.ItemType.ARMOR_ANIMATED || type == ItemConfig.ItemType.ARMOR_MESH) 
                    && json.getStartingAnimation() != null) {
                builder.startingAnimation(json.getStartingAnimation());
            }

            // Hand item-specific settings
            if (type == ItemConfig.ItemType.HAND_ITEM && json.getCustomModelData() != null) {
                builder.customModelData(json.getCustomModelData());
            }
            if (type == ItemConfig.ItemType.HAND_ITEM) {
                // Set even when null, since null means no default animation.
                builder.defaultAnimation(json.getDefaultAnimation());
                // Each optional value is unboxed only when present, so an absent one stays false,
                // 0.0 or empty.
                if (json.getRopePhysics() != null) builder.ropePhysics(json.getRopePhysics());
                if (json.getAttackAnimationSeconds() != null) builder.attackAnimationSeconds(json.getAttackAnimationSeconds());
                // The copies are unmodifiable, and a null key or value makes copyOf throw, which
                // the catch below wraps.
                if (json.getAttackContactSeconds() != null) builder.attackContactSeconds(Map.copyOf(json.getAttackContactSeconds()));
                if (json.getAttackAnimations() != null) builder.attackAnimations(List.copyOf(json.getAttackAnimations()));
                // The track checks its keys and throws for an invalid one.
                if (json.getArmPose() != null) builder.armPose(new ArmPoseTrack(json.getArmPose()));
            }

            // Skin layer specific settings
            if (type == ItemConfig.ItemType.ARMOR_SKIN && json.getSkinDilation() != null) {
                builder.skinDilation(json.getSkinDilation());
            }

            // Armor mesh specific settings
            if (type == ItemConfig.ItemType.ARMOR_MESH && json.getBend() != null) {
                builder.bend(json.getBend());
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
    private ItemConfig.ItemType parseItemType(@NonNull String type) {
        // For example "Mesh" and "ARMOR" both lower-case to a case that gives ARMOR_MESH, while
        // "sword" throws.
        return switch (type.toLowerCase()) {
            case "armor_skin", "skin" -> ItemConfig.ItemType.ARMOR_SKIN;
            case "armor_mesh", "armor", "mesh" -> ItemConfig.ItemType.ARMOR_MESH;
            case "armor_animated", "animated" -> ItemConfig.ItemType.ARMOR_ANIMATED;
            case "hand", "hand_item" -> ItemConfig.ItemType.HAND_ITEM;
            default -> throw new IllegalArgumentException("Unknown item type: " + type);
        };
    }

    /**
     * Parses armor slot from string.
     */
    private class_1304 parseArmorSlot(String slot) {
        // A missing slot and an unrecognized one both fall back to the same value with a warning,
        // so this method never throws on a non-null string.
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
    private class_6880<class_1741> parseArmorMaterial(String material) {
        // A null material silently gets the same value as ItemConfig's default, while an unknown
        // name gets that value with a warning.
        if (material == null) return class_1740.field_21977;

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
     * Loads animations from {model}.animation.json file
     */
    private List<String> loadAnimationsFromFile(@NonNull String modelPath) {
        List<String> animations = new ArrayList<>();
        
        try {
            // Try resource file
            String animationPath = "/assets/votiverpequipments/animations/item/" + modelPath + ".animation.json";
            
            // The leading slash makes the lookup start at the classpath root instead of this
            // class's package.
            var resourceStream = ItemConfigParser.class.getResourceAsStream(animationPath);
            if (resourceStream == null) {
                LOGGER.trace("Animation file not found: {}", animationPath);
                return animations;
            }
            
            // Try-with-resources closes the reader and with it the resource stream.
            try (var reader = new BufferedReader(new InputStreamReader(resourceStream, StandardCharsets.UTF_8))) {
                var json = JsonParser.parseReader(reader).getAsJsonObject();
                
                // With no "animations" key the result stays empty, and a non-object value there
                // throws and is caught below.
                if (json.has("animations")) {
                    var animationsObj = json.getAsJsonObject("animations");
                    
                    // Check for standard animations
                    for (String animName : STANDARD_ANIMATIONS) {
                        // Only whether a key exists is checked, not what its clip contains.
                        if (animationsObj.has(animName)) {
                            animations.add(animName);
                        }
                    }
                }
            }
            
        } catch (Exception e) {
            // Read and parse errors are logged only at debug level, and the list is returned as it
            // stands instead of failing the item.
            LOGGER.debug("Could not load animations from file for model: {}", modelPath, e);
        }
        
        return animations;
    }
}
