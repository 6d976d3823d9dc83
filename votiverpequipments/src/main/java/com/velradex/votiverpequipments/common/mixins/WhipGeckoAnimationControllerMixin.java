/*
 * Short-circuits GeckoLib's getCurrentKeyFrameLocation for controllers that are
 * SynchronizedHandAnimationController, returning their findIndexedKeyframe result. remap = false
 * because the target belongs to a library whose names Mixin must not remap.
 */
package com.velradex.votiverpequipments.common.mixins;

import com.velradex.votiverpequipments.client.renderer.SynchronizedHandAnimationController;

import java.util.List;

import lombok.val;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.keyframe.Keyframe;
import software.bernie.geckolib.animation.keyframe.KeyframeLocation;
import software.bernie.geckolib.loading.math.MathValue;

@Mixin(value = AnimationController.class, remap = false)
public abstract class WhipGeckoAnimationControllerMixin {
    
    @Inject(
            method = "getCurrentKeyFrameLocation",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void votive$managedWhipKeyframe(
            List<Keyframe<MathValue>> frames,
            double tick,
            CallbackInfoReturnable<KeyframeLocation<Keyframe<MathValue>>> cir
    ) {
        // All other controllers run the library method unchanged.
        if ((Object) this instanceof SynchronizedHandAnimationController<?> controller) {
            val indexed = controller.findIndexedKeyframe(frames, tick);

            // A null result falls through to the library's own keyframe search for these frames
            // and tick.
            if (indexed != null)
                cir.setReturnValue(indexed);
        }

    }

}
