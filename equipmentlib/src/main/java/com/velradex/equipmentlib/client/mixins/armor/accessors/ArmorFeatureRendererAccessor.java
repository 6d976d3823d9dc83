/*
 * Exposes four class_970 methods through Mixin @Invoker, so other mixins can call them by casting
 * a class_970 instance to this interface. Each invoker string names the target method, and the
 * declared parameters and return type must match that method or Mixin cannot generate the call.
 */
package com.velradex.equipmentlib.client.mixins.armor.accessors;

import lombok.NonNull;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1738;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_970;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_970.class)
public interface ArmorFeatureRendererAccessor<T extends class_1309, M extends class_572<T>, A extends class_572<T>> {
    @Invoker("getModel")
    public M invokeGetModel(@NonNull class_1304 slot);

    @Invoker("usesInnerModel")
    public boolean invokeUsesInnerModel(@NonNull class_1304 slot);

    @Invoker("setVisible")
    public void invokeSetVisible(@NonNull A bipedModel, @NonNull class_1304 slot);

    /**
     * overlay may be null, while every other reference parameter is marked non-null.
     */
    @Invoker("renderArmorParts")
    public void invokeRenderArmorParts(@NonNull class_4587 matrices, @NonNull class_4597 vertexConsumers, int light, @NonNull class_1738 item, boolean usesSecondLayer, @NonNull A model, boolean legs, float red, float green, float blue, @Nullable String overlay);
}
