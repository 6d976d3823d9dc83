package com.velradex.votiverpequipments.common;

import com.velradex.votiverpequipments.common.config.ConfigManager;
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
        
        // Initialize config system
        try {
            // This sets the config paths, so it has to run before the config is loaded below.
            ConfigManager.initialize();
            LOGGER.info("Config manager initialized successfully");
            
            // Load configs
            ResourceScanner.loadConfigFromFile();
            LOGGER.info("Item configurations loaded from config file");
        } catch (Exception e) {
            // Errors are only logged and startup carries on, so the success message below is
            // printed either way.
            LOGGER.error("Failed to initialize config system", e);
        }
        
        LOGGER.info("VotiveRP Equipments initialized successfully");
    }
}
