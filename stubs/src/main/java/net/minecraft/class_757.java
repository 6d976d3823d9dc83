// Stand-in for Minecraft's GameRenderer (not the game's code): holds the camera, draws the local
// player's hands in first person and the HUD: the hotbar and off-hand stacks as GUI items (into the
// GUI provider) and the attack indicator, which reads the local player's attack cooldown.
package net.minecraft;

public class class_757 {
    /** Stand-in constants: the scaled screen the HUD is laid out on. */
    public static final int SCREEN_WIDTH = 427;
    public static final int SCREEN_HEIGHT = 240;

    private final class_310 client;
    private final class_4184 camera = new class_4184();
    private float attackIndicator = Float.NaN;

    public class_757(class_310 client) {
        this.client = client;
    }

    /** getCamera */
    public class_4184 method_19418() {
        return camera;
    }

    /**
     * Stand-in name: the first-person hands, when the perspective is first person, the HUD is shown,
     * the camera is on the local player and it is no spectator.
     */
    public void renderHand(float tickDelta, class_4597 vertexConsumers) {
        class_746 player = client.field_1724;
        if (player == null || !client.field_1690.method_31044().method_31034() || client.field_1690.field_1842
                || camera.method_19331() != player || player.method_7325() || player.method_6113())
            return;
        class_4587 matrices = new class_4587();
        client.method_1561().method_43336().renderItem(tickDelta, matrices, vertexConsumers, player,
                client.method_1561().method_23839(player, tickDelta));
    }

    /**
     * Stand-in name: the HUD, unless hidden: the nine hotbar stacks and the off-hand stack as GUI
     * items, then the attack indicator (the local player's attack cooldown progress).
     */
    public void renderHud(float tickDelta) {
        attackIndicator = Float.NaN;
        class_746 player = client.field_1724;
        if (player == null || client.field_1690.field_1842)
            return;
        class_918 items = client.method_1480();
        int left = SCREEN_WIDTH / 2 - 91;
        int top = SCREEN_HEIGHT - 19;
        int seed = 1;
        for (int slot = 0; slot < class_1661.HOTBAR_SIZE; slot++)
            items.renderInGuiWithOverrides(player, player.method_31548().getStack(slot), left + slot * 20 + 3, top, seed++);
        items.renderInGuiWithOverrides(player, player.method_31548().getOffHandStack(), left - 26, top, seed);
        attackIndicator = player.method_7261(0f);
    }

    /** Stand-in: the attack cooldown progress the last HUD showed, NaN when no HUD was drawn. */
    public float attackIndicator() {
        return attackIndicator;
    }
}
