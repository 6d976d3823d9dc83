/*
 * Adds drawing to class_970's render by injecting at its head, so this runs before the target's
 * own body. The four class_1304 slots are each passed to EquipmentLibAPI.renderArmorItem with that
 * slot's model. Then the entity's display items are drawn on the context model. The injection
 * never cancels, so the original render still runs afterwards. Casting this to the two accessor
 * interfaces works only because Mixin applies this class and those interfaces to the same target
 * at runtime.
 */
package com.velradex.equipmentlib.client.mixins.armor;

import com.google.common.collect.Lists;
import com.velradex.equipmentlib.api.EquipmentLibAPI;
import com.velradex.equipmentlib.client.mixins.armor.accessors.ArmorFeatureRendererAccessor;
import com.velradex.equipmentlib.client.mixins.armor.accessors.FeatureRendererAccessor;

import lombok.NonNull;
import lombok.val;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_970;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_970.class)
public abstract class ArmorFeatureRendererMixin<T extends class_1309, M extends class_572<T>, A extends class_572<T>> extends class_3887<T, A> {
    public ArmorFeatureRendererMixin(@Nullable class_3883<T, A> context) {
        super(context);
    }

    @Inject(method = "render", at = @At("HEAD"))
    private void render(@NonNull class_4587 matrixStack, @NonNull class_4597 vertexConsumerProvider, int light, @NonNull T entity, float limbAngle, float limbDistance, float tickDelta, float customAngle, float headYaw, float headPitch, @NonNull CallbackInfo callbackInfo) {
        // The slots are visited in list order, so the API receives them in this order on each
        // render call.
        @NonNull val armorSlots = Lists.newArrayList(
                class_1304.field_6169,
                class_1304.field_6174,
                class_1304.field_6172,
                class_1304.field_6166
        );

        // The cast through Object is needed because the compiler sees this as the mixin type,
        // which is unrelated to class_970. At runtime the instance is a class_970.
        armorSlots.forEach(slot ->
                EquipmentLibAPI.getInstance().renderArmorItem(
                        matrixStack, vertexConsumerProvider,
                        entity, slot, light,
                        ((ArmorFeatureRendererAccessor<T, M, A>) this).invokeGetModel(slot),
                        (class_970<T, M, M>) (Object) this
                )
        );
        // The display items of the entity are drawn by the same hook, on its posed model.
        EquipmentLibAPI.getInstance().renderDisplayItems(matrixStack, vertexConsumerProvider, entity, light, ((FeatureRendererAccessor<T, M>) (Object) this).invokeGetContextModel());
    }
}
