/*
 * Replaces the value getAttackCooldownProgress returns with WhipClient.cooldownProgress() when
 * that value is non-null, only for the class_1657 instance that is field_1724.
 */
package com.velradex.votiverpequipments.common.mixins;

import com.velradex.votiverpequipments.client.whip.WhipClient;

import lombok.val;

import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public final class WhipAttackIndicatorMixin {
    
    @Inject(
            method = "getAttackCooldownProgress",
            at = @At("RETURN"),
            cancellable = true
    )
    private void votive$whipRecovery(
            float baseTime,
            CallbackInfoReturnable<Float> ci
    ) {
        val player = class_310.method_1551().field_1724;

        // Every other instance keeps the computed value.
        if ((Object) this != player)
            return;

        val progress = WhipClient.cooldownProgress();

        // A null progress leaves the original return value in place.
        if (progress != null)
            ci.setReturnValue(progress);

    }

}
