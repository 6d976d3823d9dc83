/*
 * Supplies GeckoLib with the armor model for one item id. On the first request it asks the client
 * resource manager whether that item's model file exists and caches the answer. If the file is
 * missing, every call returns the vanilla model it was handed. Otherwise one
 * EquipmentsArmorRenderer is built and reused, and each call primes it with the current entity,
 * stack, slot and vanilla model before returning it.
 */
package com.velradex.equipmentlib.client.renderer.armor.providers;

import com.velradex.equipmentlib.client.renderer.armor.EquipmentsArmorRenderer;

import lombok.NonNull;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_572;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * GeoRenderProvider для брони: armor twin of EquipmentsItemRenderProvider.
 *
 * The .geo.json model is looked up once; without it the vanilla armor model is kept.
 */
public class EquipmentsArmorItemRenderProvider implements GeoRenderProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(EquipmentsArmorItemRenderProvider.class);

    @NotNull
    private final class_2960 identifier;

    /**
     * Built by the first call that finds the model, then reused for every later entity, stack and
     * slot.
     */
    private EquipmentsArmorRenderer renderer;
    /**
     * Null until the first getGenericArmorModel call. After that it holds the lookup result for
     * the provider's lifetime.
     */
    private Boolean resourcesAvailable;

    public EquipmentsArmorItemRenderProvider(@NonNull class_2960 identifier) {
        this.identifier = identifier;
    }

    @NotNull
    @Override
    public class_572<?> getGenericArmorModel(@NonNull class_1309 entity, @NonNull class_1799 stack, @NonNull class_1304 slot, @NonNull class_572<?> original) {
        if (resourcesAvailable == null) {
            // For example, mymod:armor/cape is looked up as mymod:geo/item/armor/cape.geo.json.
            class_2960 modelResource = new class_2960(identifier.method_12836(), "geo/item/" + identifier.method_12832() + ".geo.json");
            // This only tests that the resource is present; the file is not read or parsed here.
            resourcesAvailable = class_310.method_1551().method_1478().method_14486(modelResource).isPresent();
            if (!resourcesAvailable)
                LOGGER.warn("[EquipmentLib] Armor model not found for {} at {}, keeping the vanilla armor model", identifier, modelResource);
        }
        // Once this is false, every call returns the caller's model untouched and no renderer is
        // ever built.
        if (!resourcesAvailable)
            return original;

        if (renderer == null)
            renderer = new EquipmentsArmorRenderer(identifier);
        // The single renderer is shared across calls, so it must be re-primed with this call's
        // arguments before it is returned as the model to draw.
        renderer.prepForRender(entity, stack, slot, original);
        return renderer;
    }
}
