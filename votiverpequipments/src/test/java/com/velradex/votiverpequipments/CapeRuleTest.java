/*
 * Checks that a maks_nakidka1 model sent for the local player hides only that player's vanilla
 * chestplate. First it renders a frame with iron chestplates on two players and iron leggings on
 * one, counting vertices per armor texture layer. It then applies a snapshot naming the local
 * player and renders again.
 */
package com.velradex.votiverpequipments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1304;
import net.minecraft.class_1738;
import net.minecraft.class_1740;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_745;
import net.minecraft.class_746;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A rendered maks_nakidka equipment hides the vanilla armor piece of its slot. */
@ExtendWith(GameTestExtension.class)
class CapeRuleTest {
    /**
     * Plain iron armor, so both players' pieces share the texture layers counted below.
     */
    private static class_1799 iron(class_1738.class_8051 type) {
        return new class_1799(new class_1738(class_1740.field_7892, type, new class_1792.class_1793()));
    }

    @Test
    void capeHidesOnlyItsOwnSlotOfItsOwnEntity() {
        class_310 client = TestServer.join();
        class_746 self = client.field_1724;
        class_745 other = client.addEntity(new class_745(client.field_1687, UUID.randomUUID()));
        other.teleport(2, 0, 0);
        self.method_5673(class_1304.field_6174, iron(class_1738.class_8051.field_41935));
        self.method_5673(class_1304.field_6172, iron(class_1738.class_8051.field_41936));
        other.method_5673(class_1304.field_6174, iron(class_1738.class_8051.field_41935));
        // The chest layer and the second (true) layer keep the chestplate and leggings counts
        // apart.
        class_1921 chestLayer = class_1921.method_25448(class_1740.field_7892.comp_349().layerTexture(false, null));
        class_1921 legsLayer = class_1921.method_25448(class_1740.field_7892.comp_349().layerTexture(true, null));

        client.renderFrame(0f);
        int twoChestplates = client.method_22940().method_23000().vertexCount(chestLayer);
        int leggings = client.method_22940().method_23000().vertexCount(legsLayer);
        assertTrue(leggings > 0);

        TestServer.snapshot(client, "{\"models\":[{\"uuid\":\"" + self.method_5667() + "\",\"mod\":\"votiverpequipments\",\"name\":\"maks_nakidka1\"}]}");
        client.renderFrame(0f);
        class_4597.class_4598 frame = client.method_22940().method_23000();
        // With the local chestplate hidden, only the other player's remains, so the count halves.
        // For example, 2 × N vertices become N.
        assertEquals(twoChestplates / 2, frame.vertexCount(chestLayer));
        // The leggings are in another slot of the same player and must be untouched.
        assertEquals(leggings, frame.vertexCount(legsLayer));
    }
}
