/*
 * Takes over the setAngles call inside the entity renderer's render. The model's own angle setup
 * still runs first. For a player model on a living entity, WhipPlayerPose then adjusts that pose.
 * The order matters because calling setAngles after the whip pose would overwrite it.
 */
package com.velradex.votiverpequipments.common.mixins;

import com.velradex.votiverpequipments.client.whip.WhipPlayerPose;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_583;
import net.minecraft.class_591;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_922.class)
public abstract class WhipPlayerPoseMixin {

    /**
     * The model's own angle setup, then the whip pose on top of it. WhipFirstPersonRenderer poses
     * its model itself, so its pass never comes through here.
     */
    @Redirect(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/render/entity/model/EntityModel;setAngles(Lnet/minecraft/entity/Entity;FFFFF)V"
            )
    )
    private void votive$whipPose(
            class_583<class_1297> model,
            class_1297 entity,
            float limbAngle,
            float limbDistance,
            float animationProgress,
            float headYaw,
            float headPitch
    ) {
        // A @Redirect replaces the original call, so it has to be made here or the model gets no
        // vanilla angles this frame.
        model.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);

        // Any other pairing of model and entity gets only the vanilla angles.
        if (model instanceof class_591<?> playerModel && entity instanceof class_1309 living)
            WhipPlayerPose.apply(playerModel, living, animationProgress, headYaw, headPitch);
    }

}
