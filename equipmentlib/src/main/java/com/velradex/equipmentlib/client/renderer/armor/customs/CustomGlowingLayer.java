/*
 * A GeckoLib render layer that draws a second, emissive pass of the model, but only when a
 * glowmask texture exists beside the base texture. On each render call it looks up the base
 * texture and checks the resource manager for the mask. If the mask is found, it re-renders the
 * same baked model with AutoGlowingTexture's render type.
 */
package com.velradex.equipmentlib.client.renderer.armor.customs;

import lombok.val;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.texture.AutoGlowingTexture;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class CustomGlowingLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {

    public CustomGlowingLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    private boolean hasGlowMask(class_2960 baseTexture) {
        // For example, example:textures/armor/helmet.png becomes
        // example:textures/armor/helmet_glowmask.png in the same namespace.
        val glowMask = new class_2960(
                baseTexture.method_12836(),
                baseTexture.method_12832().replace(".png", "_glowmask.png")
        );
        val resourceManager = class_310.method_1551().method_1478();

        // The lookup repeats on every render call; its result is not stored.
        return resourceManager.method_14486(glowMask).isPresent();
    }

    @Override
    public void render(
            class_4587 poseStack,
            T animatable,
            BakedGeoModel bakedModel,
            class_1921 renderType,
            class_4597 bufferSource,
            class_4588 buffer,
            float partialTick,
            int packedLight,
            int packedOverlay
    ) {
        val baseTexture = getRenderer().getTextureLocation(animatable);

        if (
                !this.hasGlowMask(baseTexture)
        )
            return;

        val emissiveRenderType = AutoGlowingTexture.getRenderType(baseTexture);

        // A new buffer is taken from bufferSource for the emissive type because the incoming
        // buffer belongs to renderType.
        getRenderer().reRender(
                bakedModel, poseStack, bufferSource, animatable, emissiveRenderType,
                bufferSource.getBuffer(emissiveRenderType), partialTick, 0xF00000, packedOverlay, 0xFFFFFFFF
        );
    }
}
