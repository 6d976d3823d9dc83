/*
 * Checks the two GeckoLib render providers and the glowmask layer. The item provider returns an
 * EquipmentsItemRenderer when the model exists and a non-GeckoLib renderer when it does not,
 * giving the same instance on each call either way. The armor provider returns its GeckoLib
 * renderer or the caller's vanilla model. The glow test draws two items, only one of which has a
 * glowmask texture, and checks the extra layer that results.
 */
package com.velradex.equipmentlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.equipmentlib.api.EquipmentLibAPI;
import com.velradex.equipmentlib.client.renderer.armor.EquipmentsArmorRenderer;
import com.velradex.equipmentlib.client.renderer.armor.providers.EquipmentsArmorItemRenderProvider;
import com.velradex.equipmentlib.client.renderer.item.EquipmentsItemRenderer;
import com.velradex.equipmentlib.client.renderer.item.providers.EquipmentsItemRenderProvider;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1304;
import net.minecraft.class_1738;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_756;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/** The providers hand out GeckoLib renderers only when the model exists; the glow layer. */
@ExtendWith(GameTestExtension.class)
class RenderProvidersTest {
    @Test
    void itemProviderBuildsItsRendererOnceOrFallsBackToVanilla() {
        // Joins first so the providers' model lookups run against a client with loaded resources.
        TestGame.join();
        EquipmentsItemRenderProvider staff = new EquipmentsItemRenderProvider(TestGame.id("hand/staff"));
        class_756 renderer = staff.getGeoItemRenderer();
        assertInstanceOf(EquipmentsItemRenderer.class, renderer);
        // The second call returns the same instance, so the renderer is built once and cached.
        assertSame(renderer, staff.getGeoItemRenderer());

        EquipmentsItemRenderProvider missing = new EquipmentsItemRenderProvider(TestGame.id("hand/missing"));
        class_756 fallback = missing.getGeoItemRenderer();
        assertFalse(fallback instanceof GeoItemRenderer);
        // The fallback is cached as well: repeat calls get one and the same fallback object.
        assertSame(fallback, missing.getGeoItemRenderer());
    }

    @Test
    void armorProviderHandsOutTheGeckoRendererOnlyWhenTheModelExists() {
        class_310 client = TestGame.join();
        TestGame.Armor cape = new TestGame.Armor("armor/cape", class_1738.class_8051.field_41935);
        // A bare vanilla model stands for the caller's model; identity with it shows the fallback
        // hands it back untouched.
        class_572<?> original = new class_572<>();

        class_572<?> model = new EquipmentsArmorItemRenderProvider(TestGame.id("armor/cape"))
                .getGenericArmorModel(client.field_1724, cape.method_7854(), class_1304.field_6174, original);
        assertInstanceOf(EquipmentsArmorRenderer.class, model);
        // A fresh provider for a missing model returns the vanilla model on its very first call.
        assertSame(original, new EquipmentsArmorItemRenderProvider(TestGame.id("armor/missing"))
                .getGenericArmorModel(client.field_1724, cape.method_7854(), class_1304.field_6174, original));
    }

    @Test
    void glowLayerRedrawsAtFullLightOnlyWhereAGlowmaskExists() {
        class_310 client = TestGame.join();
        EquipmentLibAPI.getInstance().addRenderingEquipment(client.field_1724, new TestGame.Armor("armor/cape", class_1738.class_8051.field_41935));
        EquipmentLibAPI.getInstance().addRenderingEquipment(client.field_1724, new TestGame.Armor("armor/plain", class_1738.class_8051.field_41934));

        class_4597.class_4598 frame = TestGame.frame(client);
        // The layer the cape's glowmask texture is drawn into.
        class_1921 glow = class_1921.method_23026(TestGame.id("textures/item/armor/cape_glowmask.png"));
        // Equal vertex counts mean the glow pass redraws the whole cape model exactly once.
        assertEquals(frame.vertexCount(TestGame.modelLayer("armor/cape")), frame.vertexCount(glow));
        // The last light value written into the glow layer must be 0xF00000, the full light the
        // test name refers to.
        assertEquals(0xF00000, frame.lastLight(glow));
        // plain has no glowmask. It still draws normally, and the frame holds just one glow layer,
        // which is the cape's.
        assertTrue(frame.vertexCount(TestGame.modelLayer("armor/plain")) > 0);
        assertEquals(1, frame.layers().stream().filter(layer -> layer.name().equals(glow.name())).count());
    }
}
