package com.velradex.votiverpequipments.common.config;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.minecraft.class_1304;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_2960;

/**
 * Configuration for a custom item.
 * Defines all properties and metadata for an item registration.
 */
@Getter
@Builder
@ToString
@EqualsAndHashCode
public class ItemConfig {

    /**
     * Unique item identification in registration format.
     * Examples: "kimono_necklace", "vine_boots"
     */
    @NonNull
    private final String itemId;

    /**
     * Model name without path/extension.
     * Examples: "kimono_necklace", "vine_boots"
     */
    @NonNull
    private final String modelPath;

    /**
     * Item type (ARMOR or HAND_ITEM).
     */
    @NonNull
    private final ItemType itemType;

    /**
     * Armor slot (only for ARMOR).
     * HEAD, CHEST, LEGS, FEET
     */
    private final class_1304 armorSlot;

    /**
     * Armor material (only for ARMOR).
     * LEATHER, IRON, GOLD, DIAMOND, NETHERITE, TURTLE
     */
    @Builder.Default
    private final class_1741 armorMaterial = class_1740.field_21977;

    /**
     * List of animations that the item has.
     * Examples: ["walk", "swing", "idle", "static"]
     */
    @Builder.Default
    private final List<String> animations = List.of();

    /**
     * If it has animations.
     */
    @Builder.Default
    private final boolean hasAnimations = false;

    /**
     * Custom Model Data for item rendering.
     */
    private final Integer customModelData;

    /**
     * Default animation.
     */
    private final String defaultAnimation;

    /**
     * Starting animation.
     */
    private final String startingAnimation;

    /**
     * Returns an Identifier for the model geometry.
     *
     * @param modId Mod ID
     * @return Identifier like "modid:kimono_necklace"
     */
    public class_2960 getModelIdentifier(String modId) {
        // Geometry comes from modelPath, which may differ from itemId; both identifiers share the
        // same modId namespace.
        return new class_2960(modId, modelPath);
    }

    /**
     * Returns an Identifier for the item.
     *
     * @param modId Mod ID
     * @return Identifier like "modid:kimono_necklace"
     */
    public class_2960 getItemIdentifier(String modId) {
        // Built from itemId, not modelPath, so renaming the model leaves the item identifier
        // unchanged.
        return new class_2960(modId, itemId);
    }

    /**
     * Checks if item has a specific animation.
     */
    public boolean hasAnimation(String animationName) {
        // This is an exact, case-sensitive match. When ItemConfigParser built this config,
        // hasAnimations can be true while this returns false for every name, because a starting
        // animation alone sets it.
        return animations.contains(animationName);
    }

    /**
     * Types of items supported.
     */
    public enum ItemType {
        /**
         * When built by ItemConfigParser, only ARMOR items get a slot and material. HAND_ITEM
         * leaves armorSlot null and armorMaterial at its default.
         */
        ARMOR,
        HAND_ITEM
    }
}
