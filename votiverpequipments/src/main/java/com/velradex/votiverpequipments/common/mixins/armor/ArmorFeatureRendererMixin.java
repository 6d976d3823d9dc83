/*
 * Mixin on class_970 that cancels its renderArmor for a slot when the equipment library lists, for
 * the same entity's UUID, an EquipmentsArmorItem whose identifier matches a fixed prefix and whose
 * slot equals the one being drawn. A null list, or no match, lets the original armor rendering run
 * unchanged.
 */
package com.velradex.votiverpequipments.common.mixins.armor;

import com.velradex.equipmentlib.api.EquipmentLibAPI;
import com.velradex.equipmentlib.common.items.EquipmentsArmorItem;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.animatable.GeoItem;

@Mixin(class_970.class)
public abstract class ArmorFeatureRendererMixin<T extends class_1309, M extends class_572<T>, A extends class_572<T>> extends class_3887<T, A> {

    /**
     * Exists so the abstract class can extend class_3887, whose constructor takes a context.
     */
    public ArmorFeatureRendererMixin(final class_3883<T, A> context) {
        super(context);
    }

    // Skips the vanilla armor piece for a slot covered by a rendered cape equipment
    @Inject(method = "renderArmor", at = @At("HEAD"), cancellable = true)
    private void renderArmor(final class_4587 matrices, final class_4597 vertexConsumers, final T entity, final class_1304 armorSlot, final int light, final A model, final CallbackInfo ci) {
        final UUID uuid = entity.method_5667();
        final List<GeoItem> geoItems = EquipmentLibAPI.getInstance().getRenderingEquipments(uuid);
        if(geoItems != null) {
            for(GeoItem item : geoItems) {
                if(item instanceof EquipmentsArmorItem) {
                    final EquipmentsArmorItem equipmentItem = (EquipmentsArmorItem) item;

                    final class_2960 itemId = equipmentItem.getIdentifier();
                    // This is a prefix test, so any identifier starting with that text counts. The
                    // slot check compares by identity, so a matching item in another slot leaves
                    // this piece drawn. The return after the cancel stops at the first match.
                    if(itemId.method_12832().startsWith("armor/maks_nakidka") && equipmentItem.method_7685() == armorSlot) {
                        ci.cancel();
                        return;
                    }
                }
            }
        }
    }

}
