package com.velradex.votiverpequipments.common.items.armor.basic;

import com.velradex.equipmentlib.common.items.EquipmentsArmorItem;

import lombok.NonNull;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_2960;

/**
 * Armor item with no animations; rendering it adds no behaviour for the wearer.
 */
public class NoAnimatedEquipmentsArmorItem extends EquipmentsArmorItem {
    public NoAnimatedEquipmentsArmorItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_1741 armorMaterial,
            final @NonNull class_1304 slot,
            final @NonNull class_1792.class_1793 properties
    ) {
        super(identifier, armorMaterial, slot, properties);
    }

    /**
     * Kept empty on purpose so rendering this item does nothing extra for the entity.
     */
    public <T extends class_1309> void renderArmorItem(final @NonNull T livingEntity) {
        /// Do nothing
    }
}
