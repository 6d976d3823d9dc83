package com.velradex.equipmentlib.client.mixins;

import com.velradex.equipmentlib.client.render.EntityRenderContext;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {
    /**
     * Enters the entity at HEAD, where the matrices stand at its render origin, and leaves it at
     * RETURN, so everything drawn for a living entity in the world sees its render context.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void enterRenderContext(class_1309 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo callbackInfo) {
        EntityRenderContext.current().enter(entity, vertexConsumers, ((class_922<?, ?>) (Object) this).method_4038(), tickDelta, matrices);
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void leaveRenderContext(class_1309 entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo callbackInfo) {
        EntityRenderContext.current().leave();
    }
}
