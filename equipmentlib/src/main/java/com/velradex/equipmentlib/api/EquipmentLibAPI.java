package com.velradex.equipmentlib.api;

import com.velradex.equipmentlib.api.renderer.EquipmentArmorItemRenderer;
import com.velradex.equipmentlib.api.renderer.EquipmentItemRenderer;
import com.velradex.equipmentlib.client.model.compiled.AttachmentTarget;
import com.velradex.equipmentlib.common.items.EquipmentsHandItem;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;

/**
 * Single shared registry: per-UUID lists of items and frozen animation names, plus one main-hand
 * and one off-hand item that EquipmentItemRenderer applies to every entity it draws.
 */
@SuppressWarnings("unused")
public final class EquipmentLibAPI {
    /**
     * Created eagerly when the class loads. Only a getter is generated, so callers always reach
     * this one object.
     */
    @NotNull
    @Getter(AccessLevel.PUBLIC)
    private static EquipmentLibAPI instance = new EquipmentLibAPI();

    @NotNull
    private final EquipmentArmorItemRenderer equipmentArmorItemRenderer = new EquipmentArmorItemRenderer();

    @NotNull
    private final EquipmentItemRenderer equipmentItemRenderer = new EquipmentItemRenderer();

    /**
     * Keys are the UUIDs passed in, or the UUID that method_5667 returns. Values are
     * CopyOnWriteArrayLists made by addRenderingEquipment, so renderers can iterate one while
     * another thread adds or removes. The getter exposes the live map.
     */
    @Getter
    @NotNull
    private final Map<UUID, List<GeoItem>> renderingEquipmentsOfUUID = new ConcurrentHashMap<>();

    /**
     * Same layout as renderingEquipmentsOfUUID. Both renderers compare these names with exact
     * String equality against each item's animation controller names, and stop every match on each
     * draw.
     */
    @Getter
    @NotNull
    private final Map<UUID, List<String>> freezedAnimationsOfUUID = new ConcurrentHashMap<>();

    /**
     * One value for all entities, not per UUID. While it is set, every main-hand draw shows this
     * item's stack in place of the stack actually held.
     */
    @Setter
    @Getter
    @Nullable
    private EquipmentsHandItem mainHandItem;

    /**
     * Same as mainHandItem, for the off hand.
     */
    @Setter
    @Getter
    @Nullable
    private EquipmentsHandItem offHandItem;

    /**
     * Plain (non-GeckoLib) item stacks shown on a player, by UUID. Same layout as
     * renderingEquipmentsOfUUID; each list is replaced whole by setDisplayItems.
     */
    @Getter
    @NotNull
    private final Map<UUID, List<DisplayItem>> displayItemsOfUUID = new ConcurrentHashMap<>();

    /**
     * A vanilla stack drawn at a model part, or in the hand when {@code hand} is set.
     */
    public record DisplayItem(@NonNull net.minecraft.class_1799 stack, @NonNull AttachmentTarget target, boolean hand) {
        public DisplayItem(@NonNull net.minecraft.class_1799 stack, @NonNull AttachmentTarget target) {
            this(stack, target, false);
        }
    }
    
    /**
     * Retrieves a list of rendering equipment associated with the given entity's UUID.
     * If no such equipment is found, null is returned.
     *
     * @param entity The entity for which to retrieve rendering equipment.
     * @return A list of GeoItem objects representing the rendering equipment, or null if none exists.
     * @throws NullPointerException if entity is null.
     */
    @Nullable
    public List<GeoItem> getRenderingEquipments(@NonNull net.minecraft.class_1297 entity) {
        // Returns the stored list itself, not a copy, so changes by the caller show up in later
        // renders.
        return this.renderingEquipmentsOfUUID.get(entity.method_5667());
    }

    /**
     * Retrieves a list of rendering equipment associated with the given UUID.
     * If no such equipment is found, null is returned.
     *
     * @param uuid The UUID of the entity for which to retrieve rendering equipment.
     * @return A list of GeoItem objects representing the rendering equipment, or null if none exists.
     * @throws NullPointerException if uuid is null.
     */
    @Nullable
    public List<GeoItem> getRenderingEquipments(@NonNull UUID uuid) {
        // null only when nothing was ever added for this UUID. After every item is removed, the
        // result is an empty list.
        return this.renderingEquipmentsOfUUID.get(uuid);
    }

    /**
     * Adds a new rendering equipment to the entity's list of renderable items.
     *
     * @param entity The entity for which to add the equipment.
     * @param item   The GeoItem object representing the rendering equipment to be added.
     * @throws NullPointerException if entity or item is null.
     */
    public void addRenderingEquipment(@NonNull net.minecraft.class_1297 entity, @NonNull GeoItem item) {
        this.addRenderingEquipment(entity.method_5667(), item);
    }

    /**
     * Adds a new rendering equipment to the specified entity's list of renderable items.
     *
     * @param uuid The UUID of the entity for which to add the equipment.
     * @param item The GeoItem object representing the rendering equipment to be added.
     * @throws NullPointerException if uuid or item is null.
     */
    public void addRenderingEquipment(@NonNull UUID uuid, @NonNull GeoItem item) {
        // computeIfAbsent is atomic on ConcurrentHashMap, so two first adds for one UUID end up
        // sharing a single list.
        @NonNull List<GeoItem> list = this.renderingEquipmentsOfUUID.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>());

        // Equal items are stored once, so a repeated add does not draw the item twice.
        if (!list.contains(item))
            list.add(item);
    }

    /**
     * Removes a rendering equipment from the entity's list of renderable items.
     *
     * @param entity The entity for which to remove the equipment.
     * @param item   The GeoItem object representing the rendering equipment to be removed.
     * @throws NullPointerException if entity or item is null.
     */
    public void removeRenderingEquipment(@NonNull net.minecraft.class_1297 entity, @NonNull GeoItem item) {
        this.removeRenderingEquipment(entity.method_5667(), item);
    }

    /**
     * Removes a rendering equipment from the specified entity's list of renderable items.
     *
     * @param uuid The UUID of the entity for which to remove the equipment.
     * @param item The GeoItem object representing the rendering equipment to be removed.
     * @throws NullPointerException if uuid or item is null.
     */
    public void removeRenderingEquipment(@NonNull UUID uuid, @NonNull GeoItem item) {
        // The emptied list stays in the map. These methods never remove a UUID key.
        @Nullable List<GeoItem> list = this.getRenderingEquipments(uuid);
        if (list != null)
            list.remove(item);
    }

    /**
     * Retrieves a list of animation names associated with the given entity's UUID.
     * If no such animations are found, null is returned.
     *
     * @param entity The entity for which to retrieve freezed animations.
     * @return A list of strings representing the animation names, or null if none exist.
     * @throws NullPointerException if entity is null.
     */
    @Nullable
    public List<String> getFreezedAnimations(@NonNull net.minecraft.class_1297 entity) {
        return this.getFreezedAnimations(entity.method_5667());
    }

    /**
     * Retrieves a list of animation names associated with the given UUID.
     * If no such animations are found, null is returned.
     *
     * @param uuid The UUID of the entity for which to retrieve freezed animations.
     * @return A list of strings representing the animation names, or null if none exist.
     * @throws NullPointerException if uuid is null.
     */
    @Nullable
    public List<String> getFreezedAnimations(@NonNull UUID uuid) {
        // Same null-versus-empty rule as getRenderingEquipments.
        return this.freezedAnimationsOfUUID.get(uuid);
    }

    /**
     * Adds a new animation to the entity's list of freezed animations.
     *
     * @param entity    The entity for which to add the animation.
     * @param animation The animation to be added.
     * @throws NullPointerException if entity or animation is null.
     */
    public void addFreezedAnimations(@NonNull net.minecraft.class_1297 entity, @NonNull String animation) {
        this.addFreezedAnimations(entity.method_5667(), animation);
    }

    /**
     * Adds a new animation to the specified entity's list of freezed animations.
     *
     * @param uuid      The entity's UUID for which to add the animation.
     * @param animation The animation to be added.
     * @throws NullPointerException if uuid or animation is null.
     */
    public void addFreezedAnimations(@NonNull UUID uuid, @NonNull String animation) {
        // Same atomic creation as addRenderingEquipment.
        @NonNull List<String> list = this.freezedAnimationsOfUUID.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>());

        // A name is stored once. Adding it again has no further effect.
        if (!list.contains(animation))
            list.add(animation);
    }

    /**
     * Removes an animation from the entity's list of freezed animations.
     *
     * @param entity    The entity for which to remove the animation.
     * @param animation The animation to be removed.
     * @throws NullPointerException if entity or animation is null.
     */
    public void removeFreezedAnimations(@NonNull net.minecraft.class_1297 entity, @NonNull String animation) {
        this.removeFreezedAnimations(entity.method_5667(), animation);
    }

    /**
     * Removes an animation from the specified entity's list of freezed animations.
     *
     * @param uuid      The entity's UUID for which to remove the animation.
     * @param animation The animation to be removed.
     * @throws NullPointerException if uuid or animation is null.
     */
    public void removeFreezedAnimations(@NonNull UUID uuid, @NonNull String animation) {
        // Removing a name only stops the per-draw stop() calls. It does not restart a controller.
        @Nullable List<String> list = this.getFreezedAnimations(uuid);
        if (list != null)
            list.remove(animation);
    }
    
    /**
     * Replaces the display items of a UUID; null or an empty list removes them.
     *
     * @param uuid  The UUID of the player.
     * @param items The stacks to show, or null.
     */
    public void setDisplayItems(@NonNull UUID uuid, @Nullable List<DisplayItem> items) {
        if (items == null || items.isEmpty())
            this.displayItemsOfUUID.remove(uuid);
        else
            this.displayItemsOfUUID.put(uuid, new CopyOnWriteArrayList<>(items));
    }

    /**
     * Forgets everything kept for one UUID: equipment, frozen animations and display items.
     *
     * @param uuid The UUID of the entity.
     */
    public void clearForUuid(@NonNull UUID uuid) {
        this.renderingEquipmentsOfUUID.remove(uuid);
        this.freezedAnimationsOfUUID.remove(uuid);
        this.displayItemsOfUUID.remove(uuid);
    }

    /**
     * Forgets every UUID and both hand items, so a new session starts empty.
     */
    public void clearAll() {
        this.renderingEquipmentsOfUUID.clear();
        this.freezedAnimationsOfUUID.clear();
        this.displayItemsOfUUID.clear();
        this.mainHandItem = null;
        this.offHandItem = null;
    }

    /**
     * Drops the GeckoLib animation managers the items keep for an entity. Armor is animated per
     * wearer, under the wearer's entity id.
     *
     * @param entityId The entity id.
     * @param items    The entity's items; null does nothing.
     */
    public void clearGeckoManagersForEntity(int entityId, @Nullable List<GeoItem> items) {
        if (items != null)
            items.forEach(item -> item.getAnimatableInstanceCache().removeManager(entityId));
    }

    /**
     * Renders an armor item on the specified entity with optional dye color
     * and supports multiple armor items stacked in the same slot.
     *
     * @param matrices             The MatrixStack to render the item with.
     * @param vertexConsumers      The VertexConsumerProvider to render the item with.
     * @param entity               The entity for which to render the armor item.
     * @param armorSlot            The EquipmentSlot representing the armor slot.
     * @param light                The light value to render the item with.
     * @param model                The BipedEntityModel to use for rendering the item.
     * @param armorFeatureRenderer  The FeatureRenderer context for rendering the item.
     */
    public <T extends net.minecraft.class_1309, M extends net.minecraft.class_572<T>, A extends net.minecraft.class_572<T>> void renderArmorItem(
            @NonNull net.minecraft.class_4587 matrices,
            @NonNull net.minecraft.class_4597 vertexConsumers,
            @NonNull T entity,
            @NonNull net.minecraft.class_1304 armorSlot,
            int light,
            @NonNull A model,
            @NonNull net.minecraft.class_970<T, M, A> armorFeatureRenderer) {
        // Both render methods delegate to renderers owned by this instance. No per-UUID state is
        // kept there.
        this.equipmentArmorItemRenderer
                .renderArmorItem(matrices, vertexConsumers, entity, armorSlot, light, model, armorFeatureRenderer);
    }
    
    /**
     * Draws the display items of an entity's UUID on its model.
     *
     * @param matrices        The MatrixStack at the entity's model.
     * @param vertexConsumers The VertexConsumerProvider to render the items with.
     * @param entity          The entity whose display items are drawn.
     * @param light           The light value to render the items with.
     * @param model           The entity's biped model, posed for this frame.
     */
    public <T extends net.minecraft.class_1309, M extends net.minecraft.class_572<T>> void renderDisplayItems(
            @NonNull net.minecraft.class_4587 matrices,
            @NonNull net.minecraft.class_4597 vertexConsumers,
            @NonNull T entity,
            int light,
            @NonNull M model) {
        this.equipmentItemRenderer.renderDisplayItems(matrices, vertexConsumers, entity, light, model);
    }

    /**
     * Renders a custom equipment item held by an entity in either hand,
     * using the provided render mode for proper transformations.
     *
     * @param heldItemRenderer The HeldItemRenderer instance handling the render operation.
     * @param entity           The entity that is holding the item.
     * @param stack            The ItemStack to be rendered.
     * @param renderMode       The ModelTransformationMode determining how the item is transformed.
     * @param hand             The hand the item is being rendered in.
     * @param matrices         The MatrixStack for managing transformations during rendering.
     * @param vertexConsumers  The provider for vertex consumers used in rendering.
     * @param light            The light value to render the item with.
     * @param overlay          The overlay value.
     * @param <T>              The type representing the entity, which extends the base entity class.
     * @param <M>              The model type that extends both the base model and a feature renderer context.
     */
    public <T extends net.minecraft.class_1309, M extends net.minecraft.class_583<T> & net.minecraft.class_3881> void renderHandItem(
            @NonNull net.minecraft.class_759 heldItemRenderer,
            @NonNull T entity,
            @NonNull net.minecraft.class_1799 stack,
            @NonNull net.minecraft.class_811 renderMode,
            @NonNull net.minecraft.class_1268 hand,
            @NonNull net.minecraft.class_4587 matrices,
            @NonNull net.minecraft.class_4597 vertexConsumers,
            int light,
            int overlay) {
        this.equipmentItemRenderer
                .renderHandItem(heldItemRenderer, entity, stack, renderMode, hand, matrices, vertexConsumers, light, overlay);
    }

}
