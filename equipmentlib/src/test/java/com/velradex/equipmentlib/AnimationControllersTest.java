/*
 * Checks how registerAnimation on the library's armor and hand items reaches GeckoLib. A
 * controller registered under a name appears in the animation manager for instance id 1.
 * Registering a second controller under the same name replaces the first rather than adding a
 * second entry. For armor, the item's own controller map also holds the replacement. The helper
 * builds each controller with a handler that always continues.
 */
package com.velradex.equipmentlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1738;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;

/** Controllers replace by name; those registered before GeckoLib's registrar reach it. */
@ExtendWith(GameTestExtension.class)
class AnimationControllersTest {
    @Test
    void armorControllersWaitForTheRegistrarAndReplaceByName() {
        TestGame.Armor cape = new TestGame.Armor("armor/cape", class_1738.class_8051.field_41935);
        AnimationController<TestGame.Armor> walk = controller(cape, "walk");
        cape.registerAnimation("walk", walk);

        // The map is fetched once and reused after the second registration, so the later asserts
        // show the replacement happens in this same map.
        Map<String, ? extends AnimationController<?>> controllers = cape.getAnimatableInstanceCache().getManagerForId(1).getAnimationControllers();
        assertSame(walk, controllers.get("walk"));

        AnimationController<TestGame.Armor> newWalk = controller(cape, "walk");
        cape.registerAnimation("walk", newWalk);
        assertSame(newWalk, controllers.get("walk"));
        // One entry, not two: the repeated name overwrote the old controller.
        assertEquals(1, controllers.size());
        assertSame(newWalk, cape.getAnimationsControllers().get("walk"));
    }

    @Test
    void handControllersWaitForTheRegistrarAndReplaceByName() {
        TestGame.HandItem staff = new TestGame.HandItem("hand/staff");
        // Here the map is fetched before anything is registered. The asserts below show that later
        // registrations still land in the map obtained earlier.
        Map<String, ? extends AnimationController<?>> controllers = staff.getAnimatableInstanceCache().getManagerForId(1).getAnimationControllers();

        AnimationController<TestGame.HandItem> swing = controller(staff, "swing");
        staff.registerAnimation("swing", swing);
        assertSame(swing, controllers.get("swing"));
        AnimationController<TestGame.HandItem> newSwing = controller(staff, "swing");
        staff.registerAnimation("swing", newSwing);
        assertSame(newSwing, controllers.get("swing"));
        assertEquals(1, controllers.size());

        // wand registers its controller before its manager is ever requested, the reverse order
        // from staff, and the controller is still found.
        TestGame.HandItem wand = new TestGame.HandItem("hand/wand");
        AnimationController<TestGame.HandItem> early = controller(wand, "early");
        wand.registerAnimation("early", early);
        assertSame(early, wand.getAnimatableInstanceCache().getManagerForId(1).getAnimationControllers().get("early"));
    }

    /**
     * Transition length 0 and a handler that returns CONTINUE without setting an animation; the
     * tests compare controllers only by identity.
     */
    private static <T extends software.bernie.geckolib.animatable.GeoAnimatable> AnimationController<T> controller(T item, String name) {
        return new AnimationController<>(item, name, 0, state -> PlayState.CONTINUE);
    }
}
