/*
 * Client entry point for the mod; its initializer currently does nothing.
 */
package com.velradex.equipmentlib.client;

import net.fabricmc.api.ClientModInitializer;

public class EquipmentLibClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {

    }

}
