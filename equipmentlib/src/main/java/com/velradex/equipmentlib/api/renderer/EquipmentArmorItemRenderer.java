package com.velradex.equipmentlib.api.renderer;

import com.google.common.collect.Lists;
import com.velradex.equipmentlib.api.EquipmentLibAPI;
import com.velradex.equipmentlib.client.mixins.armor.accessors.ArmorFeatureRendererAccessor;
import com.velradex.equipmentlib.client.mixins.armor.accessors.FeatureRendererAccessor;
import com.velradex.equipmentlib.common.items.EquipmentsArmorItem;

import java.lang.reflect.Field;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * Draws every registered armor item for an entity that fits the requested slot, one after another,
 * with the same model and light.
 */
@SuppressWarnings({"unused", "unchecked"})
public final class EquipmentArmorItemRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger(EquipmentArmorItemRenderer.class);

    /**
     * Renders an armor item on the specified entity with optional dye color support.
     *
     * @param matrices             The MatrixStack to render the item with.
     * @param vertexConsumers      The VertexConsumerProvider to render the item with.
     * @param entity               The entity for which to render the armor item.
     * @param armorSlot            The EquipmentSlot representing the armor slot.
     * @param light                The light value to render the item with.
     * @param model                The BipedEntityModel to use for rendering the item.
     * @param armorFeatureRenderer The FeatureRenderer context for rendering the item.
     */
    public <T extends net.minecraft.class_1309, M extends net.minecraft.class_572<T>, A extends net.minecraft.class_572<T>> void renderArmorItem(
            @NonNull net.minecraft.class_4587 matrices,
            @NonNull net.minecraft.class_4597 vertexConsumers,
            @NonNull T entity,
            @NonNull net.minecraft.class_1304 armorSlot,
            int light,
            @NonNull A model,
            @NonNull net.minecraft.class_970<T, M, A> armorFeatureRenderer) {
        
        @NonNull UUID uuid = entity.method_5667();

        // A UUID with no list, or with an empty one, draws nothing for this slot.
        @NonNull List<GeoItem> geoItems = EquipmentLibAPI.getInstance().getRenderingEquipments(uuid);
        if (geoItems == null || geoItems.isEmpty())
            return;

        // Render ALL armor items in this slot (supports multi-layer armor)
        // Iterate over a copy of the list
        @NonNull List<GeoItem> itemsCopy = Lists.newArrayList(geoItems);
        // Iterates over a snapshot, so list changes made while drawing affect only later frames.
        // Entries that are not class_1738 are skipped silently.
        itemsCopy.stream()
                .filter(geoItem -> geoItem instanceof net.minecraft.class_1738)
                .forEach(geoItem -> renderArmorItem(matrices, vertexConsumers, entity, armorSlot, light, model, armorFeatureRenderer, (net.minecraft.class_1738) geoItem, uuid));
    }

    @SuppressWarnings("all")
    private <T extends net.minecraft.class_1309, M extends net.minecraft.class_572<T>, A extends net.minecraft.class_572<T>> void renderArmorItem(
            @NonNull net.minecraft.class_4587 matrices,
            @NonNull net.minecraft.class_4597 vertexConsumers,
            @NonNull T entity,
            @NonNull net.minecraft.class_1304 armorSlot,
            int light,
            @NonNull A model,
            @NonNull net.minecraft.class_970<T, M, A> armorFeatureRenderer,
            @NonNull net.minecraft.class_1738 armorItem,
            @NonNull UUID uuid) {

        // Only render if this item matches the requested slot
        if (armorItem.method_7685() != armorSlot)
            return;

        // Track matrix stack depth for error recovery
        int stackDepthBefore = matrices.method_23760() != null ? getStackDepth(matrices) : 0;

        // Any exception from here to the end is logged and swallowed, so one failing item does not
        // stop the others from drawing.
        try {
            @NonNull net.minecraft.class_1799 itemStack = armorItem.method_7854();

            // Apply GeckoLib animations if this is a custom equipment armor item
            if (armorItem instanceof EquipmentsArmorItem equipmentsArmorItem) {
                // Frozen controllers are stopped after renderArmorItem(entity) on every draw, so
                // they stay stopped only while the name remains listed.
                equipmentsArmorItem.renderArmorItem(entity);

                @NonNull List<String> freezedAnimations = EquipmentLibAPI.getInstance().getFreezedAnimations(uuid);
                if (freezedAnimations != null) {
                    equipmentsArmorItem.getAnimationsControllers().forEach((name, controller) -> {
                        if (freezedAnimations.contains(name))
                            controller.stop();
                    });
                }
            }

            // Cast to accessors for armor rendering
            @NonNull ArmorFeatureRendererAccessor<T, M, A> accessor = (ArmorFeatureRendererAccessor<T, M, A>) armorFeatureRenderer;
            // Both casts target the same object. If it lacks either accessor, the
            // ClassCastException is caught below and this item is skipped.
            @NonNull FeatureRendererAccessor<T, M> featureAccessor = (FeatureRendererAccessor<T, M>) armorFeatureRenderer;

            // Set up model using accessors
            featureAccessor.invokeGetContextModel().method_2818(model);
            accessor.invokeSetVisible(model, armorSlot);
            boolean usesInnerModel = accessor.invokeUsesInnerModel(armorSlot);

            // Check if item has glint (enchantment effect)
            boolean hasGlint = itemStack.method_7958();

            // Get the GeckoLib armor model used for rendering
            @NonNull A renderModel = (A) GeoRenderProvider.of(itemStack).getGenericArmorModel(entity, itemStack, armorSlot, model);

            // Check for dyeable color
            if (armorItem instanceof net.minecraft.class_4057 dyeableArmorItem) {
                // The top byte of the color is ignored. For example, 0xFF8000 gives r = 1.0, g =
                // 128/255 ≈ 0.502, b = 0.0.
                int color = dyeableArmorItem.method_7800(itemStack);
                float r = ((color >> 16) & 0xFF) / 255.0f;
                float g = ((color >> 8) & 0xFF) / 255.0f;
                float b = (color & 0xFF) / 255.0f;

                // Render base armor with dye tint
                accessor.invokeRenderArmorParts(
                        matrices, vertexConsumers, light, armorItem,
                        hasGlint, renderModel, usesInnerModel,
                        r, g, b, null
                );

                // Render overlay without tint
                accessor.invokeRenderArmorParts(
                        matrices, vertexConsumers, light, armorItem,
                        hasGlint, renderModel, usesInnerModel,
                        1.0f, 1.0f, 1.0f, "overlay"
                );
            } else {
                // Render without dye for non-dyeable items
                accessor.invokeRenderArmorParts(
                        matrices, vertexConsumers, light, armorItem,
                        hasGlint, renderModel, usesInnerModel,
                        1.0f, 1.0f, 1.0f, null
                );
            }

        } catch (Exception e) {
            // Only the message is logged. The stack trace is dropped at this level.
            LOGGER.warn("Failed to render armor item for {}: {}", armorItem.getClass().getSimpleName(), e.getMessage());
            // Restore matrix stack to expected depth if needed
            try {
                int stackDepthAfter = getStackDepth(matrices);
                // For example, a depth of 5 before and 7 after pops 2 entries. A zero or negative
                // difference pops nothing.
                int imbalance = stackDepthAfter - stackDepthBefore;
                if (imbalance > 0) {
                    // Pop excess items
                    LOGGER.debug("Restoring matrix stack balance (popping {} times)", imbalance);
                    for (int i = 0; i < imbalance; i++)
                        matrices.method_22909();
                }
            } catch (Exception ex) {
                // A failed restore is logged, and the draw call continues with whatever depth
                // remains.
                LOGGER.error("Failed to restore matrix stack", ex);
            }
        }
    }

    /**
     * Helper method to get the current depth of the matrix stack for error recovery.
     * Uses reflection to access the internal stack deque field.
     *
     * @param matrices The MatrixStack to check
     * @return The number of items in the stack, or 0 if unable to determine
     */
    private int getStackDepth(net.minecraft.class_4587 matrices) {
        // Any failure returns 0. If both readings fail, the difference is 0 and nothing is popped.
        try {
            // Access the internal deque field using reflection
            Field stackField = net.minecraft.class_4587.class.getDeclaredField("field_4667");
            // The field is looked up and opened again on every call.
            stackField.setAccessible(true);

            @NonNull Deque<?> stack = (Deque<?>) stackField.get(matrices);
            return stack.size();
        } catch (Exception e) {
            // If reflection fails, return 0 to avoid false positives
            return 0;
        }
    }
}
