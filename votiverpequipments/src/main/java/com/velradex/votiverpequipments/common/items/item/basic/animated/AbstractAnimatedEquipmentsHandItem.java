package com.velradex.votiverpequipments.common.items.item.basic.animated;

import com.velradex.equipmentlib.common.items.EquipmentsHandItem;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.minecraft.class_1792;
import net.minecraft.class_2960;

import org.apache.commons.compress.utils.Lists;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DefaultAnimations;

/**
 * Base for hand items that track a default animation, a list of animation names and the holder's
 * walking and attacking state (set on each player tick by PlayerEntityMixin); subclasses supply
 * the name used to build animation keys.
 */
public abstract class AbstractAnimatedEquipmentsHandItem extends EquipmentsHandItem {
    /**
     * The game's base attack speed of a player (attacks per second), kept while an item gives no
     * speed of its own.
     */
    private static final double BASE_ATTACK_SPEED = 4.0D;

    /**
     * The animation that the item will use by default.
     */
    @Nullable
    @Getter @Setter
    private String defaultAnimation;

    /**
     * The list of all the animations this item has.
     */
    @NotNull
    private final List<String> animations = Lists.newArrayList();

    /**
     * Whether the holder moved horizontally since its last tick.
     */
    @Getter @Setter
    private boolean walkingAnimation;

    /**
     * Whether the holder's attack is still cooling down.
     */
    @Getter @Setter
    private boolean attackingAnimation;

    /**
     * The attack speed (attacks per second) the holder's attack-speed attribute answers while this
     * item is in the main hand.
     */
    @Getter @Setter
    private double attackingAnimationDelay = BASE_ATTACK_SPEED;

    public AbstractAnimatedEquipmentsHandItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_1792.class_1793 settings
    ) {
        this(identifier, settings, null);
    }

    public AbstractAnimatedEquipmentsHandItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_1792.class_1793 settings,
            final @Nullable String defaultAnimation
    ) {
        super(identifier, settings);
        this.defaultAnimation = defaultAnimation;

        if (defaultAnimation != null)
            animations.add(defaultAnimation);
    }

    /**
     * @return The current list of animations that this item has.
     */
    public @NotNull List<String> getAnimations() {
        // The live list is returned, so callers' additions persist. The default is put back only
        // when the list is empty and a default is set.
        if (animations.isEmpty() && defaultAnimation != null)
            animations.add(defaultAnimation);

        return animations;
    }

    /**
     * The clip the holder's state asks for, by priority swing, then walk, then idle. Null while
     * the holder is neither attacking nor walking and the item has a default animation, which
     * then plays on its own controller.
     */
    protected @Nullable RawAnimation getStatusAnimation() {
        if (this.attackingAnimation)
            return DefaultAnimations.ATTACK_SWING;

        if (this.walkingAnimation)
            return DefaultAnimations.WALK;

        return this.defaultAnimation == null ? DefaultAnimations.IDLE : null;
    }

    /**
     * Gets the basic identifier name for this item.
     */
    public abstract @NotNull String getItemAnimationName();
}
