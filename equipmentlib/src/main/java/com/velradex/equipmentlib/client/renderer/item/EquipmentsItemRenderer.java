/*
 * GeckoLib item renderer for EquipmentsHandItem, with a DefaultedItemGeoModel built from
 * identifier. The render provider constructs one only after finding that identifier's geo/item
 * model file.
 */
package com.velradex.equipmentlib.client.renderer.item;

import com.velradex.equipmentlib.common.items.EquipmentsHandItem;

import lombok.NonNull;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class EquipmentsItemRenderer extends GeoItemRenderer<EquipmentsHandItem> {
    public EquipmentsItemRenderer(@NonNull class_2960 identifier) {
        super(new DefaultedItemGeoModel<>(identifier));
    }
}
