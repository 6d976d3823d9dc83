package com.velradex.votiverpequipments.common.mixins;

import com.velradex.votiverpequipments.client.whip.WhipClient;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public final class WhipAttackKeyMixin {

    /**
     * While the whip owns the attack input, vanilla's attack does not run; returning true also
     * keeps the held key from breaking blocks.
     */
    @Inject(
            method = "doAttack",
            at = @At("HEAD"),
            cancellable = true
    )
    private void votive$whipAttack(
            CallbackInfoReturnable<Boolean> ci
    ) {
        if (WhipClient.requestAttack())
            ci.setReturnValue(true);
    }

}
