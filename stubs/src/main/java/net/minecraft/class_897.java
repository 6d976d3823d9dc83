// Stand-in for Minecraft's EntityRenderer (not the game's code).
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    private static final class_243 NO_OFFSET = new class_243(0, 0, 0);

    protected final class_898 dispatcher;

    protected class_897(class_898 dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** getPositionOffset: where the entity is drawn relative to its position; plain entities: none. */
    public class_243 method_23169(T entity, float tickDelta) {
        return NO_OFFSET;
    }

    /** Stand-in name: the texture the entity is drawn with. */
    public abstract class_2960 getTexture(T entity);

    /** Stand-in name: draws the entity at the matrices' origin. */
    public abstract void render(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light);
}
