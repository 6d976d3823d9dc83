/*
 * Fabric entry point whose initialization hook sets up the library's item registry when the loader
 * starts the mod.
 */
package com.velradex.equipmentlib.common;

import com.velradex.equipmentlib.common.registry.ItemRegistry;

import net.fabricmc.api.ModInitializer;

import org.jetbrains.annotations.NotNull;

public class EquipmentLib implements ModInitializer {
    /**
     * id мода
     */
    public static @NotNull String MOD_ID = "equipmentlib";

    /**
     * Событие, если мод был инициализирован
     */
    @Override
    public void onInitialize() {
        // Builds the creative tab, which lists whatever items the shared ITEMS list holds.
        ItemRegistry.registry();
    }

}
