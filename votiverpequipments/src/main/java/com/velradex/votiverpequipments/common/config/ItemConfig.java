package com.velradex.votiverpequipments.common.config;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import net.minecraft.class_1304;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1741;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

/**
 * Immutable and built only through the builder. itemId, modelPath and itemType are null-checked by
 * Lombok at build time, so leaving one out throws NullPointerException.
 */
@Getter
@Builder
@EqualsAndHashCode
@ToString
public class ItemConfig {
    @NonNull
    private final String itemId;
    @NonNull
    private final String modelPath;
    @NonNull
    private final ItemType itemType;

    // Armor-specific settings
    private final class_1304 armorSlot;
    /**
     * This is the same value the parser uses for a null or unknown material. Non-armor items built
     * by the parser keep it as well.
     */
    @Builder.Default
    private final class_6880<class_1741> armorMaterial = class_1740.field_21977;

    // Animations
    @Builder.Default
    private final List<String> animations = List.of();

    // Item-specific settings
    private final Integer customModelData;

    // Default animation (null means no animation)
    private final String defaultAnimation;

    // Starting animation for armor items (null means no starting animation)
    private final String startingAnimation;

    // Skin layer specific settings
    @Builder.Default
    private final float skinDilation = 0.5f; // Default dilation value

    // Armor mesh specific settings
    @Builder.Default
    private final boolean bend = true; // Default bend value for armor mesh

    // Hand item attack settings
    private final boolean ropePhysics;
    private final double attackAnimationSeconds;
    /**
     * Seconds into each attack clip at which it makes contact, keyed by clip name.
     */
    @Builder.Default
    private final Map<String, Double> attackContactSeconds = Map.of();
    /**
     * Attack clip variants in the server's variant order.
     */
    @Builder.Default
    private final List<String> attackAnimations = List.of();
    // Authored arm pose over an attack (null means none)
    private final ArmPoseTrack armPose;

    public enum ItemType {
        ARMOR_SKIN,      // Skin layer armor
        ARMOR_MESH,       // Simple armor (NO animations)
        ARMOR_ANIMATED,  // Animated armor (HAS animations)
        HAND_ITEM;        // Hand item

        /**
         * Every constant except HAND_ITEM counts as armor, so a new constant is treated as armor
         * unless it is excluded here.
         */
        public boolean isArmor() {
            return this != HAND_ITEM;
        }
    }

    public boolean isHasAnimations() {
        return this.itemType == ItemType.ARMOR_ANIMATED;
    }
    
    public boolean isSkinLayer() {
        return this.itemType == ItemType.ARMOR_SKIN;
    }

    public class_2960 getModelIdentifier(String modId) {
        return class_2960.method_60655(modId, this.modelPath);
    }

    public class_2960 getItemIdentifier(String modId) {
        return class_2960.method_60655(modId, this.itemId);
    }

    /**
     * Uses an exact, case-sensitive match. Only ARMOR_ANIMATED configs built by the parser get a
     * non-empty list.
     */
    public boolean hasAnimation(String animationName) {
        return this.animations.contains(animationName);
    }

    public class_1738.class_8051 getArmorType() {
        // A null slot maps to the same value as field_6174 and as any unmatched slot.
        if (this.armorSlot == null) return class_1738.class_8051.field_41935;

        return switch (this.armorSlot) {
            case field_6169 -> class_1738.class_8051.field_41934;
            case field_6174 -> class_1738.class_8051.field_41935;
            case field_6172 -> class_1738.class_8051.field_41936;
            case field_6166 -> class_1738.class_8051.field_41937;
            default -> class_1738.class_8051.field_41935;
        };
    }
}
