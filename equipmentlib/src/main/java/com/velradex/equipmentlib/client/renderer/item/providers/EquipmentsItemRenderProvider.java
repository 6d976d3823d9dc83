/*
 * Supplies the item renderer for one identifier, choosing between a GeckoLib renderer and a plain
 * class_756. The first call to getGeoItemRenderer runs the resource check and keeps its answer in
 * resourcesChecked and resourcesAvailable. The GeckoLib renderer and the fallback are each built
 * lazily on first need and reused afterwards.
 */
package com.velradex.equipmentlib.client.renderer.item.providers;

import com.velradex.equipmentlib.client.renderer.item.EquipmentsItemRenderer;

import lombok.NonNull;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_756;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * RenderProvider для предметов инструментов и оружия.
 * 
 * Перед созданием GeoItemRenderer проверяет наличие
 * .geo.json файла через ResourceManager.
 * Если файл отсутствует - вернёт fallback на vanilla renderer.
 */
public class EquipmentsItemRenderProvider implements GeoRenderProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(EquipmentsItemRenderProvider.class);

    @NotNull
    private final class_2960 identifier;

    private GeoItemRenderer<?> renderer;
    /**
     * Once this is true, the resource check never runs again for this instance, so a model file
     * that appears later is not seen.
     */
    private boolean resourcesChecked = false;
    private boolean resourcesAvailable = false;

    // Fallback renderer - используем vanilla BuiltinItemRenderer
    private class_756 fallbackRenderer;

    public EquipmentsItemRenderProvider(@NonNull class_2960 identifier) {
        this.identifier = identifier;
    }

    /**
     * Проверяет наличие файла модели для предмета.
     *
     * @return true если модель доступна
     */
    private boolean checkResourcesAvailable() {
        if (resourcesChecked) {
            return resourcesAvailable;
        }

        // This is set before the try so that every exit counts as checked, including the
        // null-client, null-manager and exception paths. Those paths leave resourcesAvailable
        // false, so all later calls return false too.
        resourcesChecked = true;

        try {
            class_310 client = class_310.method_1551();
            if (client == null) {
                LOGGER.warn("[EquipmentLib] MinecraftClient is null for: {}", identifier);
                return false;
            }

            class_3300 resourceManager = client.method_1478();
            if (resourceManager == null) {
                LOGGER.warn("[EquipmentLib] ResourceManager is null for: {}", identifier);
                return false;
            }

            // Проверяем наличие .geo.json модели
            String namespace = identifier.method_12836();
            String path = identifier.method_12832();

            // For example, identifier example:sword is checked as example:geo/item/sword.geo.json.
            class_2960 modelResource = new class_2960(namespace, "geo/item/" + path + ".geo.json");

            boolean modelExists = resourceManager.method_14486(modelResource).isPresent();

            if (!modelExists) {
                // Файл модели отсутствует - GeckoLib рендерер не создаётся
                LOGGER.warn("═══════════════════════════════════════════════════════════════");
                LOGGER.warn("[EquipmentLib] MODEL RESOURCE NOT FOUND!");
                LOGGER.warn("[EquipmentLib] Item: {}", identifier);
                LOGGER.warn("[EquipmentLib] Expected model at: {}", modelResource);
                LOGGER.warn("[EquipmentLib] MAKE SURE THE RESOURCE PACK IS ENABLED!");
                LOGGER.warn("[EquipmentLib] Falling back to vanilla item renderer");
                LOGGER.warn("═══════════════════════════════════════════════════════════════");

                resourcesAvailable = false;
                return false;
            }

            LOGGER.info("[EquipmentLib] Resources OK for: {}", identifier);
            resourcesAvailable = true;
            return true;

        } catch (Exception e) {
            // Only the exception message is logged, not its stack trace.
            LOGGER.error("[EquipmentLib] Error checking resources for {}: {}", identifier, e.getMessage());
            resourcesAvailable = false;
            return false;
        }
    }

    @NotNull
    @Override
    public class_756 getGeoItemRenderer() {
        // A negative or failed check returns the fallback before any GeckoLib renderer is
        // constructed.
        if (!checkResourcesAvailable()) {
            return getFallbackRenderer();
        }

        // Безопасное создание рендерера
        try {
            // If the constructor throws, renderer stays null, so the next call tries to build it
            // again instead of keeping the fallback.
            if (renderer == null) {
                renderer = new EquipmentsItemRenderer(identifier);
            }
            // This is returned as class_756, which compiles because GeoItemRenderer is a subtype
            // of it.
            return renderer;
        } catch (Exception e) {
            LOGGER.error("[EquipmentLib] Error creating renderer for {}: {}", identifier, e.getMessage());
            LOGGER.error("[EquipmentLib] Falling back to vanilla item renderer");
            return getFallbackRenderer();
        }
    }

    /**
     * Возвращает fallback renderer на базе vanilla BuiltinItemRenderer.
     */
    private class_756 getFallbackRenderer() {
        // Once built, the fallback is shared by both the check-failure path and the
        // constructor-failure path.
        if (fallbackRenderer != null) {
            return fallbackRenderer;
        }

        class_310 client = class_310.method_1551();
        if (client != null) {
            // The anonymous subclass has an empty body, so it behaves as a plain class_756 built
            // from the client's method_31975 and method_31974 values.
            fallbackRenderer = new class_756(client.method_31975(), client.method_31974()) {
                // Используем vanilla renderer
            };
            // When the client is null, nothing is cached and the exception below propagates out of
            // getGeoItemRenderer. Neither fallback call sits where a surrounding catch would
            // handle it.
            return fallbackRenderer;
        }

        // Если даже client недоступен - выбрасываем исключение
        throw new IllegalStateException("MinecraftClient is not available for fallback renderer");
    }
}
