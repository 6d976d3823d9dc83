/*
 * Takes over renderItem of class_989 for stacks WhipResources recognises as whips, provided the
 * item registered as "hlust" is a managed DynamicEquipmentsHandItem. It applies the arm transform
 * and fixed rotations and offsets to forked hand matrices, and captures arm colliders in a scoped
 * resource. It then draws either the item's baked custom model or the original stack. A failure on
 * the custom path logs once and falls back to drawing the original stack. The finally block clears
 * the render owner and ends the hand's attack render frame, and the original method is cancelled
 * once drawing is done.
 */
package com.velradex.votiverpequipments.common.mixins;

import com.velradex.equipmentlib.client.render.EntityRenderContext;
import com.velradex.votiverpequipments.client.physics.WhipOwnerArmColliders;
import com.velradex.votiverpequipments.client.whip.WhipRenderMatrices;
import com.velradex.votiverpequipments.client.whip.WhipResources;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import lombok.val;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3881;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_989;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_989.class)
public abstract class WhipHeldItemFeatureMixin<T extends class_1309, M extends class_583<T> & class_3881>
        extends class_3887<T, M> {

    /**
     * Set after a custom-render failure so the warning is logged once; a successful render resets
     * it.
     */
    @Unique
    private boolean votive$whipRenderFailed;

    protected WhipHeldItemFeatureMixin(class_3883<T, M> context) {
        super(context);
    }

    @Inject(
            method = "renderItem",
            at = @At("HEAD"),
            cancellable = true
    )
    private void votive$managedWhipHand(
            T entity,
            class_1799 stack,
            class_811 displayContext,
            class_1306 arm,
            class_4587 matrices,
            class_4597 vertexConsumers,
            int light,
            CallbackInfo ci
    ) {
        if (!WhipResources.isWhip(stack))
            return;

        val registered = ItemRegistry.getRegisteredItem("hlust");

        if (!(registered instanceof DynamicEquipmentsHandItem item) || !WhipResources.isManaged(item))
            return;

        // The hand comes from whether the arm equals entity.method_6068(): equal gives field_5808,
        // otherwise field_5810.
        val hand = arm == entity.method_6068() ? class_1268.field_5808 : class_1268.field_5810;
        // The custom path needs both the shared resources and this item's baked model.
        val custom = WhipResources.available() && WhipResources.bakedModelAvailable(item);
        val left = arm == class_1306.field_6182;
        val handMatrices = WhipRenderMatrices.fork(matrices);

        // The arm transform from the context model goes on first, then fixed rotations of -90 and
        // 180 degrees.
        this.method_17165().method_2803(arm, handMatrices);

        handMatrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0F));
        handMatrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
        // The x offset is 1/16 mirrored by arm, e.g. -0.0625 for field_6182, with fixed 0.125 and
        // -0.625 on the other axes.
        handMatrices.method_46416((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);

        // try-with-resources closes the collider scope before the catch or finally block runs.
        try (
                WhipOwnerArmColliders.Scope armColliders = WhipOwnerArmColliders.capture(
                        entity,
                        EntityRenderContext.current().playerModel(),
                        matrices,
                        EntityRenderContext.current().partialTicks(),
                        arm
                )
        ) {
            // renderItem(entity) is paired with clearRenderOwner in the finally block.
            if (custom)
                item.renderItem(entity);

            class_310.method_1551().method_1561().method_43336().method_3233(
                    entity,
                    custom ? item.method_7854() : stack,
                    displayContext,
                    left,
                    WhipRenderMatrices.fork(handMatrices),
                    vertexConsumers,
                    light
            );
            // A success resets the flag, so the next failure is logged again.
            this.votive$whipRenderFailed = false;
        } catch (RuntimeException error) {
            // Errors on the plain path propagate unchanged; finally still runs, but ci.cancel is
            // not reached.
            if (!custom)
                throw error;

            if (!this.votive$whipRenderFailed)
                LoggerFactory.getLogger(WhipHeldItemFeatureMixin.class)
                        .warn("Whip held render failed; vanilla fallback", error);

            this.votive$whipRenderFailed = true;
            // The fallback draws the original stack with a fresh fork of the hand matrices.
            class_310.method_1551().method_1561().method_43336().method_3233(
                    entity,
                    stack,
                    displayContext,
                    left,
                    WhipRenderMatrices.fork(handMatrices),
                    vertexConsumers,
                    light
            );
        } finally {
            item.clearRenderOwner();
            // Clears the hand state's cached animation sample so the next frame samples time anew.
            item.attackState(entity, hand).endRenderFrame();
        }

        // Cancelling stops the original method from drawing the item a second time.
        ci.cancel();
    }

}
