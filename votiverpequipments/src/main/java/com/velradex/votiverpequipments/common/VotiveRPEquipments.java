/*
 * Runs when the mod loads: it prepares the config directory, loads item settings through the
 * scanner, then registers the items. Each stage has its own try block, so a config failure is
 * logged and registration still runs, and the closing success message is logged either way.
 */
package com.velradex.votiverpequipments.common;

import com.velradex.votiverpequipments.common.config.ConfigManager;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;
import com.velradex.votiverpequipments.common.scanner.ResourceScanner;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VotiveRPEquipments implements ModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(VotiveRPEquipments.class);
    public static final String MOD_ID = "votiverpequipments";

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing VotiveRP Equipments...");

        // ConfigManager.initialize sets the paths that loadItemsConfig and saveConfig resolve
        // against, so it goes first.
        try {
            ConfigManager.initialize();
            ResourceScanner.loadConfigFromFile();
            LOGGER.info("Item configurations loaded from config file");
        } catch (Exception e) {
            LOGGER.error("Failed to initialize config system", e);
        } // catch

        try {
            ItemRegistry.registerItems();
        } catch (final Exception e) {
            LOGGER.error("Failed to register equipments items", e);
        } // catch

        LOGGER.info("VotiveRP Equipments initialized successfully");
    } // onInitialize
} // VotiveRPEquipments
