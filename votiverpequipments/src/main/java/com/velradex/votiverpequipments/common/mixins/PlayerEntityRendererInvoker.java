/*
 * Exposes setModelPose, setupTransforms and scale of class_1007 as interface methods via Mixin
 * @Invoker; callers cast a class_1007 instance to this interface to call them.
 */
package com.velradex.votiverpequipments.common.mixins;

import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1007.class)
public interface PlayerEntityRendererInvoker {

    @Invoker("setModelPose")
    void votive$setModelPose(class_742 player);

    @Invoker("setupTransforms")
    void votive$setupTransforms(
            class_742 player,
            class_4587 matrices,
            float animationProgress,
            float bodyYaw,
            float tickDelta,
            float scale
    );

    @Invoker("scale")
    void votive$scale(
            class_742 player,
            class_4587 matrices,
            float tickDelta
    );

}
