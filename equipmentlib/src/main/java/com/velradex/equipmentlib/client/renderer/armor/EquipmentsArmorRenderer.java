/*
 * GeckoLib armor renderer whose model resources come from identifier through
 * DefaultedItemGeoModel.
 */
package com.velradex.equipmentlib.client.renderer.armor;

import com.velradex.equipmentlib.client.renderer.armor.customs.CustomGlowingLayer;
import com.velradex.equipmentlib.common.items.EquipmentsArmorItem;

import lombok.NonNull;

import net.minecraft.class_2960;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public class EquipmentsArmorRenderer extends GeoArmorRenderer<EquipmentsArmorItem> {
    public EquipmentsArmorRenderer(@NonNull class_2960 identifier) {
        super(new DefaultedItemGeoModel<>(identifier));

        // The layer is given this renderer so it can read the animatable's texture and re-render
        // the baked model with an emissive type.
        this.addRenderLayer(new CustomGlowingLayer<>(this));
    }
}
