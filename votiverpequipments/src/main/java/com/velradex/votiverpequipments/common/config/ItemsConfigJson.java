/*
 * Plain data holder for a list of per-item settings, with one nested entry per item. Lombok's
 * @Data generates getters, setters, equals, hashCode and toString for both classes, and there is
 * no logic of its own.
 */
package com.velradex.votiverpequipments.common.config;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ItemsConfigJson {
    /**
     * Null until set, since the field has no initializer.
     */
    private List<ItemConfigJson> items;

    @Data
    public static class ItemConfigJson {
        private String id;
        private String type;
        private String model;
        private String slot;
        private String material;
        private List<String> animations;
        private String defaultAnimation;
        private String startingAnimation;
        /**
         * Boxed types let an unset value stay null, distinct from an explicit 0, 0.0 or false.
         */
        private Integer customModelData;
        private Float skinDilation;
        private Boolean bend;
        private Boolean ropePhysics;
        private Double attackAnimationSeconds;
        private Map<String, Double> attackContactSeconds;
        private List<String> attackAnimations;
        private List<ArmPoseTrack.Keyframe> armPose;
    }
}
