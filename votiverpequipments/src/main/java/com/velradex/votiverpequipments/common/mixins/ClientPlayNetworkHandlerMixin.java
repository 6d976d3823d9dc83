/*
 * Hooks onEntityAnimation on class_634 twice. After the forceMainThread call, a main-hand swing
 * packet whose entity id matches field_1724 is cancelled when WhipClient.suppressVanillaSwing
 * returns true for the main hand. At the tail, main-hand and off-hand swings of other living
 * entities are passed to DynamicEquipmentsHandItem.recordAttack.
 */
package com.velradex.votiverpequipments.common.mixins;

import com.velradex.votiverpequipments.client.whip.WhipClient;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;

import lombok.val;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_2616;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public final class ClientPlayNetworkHandlerMixin {
    
    /**
     * Placed just after forceMainThread, so the check runs only once the handler has proceeded
     * past that call.
     */
    @Inject(
            method = "onEntityAnimation",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/NetworkThreadUtils;forceMainThread(Lnet/minecraft/network/packet/Packet;Lnet/minecraft/network/listener/PacketListener;Lnet/minecraft/util/thread/ThreadExecutor;)V",
                    shift = At.Shift.AFTER
            ),
            cancellable = true
    )
    private void votive$ignoreAuthoritativeLocalSwingEcho(
            class_2616 packet,
            CallbackInfo ci
    ) {
        // The null check on field_1724 comes before its id is read; suppressVanillaSwing is asked
        // only after the cheaper checks pass.
        val client = class_310.method_1551();

        // Animation id 0 is the main-hand swing
        if (
                packet.method_11267() == 0 &&
                        client.field_1724 != null &&
                        packet.method_11269() == client.field_1724.method_5628() &&
                        WhipClient.suppressVanillaSwing(client.field_1724, class_1268.field_5808)
        )
            ci.cancel();
    }

    @Inject(method = "onEntityAnimation", at = @At("TAIL"))
    private void votive$receivedHandSwing(
            class_2616 packet,
            CallbackInfo ci
    ) {
        val client = class_310.method_1551();

        // Without field_1687 no entity can be looked up.
        if (client.field_1687 == null)
            return;

        val entity = client.field_1687.method_8469(packet.method_11269());

        // Unknown ids, non-living entities and field_1724 itself are all skipped here.
        if (!(entity instanceof class_1309 living) || entity == client.field_1724)
            return;

        // Every other animation id is ignored.
        val animation = packet.method_11267();

        // 0 = main-hand swing, 3 = off-hand swing
        if (animation == 0 || animation == 3)
            DynamicEquipmentsHandItem.recordAttack(
                    living,
                    animation == 0 ? class_1268.field_5808 : class_1268.field_5810
            );

    }
    
}
