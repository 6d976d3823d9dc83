// Stand-in for Minecraft's GameOptions (not the game's code): the camera perspective and the hidden
// HUD (F1). The stand-in starts in third person from behind, so a frame shows the local player's
// body with its armor and held items; tests switch to first person with setPerspective.
package net.minecraft;

public class class_315 {
    /** hudHidden: no hand, hotbar or attack indicator is drawn. */
    public boolean field_1842;

    private class_5498 perspective = class_5498.field_26665;

    /** getPerspective */
    public class_5498 method_31044() {
        return perspective;
    }

    /** Stand-in name: setPerspective. */
    public void setPerspective(class_5498 perspective) {
        if (perspective == null)
            throw new NullPointerException("perspective");
        this.perspective = perspective;
    }
}
