/*
 * Checks EquipmentLibAPI's per-UUID lists of equipment and of frozen animation names. A UUID that
 * was never touched gives null. Adding the same value twice keeps a single entry. Entries added
 * for one UUID do not show under another.
 */
package com.velradex.equipmentlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.equipmentlib.api.EquipmentLibAPI;

import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1738;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Per-UUID equipment and frozen animation names. */
@ExtendWith(GameTestExtension.class)
class EquipmentLibAPITest {
    @Test
    void equipmentAndFrozenNamesArePerUuidAddedOnceAndEmptyAfterRemoval() {
        EquipmentLibAPI api = EquipmentLibAPI.getInstance();
        UUID owner = UUID.randomUUID();
        UUID other = UUID.randomUUID();
        TestGame.Armor cape = new TestGame.Armor("armor/cape", class_1738.class_8051.field_41935);

        assertNull(api.getRenderingEquipments(owner));
        api.addRenderingEquipment(owner, cape);
        api.addRenderingEquipment(owner, cape);
        assertEquals(List.of(cape), api.getRenderingEquipments(owner));
        assertNull(api.getRenderingEquipments(other));
        // Removing the last value leaves an existing empty list, not null, so a caller reading
        // these lists has to handle both null and empty.
        api.removeRenderingEquipment(owner, cape);
        assertTrue(api.getRenderingEquipments(owner).isEmpty());

        assertNull(api.getFreezedAnimations(owner));
        api.addFreezedAnimations(owner, "idle");
        api.addFreezedAnimations(owner, "idle");
        assertEquals(List.of("idle"), api.getFreezedAnimations(owner));
        api.removeFreezedAnimations(owner, "idle");
        // The frozen-name list follows the same rules: null before the first add, one entry for a
        // repeated name, and empty after removal.
        assertTrue(api.getFreezedAnimations(owner).isEmpty());
    }
}
