/*
 * Runs this mod's own ItemRegistry.registerItems at the tail of the equipment library's
 * registerItems, so the mod's items are registered right after the library's.
 */
package com.velradex.votiverpequipments.common.mixins.item;

import com.velradex.equipmentlib.common.registry.ItemRegistry;

import lombok.NonNull;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemRegistry.class)
public abstract class ItemRegistryMixin {

    /**
     * remap is off because the target is a method of the library rather than a game method.
     */
    @Inject(
            method = "registerItems",
            at = @At("TAIL"),
            remap = false
    )
    private static void registerItems(
            @NonNull final CallbackInfo callbackInfo
    ) {
        com.velradex.votiverpequipments.common.registry.ItemRegistry.registerItems();
    }

}
