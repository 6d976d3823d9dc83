// Stand-in for Minecraft's EntityAnimationS2CPacket (not the game's code): the server tells the
// client that an entity plays an animation (0 = main-hand swing, 3 = off-hand swing).
package net.minecraft;

public class class_2616 implements class_2596<class_2602> {
    private final int entityId;
    private final int animationId;

    /** Stand-in: the packet for the entity with this network id. */
    public class_2616(int entityId, int animationId) {
        this.entityId = entityId;
        this.animationId = animationId;
    }

    /** The entity's network id. */
    public int method_11269() {
        return entityId;
    }

    public int method_11267() {
        return animationId;
    }

    @Override
    public void apply(class_2602 listener) {
        listener.onEntityAnimation(this);
    }

    @Override
    public String toString() {
        return "EntityAnimation[entity=" + entityId + ", animation=" + animationId + "]";
    }
}
