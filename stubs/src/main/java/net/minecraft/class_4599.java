// Stand-in for Minecraft's BufferBuilderStorage (not the game's code): holds the recording
// provider the frames draw the world and the hand into, and (stand-in) a second one the HUD and
// GUI items draw into, so the two can be told apart.
package net.minecraft;

public class class_4599 {
    private final class_4597.class_4598 entityVertexConsumers = new class_4597.class_4598();
    private final class_4597.class_4598 guiVertexConsumers = new class_4597.class_4598();

    public class_4597.class_4598 method_23000() {
        return entityVertexConsumers;
    }

    /** Stand-in: the recording provider of the HUD and GUI items. */
    public class_4597.class_4598 guiVertexConsumers() {
        return guiVertexConsumers;
    }
}
