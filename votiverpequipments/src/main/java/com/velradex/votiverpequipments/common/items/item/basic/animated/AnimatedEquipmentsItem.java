package com.velradex.votiverpequipments.common.items.item.basic.animated;

import lombok.Getter;
import lombok.NonNull;

import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Hand item whose animation names are built from getItemAnimationName(); each animation gets its
 * own controller named after it, and one status controller follows the holder's walking and
 * attacking state.
 */
@Getter
public class AnimatedEquipmentsItem extends AbstractAnimatedEquipmentsHandItem {
    /**
     * The status controller's name part; its key is "<item name>.status".
     */
    private static final String STATUS = "status";

    /**
     * The basic identifier name for this item: the path of its identifier.
     */
    @NotNull
    private final String itemAnimationName;

    public AnimatedEquipmentsItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_1792.class_1793 settings
    ) {
        this(identifier, settings, null);
    }

    public AnimatedEquipmentsItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_1792.class_1793 settings,
            final @Nullable String defaultAnimation
    ) {
        super(identifier, settings, defaultAnimation);

        this.itemAnimationName = identifier.method_12832();
    }

    @Override
    public void registerControllers(
            final @NonNull AnimatableManager.ControllerRegistrar controllers
    ) {
        super.registerControllers(controllers);

        final String startingAnimation = this.getDefaultAnimation();

        // No default animation means no starting controller is registered at all.
        if (startingAnimation != null) {
            // A transition of 0 makes the starting animation appear at once instead of blending
            // in.
            this.registerDefaultAnimation(
                    startingAnimation,
                    0,
                    state -> {
                        final var controller = state.getController();
                        final var currentAnim = controller.getCurrentAnimation();

                        // Restarts when nothing is set or the last play has stopped, so the
                        // starting animation keeps playing after one run ends.
                        if (currentAnim == null || controller.getAnimationState() == AnimationController.State.STOPPED)
                            controller.setAnimation(RawAnimation.begin().thenPlay(startingAnimation));

                        return PlayState.CONTINUE;
                    }
            );
        }

        // Registered after the starting controller, so while it plays its pose wins over the
        // default one; it stops when the holder's state asks for nothing.
        this.registerStatusAnimation(
                STATUS,
                state -> {
                    final RawAnimation status = this.getStatusAnimation();

                    return status == null ? PlayState.STOP : state.setAndContinue(status);
                }
        );
    }

    /**
     * Restarts the default animation when its controller is not running.
     */
    @Override
    public <T extends class_1309> void renderItem(final @Nullable T entity) {
        final String startingAnimation = this.getDefaultAnimation();

        if (startingAnimation == null)
            return;

        // Null until GeckoLib has asked this item for its controllers.
        final AnimationController<?> controller = this.getAnimationsControllers().get(startingAnimation);
        if (controller != null && controller.getAnimationState() != AnimationController.State.RUNNING)
            controller.setAnimation(RawAnimation.begin().thenPlay(startingAnimation));
    }

    /**
     * Uses a 20-tick transition.
     */
    public void registerStatusAnimation(
            final @NonNull String status,
            final @NonNull AnimationController.AnimationStateHandler<AnimatedEquipmentsItem> animationStateHandler
    ) {
        this.registerStatusAnimation(
                status,
                20,
                animationStateHandler
        );
    }

    public void registerStatusAnimation(
            final @NonNull String status,
            final int transitionTickTime,
            final @NonNull AnimationController.AnimationStateHandler<AnimatedEquipmentsItem> animationStateHandler
    ) {
        // The key is "<item name>.<status>", e.g. item name "hand/sword" and status "open" give
        // "hand/sword.open".
        final @NonNull String animation = this.getItemAnimationName() + "." + status;

        this.registerAnimation(
                animation,
                transitionTickTime,
                animationStateHandler
        );
    }

    public void registerDefaultAnimation(
            final @NonNull String animation,
            final @NonNull AnimationController.AnimationStateHandler<AnimatedEquipmentsItem> animationStateHandler
    ) {
        // Uses a 20-tick transition.
        this.registerDefaultAnimation(animation, 20, animationStateHandler);
    }

    public void registerDefaultAnimation(
            final @NonNull String animation,
            final int transitionTickTime,
            final @NonNull AnimationController.AnimationStateHandler<AnimatedEquipmentsItem> animationStateHandler
    ) {
        this.registerAnimation(animation, transitionTickTime, animationStateHandler);
    }

    /**
     * The animation name is also the controller's name, so one string identifies both.
     */
    private void registerAnimation(
            final @NonNull String animation,
            final int transitionTickTime,
            final @NonNull AnimationController.AnimationStateHandler<AnimatedEquipmentsItem> animationStateHandler
    ) {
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
