/*
 * Runs the armor layer end to end in a joined test client. An item added through EquipmentLibAPI
 * for the local player is rendered for that player, and its GeckoLib model reaches the frame's
 * buffers. An item that was never added draws nothing. The tests also check that freezing an
 * animation name stops that controller on the next frame, that a dyeable item is drawn in two
 * passes with different colors, and that an item throwing during render does not stop a later item
 * from drawing.
 */
package com.velradex.equipmentlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.equipmentlib.api.EquipmentLibAPI;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1738;
import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/** The armor layer draws the registered items of the entity's UUID with their GeckoLib model. */
@ExtendWith(GameTestExtension.class)
class ArmorHookTest {
    @Test
    void armorLayerDrawsRegisteredItemsOfTheSlotAndStopsFrozenControllers() {
        class_310 client = TestGame.join();
        class_746 player = client.field_1724;
        TestGame.Armor cape = new TestGame.Armor("armor/cape", class_1738.class_8051.field_41935);
        // helmet is created but never added for the player; it serves as the case that must not be
        // drawn.
        TestGame.Armor helmet = new TestGame.Armor("armor/plain", class_1738.class_8051.field_41934);
        EquipmentLibAPI.getInstance().addRenderingEquipment(player, cape);

        // Records the controller state each time the handler runs, so states before and after
        // freezing can be compared.
        List<AnimationController.State> seen = new ArrayList<>();
        cape.registerAnimation("idle", new AnimationController<>(cape, "idle", 0, state -> {
            seen.add(state.getController().getAnimationState());
            return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        }));

        class_4597.class_4598 frame = TestGame.frame(client);
        assertEquals(List.of(player), cape.rendered);
        assertTrue(frame.vertexCount(TestGame.modelLayer("armor/cape")) > 0);
        // A single entry of opaque white means exactly one untinted pass went into the cape's
        // layer.
        assertEquals(List.of(0xFFFFFFFF), frame.colors(TestGame.modelLayer("armor/cape")));
        assertEquals(0, frame.vertexCount(TestGame.modelLayer("armor/plain")));
        assertTrue(helmet.rendered.isEmpty());

        // One more normal frame, so the last recorded state before freezing is known not to be
        // STOPPED.
        TestGame.frame(client);
        assertNotEquals(AnimationController.State.STOPPED, seen.getLast());
        // The frozen name is the name the controller was registered under; one frame later its
        // handler must see STOPPED.
        EquipmentLibAPI.getInstance().addFreezedAnimations(player, "idle");
        TestGame.frame(client);
        assertEquals(AnimationController.State.STOPPED, seen.getLast());
    }

    @Test
    void dyeableItemsGetATintedPassAndAnUntintedOverlayPass() {
        class_310 client = TestGame.join();
        TestGame.DyeableArmor cape = new TestGame.DyeableArmor("armor/cape", class_1738.class_8051.field_41935);
        EquipmentLibAPI.getInstance().addRenderingEquipment(client.field_1724, cape);

        class_4597.class_4598 frame = TestGame.frame(client);
        // Two passes into the same layer, in this order: first tinted with 0xFFA06540, then opaque
        // white. A different order fails the assert.
        assertEquals(List.of(0xFFA06540, 0xFFFFFFFF), frame.colors(TestGame.modelLayer("armor/cape")));
    }

    @Test
    void aFailingItemIsSkippedAndTheOthersStillDraw() {
        class_310 client = TestGame.join();
        TestGame.Armor broken = new TestGame.Armor("armor/plain", class_1738.class_8051.field_41935);
        broken.failure = new IllegalStateException("broken");
        TestGame.Armor cape = new TestGame.Armor("armor/cape", class_1738.class_8051.field_41935);
        // broken is added before cape and both use the same armor type, so broken's throw happens
        // first. cape still drawing shows the layer carries on past the failure.
        EquipmentLibAPI.getInstance().addRenderingEquipment(client.field_1724, broken);
        EquipmentLibAPI.getInstance().addRenderingEquipment(client.field_1724, cape);

        class_4597.class_4598 frame = TestGame.frame(client);
        // Nothing of broken's model reaches the frame, because its render hook throws.
        assertEquals(0, frame.vertexCount(TestGame.modelLayer("armor/plain")));
        assertTrue(frame.vertexCount(TestGame.modelLayer("armor/cape")) > 0);
    }
}
