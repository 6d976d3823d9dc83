// Stand-in for Minecraft's EntityRenderer (not the game's code).
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    protected final class_898 dispatcher;

    protected class_897(class_898 dispatcher) {
        this.dispatcher = dispatcher;
    }

    /** Stand-in name: the texture the entity is drawn with. */
    public abstract class_2960 getTexture(T entity);

    /** Stand-in name: draws the entity at the matrices' origin. */
    public abstract void render(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light);
}
