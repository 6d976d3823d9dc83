/*
 * Replaces the HeldItemRenderer.renderItem call inside class_989's renderItem with a call to
 * EquipmentLibAPI.renderHandItem. The vanilla call is not made here; the HeldItemRenderer receiver
 * is handed to the API instead. The redirect method receives that receiver first, followed by the
 * original call's arguments in order, and adds a hand value and an overlay of its own.
 */
package com.velradex.equipmentlib.client.mixins.item;

import com.velradex.equipmentlib.api.EquipmentLibAPI;

import lombok.NonNull;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3881;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_583;
import net.minecraft.class_759;
import net.minecraft.class_811;
import net.minecraft.class_989;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_989.class)
public abstract class HeldItemFeatureRendererMixin<T extends class_1309, M extends class_583<T> & class_3881> extends class_3887<T, M> {
    public HeldItemFeatureRendererMixin(@Nullable class_3883<T, M> context) {
        super(context);
    }

    /**
     * The target string must match the invoked method's full descriptor exactly, or there is no
     * call to replace. As a trace of the hand choice: with leftHanded false and method_6068() not
     * equal to field_6182, the test is false == false, which gives field_5808. With leftHanded
     * true on the same entity, it gives field_5810.
     */
    @Redirect(
            method = "renderItem",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/render/item/HeldItemRenderer;renderItem(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/item/ItemStack;Lnet/minecraft/client/render/model/json/ModelTransformation$Mode;ZLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V"
            )
    )
    public void renderItem(@NonNull class_759 heldItemRenderer, @NonNull T entity, @NonNull class_1799 stack, @NonNull class_811 renderMode, boolean leftHanded, @NonNull class_4587 matrices, @NonNull class_4597 vertexConsumers, int light) {
        // leftHanded names the arm: the entity's main arm becomes class_1268.field_5808, the other
        // field_5810. The overlay is always class_4608.field_21444 and is not taken from the caller.
        EquipmentLibAPI.getInstance().renderHandItem(
                heldItemRenderer,
                entity, stack,
                renderMode,
                leftHanded == (entity.method_6068() == class_1306.field_6182) ? class_1268.field_5808 : class_1268.field_5810,
                matrices, vertexConsumers, light,
                class_4608.field_21444
        );
    }
}
