/*
 * Around setAngles on class_591, zeroes field_3447 for player entities whose main-hand
 * DynamicEquipmentsHandItem has rope physics, then puts the saved value back at TAIL. The pose for
 * that pass is computed with a swing of 0, while the stored value is unchanged afterwards. The
 * restore flag links HEAD and TAIL of the same call.
 */
package com.velradex.votiverpequipments.common.mixins;

import com.velradex.votiverpequipments.client.whip.WhipFirstPersonRenderer;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;

import lombok.val;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_591.class)
public abstract class PlayerEntityModelMixin {

    @Unique
    private boolean votive$restoreSwing;

    @Unique
    private float votive$savedSwing;

    @Inject(
            method = "setAngles(Lnet/minecraft/entity/LivingEntity;FFFFF)V",
            at = @At("HEAD")
    )
    private void votive$preserveNativeGait(
            class_1309 entity,
            float limbAngle,
            float limbDistance,
            float animationProgress,
            float headYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        // Cleared first, so a TAIL that follows an early return never restores a stale value.
        this.votive$restoreSwing = false;

        if (!(entity instanceof class_1657))
            return;

        val client = class_310.method_1551();

        // For field_1724, the swing is left alone when method_31044().method_31034() is true and
        // WhipFirstPersonRenderer is not rendering.
        if (entity == client.field_1724 && client.field_1690.method_31044().method_31034() && !WhipFirstPersonRenderer.isRendering())
            return;

        val item = DynamicEquipmentsHandItem.findInHand(entity, class_1268.field_5808);

        // Without a dynamic item in the main hand, or with rope physics off, the swing is left as
        // is.
        if (item == null || !item.getConfig().isRopePhysics())
            return;

        // The double cast is needed because the mixin class is not statically a class_591.
        val model = (class_591<?>) (Object) this;

        // Zero the swing progress for this pass; it is restored at TAIL.
        this.votive$savedSwing = model.field_3447;
        this.votive$restoreSwing = true;
        model.field_3447 = 0.0F;
    }

    @Inject(
            method = "setAngles(Lnet/minecraft/entity/LivingEntity;FFFFF)V",
            at = @At("TAIL")
    )
    private void votive$restoreNativeSwing(
            class_1309 entity,
            float limbAngle,
            float limbDistance,
            float animationProgress,
            float headYaw,
            float headPitch,
            CallbackInfo ci
    ) {
        val model = (class_591<?>) (Object) this;

        // Restores only what HEAD zeroed, then clears the flag so a later call cannot reuse the
        // saved value.
        if (this.votive$restoreSwing) {
            model.field_3447 = this.votive$savedSwing;
            this.votive$restoreSwing = false;
        }
    }

}
