/*
 * Checks ItemRegistry after the entrypoint has run under the test extension. The tab carries the
 * library's tab id and lists an item added to ITEMS. registerItem puts the item into the game's
 * item registry and remembers its id. An item that was never registered has no id.
 */
package com.velradex.equipmentlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.equipmentlib.common.registry.ItemRegistry;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The entrypoint builds the tab from ITEMS; registered items answer their id. */
@ExtendWith(GameTestExtension.class)
class EquipmentLibStartTest {
    @Test
    void tabListsEveryItemAndRegisteredItemsKeepTheirId() {
        TestGame.Armor cape = ItemRegistry.registerItem(TestGame.id("armor/cape"), new TestGame.Armor("armor/cape", class_1738.class_8051.field_41935));
        // The item joins ITEMS after the tab was built; the tab still lists it because its entries
        // read ITEMS when they are filled.
        ItemRegistry.ITEMS.add(cape);

        assertEquals(TestGame.id("tab"), ItemRegistry.ITEM_GROUP.id());
        assertTrue(ItemRegistry.ITEM_GROUP.displayStacks().stream().map(class_1799::method_7909).anyMatch(item -> item == cape));
        assertSame(cape, class_7923.field_41178.method_10223(TestGame.id("armor/cape")));
        assertEquals(TestGame.id("armor/cape"), ItemRegistry.getIdentifierOfItem(cape));
        assertNull(ItemRegistry.getIdentifierOfItem(new TestGame.Armor("armor/plain", class_1738.class_8051.field_41934)));
        // A second item registered under an id that is already taken makes registerItem throw, so
        // each id can be used once.
        assertThrows(RuntimeException.class, () -> ItemRegistry.registerItem(TestGame.id("armor/cape"), new TestGame.Armor("armor/cape", class_1738.class_8051.field_41935)));
    }
}
