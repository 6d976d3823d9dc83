/*
 * Armor item built from an ItemConfig: the identifier, material, slot, animation name and starting
 * animation are all read from it in the constructor. When the config marks the model as animated,
 * registerControllers adds a controller that keeps the starting animation playing. If the config
 * also lists swing, walk or idle, it adds a second controller that picks one of them.
 * renderArmorItem restarts the starting controller whenever it is not running, but it can only
 * find that controller after registerControllers has added it.
 */
package com.velradex.votiverpequipments.common.items.armor.dynamic;

import com.velradex.votiverpequipments.common.config.ItemConfig;
import com.velradex.votiverpequipments.common.items.armor.basic.animated.AbstractAnimatedEquipmentsArmorItem;

import lombok.Getter;
import lombok.NonNull;

import net.minecraft.class_1309;
import net.minecraft.class_1792;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.constant.DefaultAnimations;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.animation.PlayState;

/**
 * Armor item whose model, material, slot and animations are taken from an {@link ItemConfig}.
 */
@Getter
public final class DynamicEquipmentsArmorItem extends AbstractAnimatedEquipmentsArmorItem {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(DynamicEquipmentsArmorItem.class);

    private final @NotNull ItemConfig config;
    private final @NotNull String itemAnimationName;

    public DynamicEquipmentsArmorItem(@NonNull final ItemConfig config, @NonNull final String modId) {
        // A fresh properties object is created here, and nothing from the config is put into it.
        super(
                config.getModelIdentifier(modId),
                config.getArmorMaterial(),
                config.getArmorType(),
                new class_1792.class_1793()
        );

        this.config = config;
        // The config's item id is used as the animation name, not a value derived from the
        // identifier.
        this.itemAnimationName = config.getItemId();

        // Set the default animation if specified in config
        if (config.getStartingAnimation() != null)
            this.setDefaultAnimation(config.getStartingAnimation());
    }

    @Override
    public void registerControllers(final @NonNull AnimatableManager.ControllerRegistrar controllers) {
        super.registerControllers(controllers);

        // Only register animations if the model supports them
        if (!config.isHasAnimations())
            return;

        // Register starting animation if present
        if (config.getStartingAnimation() != null) {
            // Same replay scheme as the default controller in AnimatedEquipmentsArmorItem, but the
            // handler reads the name from the config each time it runs. The controller is
            // registered under the starting animation's name, which renderArmorItem uses to look
            // it up.
            this.registerAnimation(
                    config.getStartingAnimation(),
                    new AnimationController<>(
                            this,
                            config.getStartingAnimation(),
                            0,
                            state -> {
                                final var controller = state.getController();
                                final var currentAnim = controller.getCurrentAnimation();

                                if (currentAnim == null || controller.getAnimationState() == AnimationController.State.STOPPED)
                                    controller.setAnimation(RawAnimation.begin().thenPlay(config.getStartingAnimation()));

                                return PlayState.CONTINUE;
                            }
                    )
            );
        }

        // Register common animations if they exist in config
        if (config.hasAnimation("swing") || config.hasAnimation("walk") || config.hasAnimation("idle")) {
            // One shared controller named "dynamic_controller" covers all three cases, with a
            // 20-tick transition.
            this.registerAnimation(
                    "dynamic_controller",
                    new AnimationController<>(
                            this,
                            "dynamic_controller",
                            20,
                            state -> {
                                // The choice depends only on the config, never on what the entity
                                // is doing: the priority is swing, then walk, then idle. A config
                                // listing walk and idle always plays WALK, and idle never plays.
                                if (config.hasAnimation("swing"))
                                    state.setAnimation(DefaultAnimations.ATTACK_SWING);
                                else if (config.hasAnimation("walk"))
                                    state.setAnimation(DefaultAnimations.WALK);
                                else if (config.hasAnimation("idle"))
                                    state.setAnimation(DefaultAnimations.IDLE);

                                return PlayState.CONTINUE;
                            }
                    )
            );
        }
    }

    @Override
    public <T extends class_1309> void renderArmorItem(final @NonNull T entity) {
        super.renderArmorItem(entity);

        // Restart starting animation if it is not running
        if (config.getStartingAnimation() != null) {
            // Null when registerControllers has not run yet, or when it returned early because the
            // config has no animations.
            final AnimationController<?> controller = this.getAnimationsControllers().get(config.getStartingAnimation());
            // Any state other than RUNNING, such as STOPPED, makes this call set the starting
            // animation again.
            if (controller != null && controller.getAnimationState() != AnimationController.State.RUNNING)
                controller.setAnimation(RawAnimation.begin().thenPlay(config.getStartingAnimation()));
        }
    }
}
