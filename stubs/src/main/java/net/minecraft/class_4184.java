// Stand-in for Minecraft's Camera (not the game's code): where the frame is seen from. In first
// person it sits at the focused entity's eyes; in third person it is moved back (or, front view,
// forward) along the entity's look by a fixed distance, with no collision against blocks.
package net.minecraft;

public class class_4184 {
    /** Stand-in constant: how far the third-person camera stands from the eyes. */
    public static final double THIRD_PERSON_DISTANCE = 4.0;

    private class_243 pos = new class_243(0, 0, 0);
    private class_1297 focusedEntity;
    private boolean thirdPerson;

    /** getPos */
    public class_243 method_19326() {
        return pos;
    }

    /** getFocusedEntity: the entity seen from, or null before the first frame in a world. */
    public class_1297 method_19331() {
        return focusedEntity;
    }

    /** Stand-in name: whether the camera stands away from the focused entity. */
    public boolean isThirdPerson() {
        return thirdPerson;
    }

    /** Stand-in name: places the camera for a frame. */
    public void update(class_1297 focused, boolean thirdPerson, boolean frontView, float tickDelta) {
        this.focusedEntity = focused;
        this.thirdPerson = thirdPerson;
        if (focused == null)
            return;
        class_243 eyes = focused.method_30950(tickDelta).method_1031(0, focused.method_5751(), 0);
        if (thirdPerson) {
            class_243 look = focused.method_5828(tickDelta);
            eyes = eyes.method_1019(look.method_1021(frontView ? THIRD_PERSON_DISTANCE : -THIRD_PERSON_DISTANCE));
        }
        this.pos = eyes;
    }
}
