/*
 * Cancels vanilla's first-person item render for any hand and stack that
 * WhipFirstPersonRenderer.replacesVanilla accepts, so that whip is not drawn a second time on top
 * of the world pass. Every other hand and stack is left to vanilla.
 */
package com.velradex.votiverpequipments.common.mixins;

import com.velradex.votiverpequipments.client.whip.WhipFirstPersonRenderer;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public abstract class WhipFirstPersonItemMixin {

    /**
     * The hook runs at HEAD, before any drawing, so cancelling here skips the whole vanilla body
     * for this hand and stack.
     */
    @Inject(
            method = "renderFirstPersonItem",
            at = @At("HEAD"),
            cancellable = true
    )
    private void votive$skipDrawnWhip(
            class_742 player,
            float tickDelta,
            float pitch,
            class_1268 hand,
            float swingProgress,
            class_1799 item,
            float equipProgress,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci
    ) {
        // The world pass already drew this main-hand whip through the player model this frame.
        if (WhipFirstPersonRenderer.replacesVanilla(hand, item))
            ci.cancel();
    }

}
