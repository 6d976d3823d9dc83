/*
 * Checks that an item set through EquipmentLibAPI as the main-hand override replaces the drawn
 * stack of that hand only. Both hand slots first hold the same vanilla item, which gives 8
 * vertices in its layer, 4 per stack. After the override, 4 remain for the other hand, and the
 * override item is rendered for the player through its own model layer.
 */
package com.velradex.equipmentlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.equipmentlib.api.EquipmentLibAPI;

import java.util.List;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4597;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The held-item layer draws through renderHandItem, where the API's hand items override the stack. */
@ExtendWith(GameTestExtension.class)
class HeldItemHookTest {
    @Test
    void overrideItemReplacesTheHeldStackOfItsHandOnly() {
        class_310 client = TestGame.join();
        client.field_1724.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8759));
        client.field_1724.method_5673(class_1304.field_6171, new class_1799(class_1802.field_8759));
        // The layer the vanilla item's flat texture is drawn into; its vertex count shows how many
        // vanilla stacks were drawn.
        class_2960 vanilla = class_2960.method_60655("minecraft", "textures/item/item_8759.png");

        class_4597.class_4598 frame = TestGame.frame(client);
        assertEquals(8, frame.vertexCount(class_1921.method_25448(vanilla)));

        TestGame.HandItem staff = new TestGame.HandItem("hand/staff");
        EquipmentLibAPI.getInstance().setMainHandItem(staff);
        frame = TestGame.frame(client);
        assertEquals(List.of(client.field_1724), staff.rendered);
        assertTrue(frame.vertexCount(TestGame.modelLayer("hand/staff")) > 0);
        // 4 of the earlier 8 remain: only the overridden hand's vanilla stack disappeared.
        assertEquals(4, frame.vertexCount(class_1921.method_25448(vanilla)));
    }
}
