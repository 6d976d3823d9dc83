/*
 * Concrete animated armor item that turns animation names into GeckoLib AnimationControllers, one
 * new controller per registration, and hands each to the parent's registerAnimation. Its item
 * animation name comes from the identifier, and status animations are named by appending a status
 * to it. When a default animation is set, registerControllers adds a controller that replays it
 * whenever nothing is playing or the controller has stopped. The public register methods only
 * supply a 20-tick transition when none is given, and all of them end in the private
 * registerAnimation.
 */
package com.velradex.votiverpequipments.common.items.armor.basic.animated;

import lombok.Getter;
import lombok.NonNull;

import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.animation.PlayState;

@Getter
public class AnimatedEquipmentsArmorItem extends AbstractAnimatedEquipmentsArmorItem {
    /**
     * The basic identifier name for this item: the path of its identifier.
     */
    @NotNull
    private final String itemAnimationName;

    public AnimatedEquipmentsArmorItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_6880<class_1741> armorMaterial,
            final @NonNull class_1738.class_8051 slot,
            final @NonNull class_1792.class_1793 properties
    ) {
        // With a null default, registerControllers adds no starting controller unless
        // setDefaultAnimation is called before it runs.
        this(identifier, armorMaterial, slot, properties, null);
    }

    public AnimatedEquipmentsArmorItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_6880<class_1741> armorMaterial,
            final @NonNull class_1738.class_8051 slot,
            final @NonNull class_1792.class_1793 properties,
            final @Nullable String defaultAnimation
    ) {
        super(identifier, armorMaterial, slot, properties);

        // Read through the identifier's method_12832; every status animation name uses this value
        // as its prefix.
        this.itemAnimationName = identifier.method_12832();
        // getAnimations() puts the default into the still empty list.
        this.setDefaultAnimation(defaultAnimation);
    }

    @Override
    public void registerControllers(
            final @NonNull AnimatableManager.ControllerRegistrar controllers
    ) {
        super.registerControllers(controllers);

        // The lambda below captures this local, so changing the default after registration does
        // not change what that controller plays.
        final String startingAnimation = this.getDefaultAnimation();

        if (startingAnimation != null) {
            // A transition of 0 ticks starts the default without blending, and the controller is
            // named after the animation itself.
            this.registerDefaultAnimation(
                    startingAnimation,
                    0,
                    state -> {
                        final var controller = state.getController();
                        final var currentAnim = controller.getCurrentAnimation();

                        // Runs on every handler call: with no current animation or a stopped
                        // controller the default is set again, so it keeps replaying; returning
                        // CONTINUE keeps the controller active.
                        if (currentAnim == null || controller.getAnimationState() == AnimationController.State.STOPPED)
                            controller.setAnimation(RawAnimation.begin().thenPlay(startingAnimation));

                        return PlayState.CONTINUE;
                    }
            );
        }
    }

    public void registerStatusAnimation(
            final @NonNull String status,
            final @NonNull AnimationController.AnimationStateHandler<AnimatedEquipmentsArmorItem> animationStateHandler
    ) {
        // Uses a 20-tick transition when the caller gives none.
        this.registerStatusAnimation(
                status,
                20,
                animationStateHandler
        );
    }

    public void registerStatusAnimation(
            final @NonNull String status,
            final int transitionTickTime,
            final @NonNull AnimationController.AnimationStateHandler<AnimatedEquipmentsArmorItem> animationStateHandler
    ) {
        // Example: an item animation name "helmet" and status "open" give the animation and
        // controller name "helmet.open".
        final @NonNull String animation = this.getItemAnimationName() + "." + status;

        this.registerAnimation(
                animation,
                transitionTickTime,
                animationStateHandler
        );
    }

    public void registerDefaultAnimation(
            final @NonNull String animation,
            final @NonNull AnimationController.AnimationStateHandler<AnimatedEquipmentsArmorItem> animationStateHandler
    ) {
        this.registerDefaultAnimation(animation, 20, animationStateHandler);
    }

    public void registerDefaultAnimation(
            final @NonNull String animation,
            final int transitionTickTime,
            final @NonNull AnimationController.AnimationStateHandler<AnimatedEquipmentsArmorItem> animationStateHandler
    ) {
        this.registerAnimation(animation, transitionTickTime, animationStateHandler);
    }

    private void registerAnimation(
            final @NonNull String animation,
            final int transitionTickTime,
            final @NonNull AnimationController.AnimationStateHandler<AnimatedEquipmentsArmorItem> animationStateHandler
    ) {
        // Each call builds a new controller bound to this item, named by the animation, with the
        // given transition and handler.
        super.registerAnimation(
                animation,
                new AnimationController<>(
                        this,
                        animation,
                        transitionTickTime,
                        animationStateHandler
                )
        );
    }
}
