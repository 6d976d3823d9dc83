package com.velradex.equipmentlib.api.renderer;

import com.velradex.equipmentlib.api.EquipmentLibAPI;
import com.velradex.equipmentlib.client.model.compiled.AttachmentTarget;
import com.velradex.equipmentlib.common.items.EquipmentsHandItem;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws hand items. The API's global main-hand and off-hand items override the held stack for
 * every entity.
 */
@SuppressWarnings({"unused", "unchecked"})
public final class EquipmentItemRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger(EquipmentItemRenderer.class);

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

        @NonNull UUID uuid = entity.method_5667();

        @NonNull EquipmentLibAPI api = EquipmentLibAPI.getInstance();
        // Both values are read once per call, so a setter call during this draw takes effect on
        // the next frame.
        @Nullable EquipmentsHandItem mainHandItem = api.getMainHandItem();
        @Nullable EquipmentsHandItem offHandItem = api.getOffHandItem();

        // A hand value other than these two draws nothing.
        switch (hand) {
            // Without an override, the held stack is drawn directly. That call is outside the try,
            // so its exceptions propagate to the caller.
            case field_5808: {
                if (mainHandItem != null)
                    renderHandItem(heldItemRenderer, entity, mainHandItem.method_7854(), renderMode, net.minecraft.class_1268.field_5808, matrices, vertexConsumers, light, overlay, uuid);
                else
                    heldItemRenderer.method_3233(entity, stack, renderMode, entity.method_6068() == net.minecraft.class_1306.field_6182, matrices, vertexConsumers, light);
                break;
            }
            case field_5810: {
                // Both flags name the arm the hand is on, as the private overload computes it from
                // the hand and the entity's main arm.
                if (offHandItem != null)
                    renderHandItem(heldItemRenderer, entity, offHandItem.method_7854(), renderMode, net.minecraft.class_1268.field_5810, matrices, vertexConsumers, light, overlay, uuid);
                else
                    heldItemRenderer.method_3233(entity, stack, renderMode, entity.method_6068() != net.minecraft.class_1306.field_6182, matrices, vertexConsumers, light);
                break;
            }
        }
    }

    /**
     * Draws the display items of the entity's UUID with the held item renderer: one flagged for the
     * hand at the end of the main arm, as a held item, any other on its model part.
     */
    public <T extends net.minecraft.class_1309, M extends net.minecraft.class_572<T>> void renderDisplayItems(
            @NonNull net.minecraft.class_4587 matrices,
            @NonNull net.minecraft.class_4597 vertexConsumers,
            @NonNull T entity,
            int light,
            @NonNull M model) {
        @Nullable List<EquipmentLibAPI.DisplayItem> displayItems = EquipmentLibAPI.getInstance().getDisplayItemsOfUUID().get(entity.method_5667());
        if (displayItems == null)
            return;

        @NonNull net.minecraft.class_759 heldItemRenderer = net.minecraft.class_310.method_1551().method_1561().method_43336();
        for (@NonNull EquipmentLibAPI.DisplayItem displayItem : displayItems) {
            matrices.method_22903();
            if (displayItem.hand()) {
                // The same place as the held item feature: the end of the main arm, item forward.
                boolean left = entity.method_6068() == net.minecraft.class_1306.field_6182;
                model.method_2803(entity.method_6068(), matrices);
                matrices.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-90f));
                matrices.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(180f));
                matrices.method_46416((left ? -1 : 1) / 16f, 0.125f, -0.625f);
                heldItemRenderer.method_3233(entity, displayItem.stack(), left ? net.minecraft.class_811.field_4323 : net.minecraft.class_811.field_4320, left, matrices, vertexConsumers, light);
            } else {
                // Centred on the back of the part.
                part(model, displayItem.target()).method_22703(matrices);
                matrices.method_46416(0f, 0.375f, 0.1875f);
                heldItemRenderer.method_3233(entity, displayItem.stack(), net.minecraft.class_811.field_4319, false, matrices, vertexConsumers, light);
            }
            matrices.method_22909();
        }
    }

    private static net.minecraft.class_630 part(net.minecraft.class_572<?> model, AttachmentTarget target) {
        return switch (target) {
            case HEAD -> model.field_3398;
            case BODY -> model.field_3391;
            case RIGHT_ARM -> model.field_3401;
            case LEFT_ARM -> model.field_27433;
            case RIGHT_LEG -> model.field_3392;
            case LEFT_LEG -> model.field_3397;
        };
    }

    @SuppressWarnings("all")
    private <T extends net.minecraft.class_1309, M extends net.minecraft.class_583<T> & net.minecraft.class_3881> void renderHandItem(
            @NonNull net.minecraft.class_759 heldItemRenderer,
            @NonNull T entity,
            @NonNull net.minecraft.class_1799 itemStack,
            @NonNull net.minecraft.class_811 renderMode,
            @NonNull net.minecraft.class_1268 hand,
            @NonNull net.minecraft.class_4587 matrices,
            @NonNull net.minecraft.class_4597 vertexConsumers,
            int light,
            int overlay,
            @NonNull UUID uuid) {
        try {
            // Only EquipmentsHandItem gets the animation update and the freezing. Other items skip
            // straight to the plain draw below.
            if (itemStack.method_7909() instanceof @NonNull EquipmentsHandItem equipmentsHandItem) {
                equipmentsHandItem.renderItem(entity);

                @NonNull List<String> freezedAnimations = EquipmentLibAPI.getInstance().getFreezedAnimations(uuid);
                if (freezedAnimations != null) {
                    equipmentsHandItem.getAnimationsControllers().forEach((name, controller) -> {
                        if (freezedAnimations.contains(name))
                            controller.stop();
                    });
                }
            }

            // Still reached for items that are not EquipmentsHandItem.
            heldItemRenderer.method_3233(entity, itemStack, renderMode, (hand == net.minecraft.class_1268.field_5808) == (entity.method_6068() == net.minecraft.class_1306.field_6182), matrices, vertexConsumers, light);
        } catch (Exception e) {
            // If an exception occurs before the draw call, nothing appears for this hand during
            // this frame.
            LOGGER.warn("Failed to render hand item for {}: {}", itemStack.method_7909().getClass().getSimpleName(), e.getMessage());
        }
    }

}
