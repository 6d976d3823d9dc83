// Stand-in for Minecraft's EntityRenderDispatcher (not the game's code): picks the renderer of an
// entity (players: the player renderer; other entities have none in the stand-in game) and draws
// the entity at its offset from the camera. The stand-in world is lit at full everywhere.
package net.minecraft;

public class class_898 {
    private final class_759 heldItemRenderer;
    private final class_1007 playerRenderer;

    public class_898(class_918 itemRenderer) {
        this.heldItemRenderer = new class_759(itemRenderer);
        this.playerRenderer = new class_1007(this);
    }

    /** getHeldItemRenderer */
    public class_759 method_43336() {
        return heldItemRenderer;
    }

    /** getRenderer, or null for an entity the stand-in game cannot draw. */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        if (entity instanceof class_742)
            return (class_897<? super T>) (class_897<?>) playerRenderer;
        return null;
    }

    /** getLight: packed light at the entity. */
    public <E extends class_1297> int method_23839(E entity, float tickDelta) {
        return class_310.FULL_LIGHT;
    }

    /** Stand-in name: draws an entity at x, y, z relative to the camera, moved by its renderer's offset. */
    public <E extends class_1297> void render(E entity, double x, double y, double z, float yaw, float tickDelta,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_897<? super E> renderer = method_3953(entity);
        if (renderer == null)
            return;
        class_243 offset = renderer.method_23169(entity, tickDelta);
        matrices.method_22903();
        matrices.method_22904(x + offset.field_1352, y + offset.field_1351, z + offset.field_1350);
        renderer.render(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
