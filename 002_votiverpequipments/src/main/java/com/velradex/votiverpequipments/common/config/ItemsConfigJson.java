package com.velradex.votiverpequipments.common.config;

import java.util.List;

import lombok.Data;

/**
 * Classes to map the structure of the items JSON configuration.
 */
@Data
public class ItemsConfigJson {

    private List<ItemConfigJson> items;

    @Data
    public static class ItemConfigJson {

        private String id;
        private String type;  // "armor", "hand" or "hand_item"
        private String model;
        private String slot;     // Only for armor: "head", "chest", "legs", "feet"
        private String material; // Only for armor: "leather", "iron", etc.
        /**
         * An empty list counts as absent; the parser then reads the model's animation file.
         */
        private List<String> animations;  // Optional: animations available (auto-loaded if not specified)
        private String defaultAnimation;
        private String startingAnimation;
        /**
         * This is an Integer, so an absent value stays null and is left unset.
         */
        private Integer customModelData;
    }
}
