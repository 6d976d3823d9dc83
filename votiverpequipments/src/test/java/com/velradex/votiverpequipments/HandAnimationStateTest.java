/*
 * Checks what each client tick does for the animated hand items a player holds. It records them on
 * PlayerEntityProxy and in EquipmentLibAPI's shared slots, sets their walking and attacking flags,
 * and sets the attack speed attribute to the item's value while it is held. Emptying the hands
 * clears the records and restores the vanilla speed, even after another player's tick has already
 * emptied the shared slot.
 */
package com.velradex.votiverpequipments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.equipmentlib.api.EquipmentLibAPI;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.proxy.PlayerEntityProxy;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import java.util.UUID;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_5134;
import net.minecraft.class_745;
import net.minecraft.class_746;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Each player tick hands the walking and attacking state to the animated hand items held. */
@ExtendWith(GameTestExtension.class)
class HandAnimationStateTest {
    /**
     * A vanilla stack carrying custom model data 54141, the value StartTest maps to the hlust
     * whip.
     */
    private static class_1799 whipStack() {
        class_1799 stack = new class_1799(class_1802.field_8145);
        stack.method_57379(class_9334.field_49637, new class_9280(54141));
        return stack;
    }

    @Test
    void tickSetsTheHandItemsWalkingAttackingAndTheAttackSpeed() {
        class_310 client = TestServer.join();
        class_746 player = client.field_1724;
        DynamicEquipmentsHandItem whip = (DynamicEquipmentsHandItem) ItemRegistry.getRegisteredItem("hlust");
        // Read before the whip is held, so the later restore can be compared against it.
        double vanillaSpeed = player.method_26825(class_5134.field_23723);

        player.method_5673(class_1304.field_6173, whipStack());
        player.method_5673(class_1304.field_6171, whipStack());
        client.tick();
        assertSame(whip, EquipmentLibAPI.getInstance().getMainHandItem());
        assertSame(whip, ((PlayerEntityProxy) player).getOffHandItem());
        // While the whip is held, the attack speed equals its delay: 1 / 2.7 ≈ 0.370 per second. A
        // full cooldown is then 20 / 0.370 = 54 ticks.
        assertEquals(whip.getAttackingAnimationDelay(), player.method_26825(class_5134.field_23723));
        assertEquals(1 / 2.7, whip.getAttackingAnimationDelay(), 1e-9);

        // The whip's cooldown takes 2.7 s (54 ticks) to charge.
        for (int tick = 0; tick < 60; tick++)
            client.tick();
        // After more than 54 idle ticks, the cooldown is charged and the player has not moved, so
        // both flags are off.
        assertFalse(whip.isWalkingAnimation());
        assertFalse(whip.isAttackingAnimation());
        // Moving one block between ticks is read as walking on the next tick.
        player.setPosition(player.getX() + 1, player.getY(), player.getZ());
        client.tick();
        assertTrue(whip.isWalkingAnimation());
        // Resetting the last-attack counter restarts the cooldown. On the next tick the player did
        // not move, so walking is off and attacking is on.
        player.resetLastAttackedTicks();
        client.tick();
        assertFalse(whip.isWalkingAnimation());
        assertTrue(whip.isAttackingAnimation());

        player.method_5673(class_1304.field_6173, class_1799.field_8037);
        player.method_5673(class_1304.field_6171, class_1799.field_8037);
        client.tick();
        // Empty hands clear the shared slots and the proxy, and the vanilla attack speed returns.
        assertNull(EquipmentLibAPI.getInstance().getMainHandItem());
        assertNull(((PlayerEntityProxy) player).getMainHandItem());
        assertNull(EquipmentLibAPI.getInstance().getOffHandItem());
        assertEquals(vanillaSpeed, player.method_26825(class_5134.field_23723));

        // Another player's tick empties the shared slot before this player lets go of the whip.
        client.addEntity(new class_745(client.field_1687, UUID.randomUUID()));
        player.method_5673(class_1304.field_6173, whipStack());
        client.tick();
        player.method_5673(class_1304.field_6173, class_1799.field_8037);
        client.tick();
        // The proxy still clears and the speed is still restored, so neither depends on the shared
        // slot being set.
        assertNull(((PlayerEntityProxy) player).getMainHandItem());
        assertEquals(vanillaSpeed, player.method_26825(class_5134.field_23723));
    }
}
