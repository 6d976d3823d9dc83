/*
 * Head injections into class_918 draw a different stack in place of the incoming one. Both
 * handlers pass the stack to ItemRegistry.getItemStackOfCMD. The GUI path draws whatever stack
 * that returns. The in-world path only takes over when the mapped item is an
 * AbstractAnimatedEquipmentsHandItem, and then draws the stack that item supplies. Each handler
 * cancels the original method only after it has drawn, and every early return leaves the original
 * drawing untouched. The shadowed field_4730 is shared state that the GUI path raises and restores
 * around its draw.
 */
package com.velradex.votiverpequipments.common.mixins.item;

import com.velradex.votiverpequipments.common.items.item.basic.animated.AbstractAnimatedEquipmentsHandItem;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import lombok.NonNull;

import net.minecraft.class_1087;
import net.minecraft.class_128;
import net.minecraft.class_129;
import net.minecraft.class_1309;
import net.minecraft.class_148;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = class_918.class)
public abstract class ItemRendererMixin {
    /**
     * Shadowed so the GUI path can shift it by 50, plus depth, for its own draw and then put it
     * back.
     */
    @Shadow
    public float field_4730;

    @Shadow
    public abstract class_1087 method_4019(
            final class_1799 stack,
            @Nullable final class_1937 world,
            @Nullable final class_1309 entity,
            final int seed);

    @Shadow
    public abstract void method_23179(
            final class_1799 stack,
            final class_811 renderMode,
            final boolean leftHanded,
            final class_4587 matrices,
            final class_4597 vertexConsumers,
            final int light,
            final int overlay,
            final class_1087 model
    );

    @Shadow
    protected abstract void method_4021(
            final class_1799 stack,
            final int x,
            final int y,
            final class_1087 bakedModel
    );

    @Inject(
            method = "innerRenderInGui(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/item/ItemStack;IIII)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void innerRenderInGui(
            @Nullable final class_1309 entity,
            final class_1799 itemStack,
            final int x,
            final int y,
            final int seed,
            final int depth,
            @NonNull final CallbackInfo callbackInfo
    ) {
        // A true result here hands the stack back to the original method unchanged.
        if(itemStack.method_7960())
            return;

        // Renders the item registered for the stack's custom model data instead of the stack itself
        @NonNull class_1799 itemStackOfCMD = ItemRegistry.getItemStackOfCMD(itemStack);
        // With no mapped stack, the original method draws the incoming stack as usual.
        if(itemStackOfCMD.method_7960())
            return;

        @NonNull
        final class_1087 bakedModel = this.method_4019(itemStackOfCMD, entity == null ? null : entity.method_37908(), entity, seed);
        // Example: with field_4730 at 100, depth 20 and method_4712 true, it becomes 170; with
        // method_4712 false it becomes 150. The matching subtraction after the draw brings it back
        // to 100.
        this.field_4730 = bakedModel.method_4712() ? this.field_4730 + 50.0F + depth : this.field_4730 + 50.0F;

        try {
            this.method_4021(itemStackOfCMD, x, y, bakedModel);
        } catch (Throwable throwable) {
            final class_128 crashReport = class_128.method_560(throwable, "Rendering item");
            class_129 crashReportCategory = crashReport.method_562("Item being rendered");

            crashReportCategory.method_577("Item Type", () -> {
                return String.valueOf(itemStack.method_7909());
            });
            crashReportCategory.method_577("Item Damage", () -> {
                return String.valueOf(itemStack.method_7919());
            });
            crashReportCategory.method_577("Item Components", () -> {
                return String.valueOf(itemStack.method_57353());
            });
            crashReportCategory.method_577("Item Foil", () -> {
                return String.valueOf(itemStack.method_7958());
            });

            throw new class_148(crashReport);
        }

        this.field_4730 = bakedModel.method_4712() ? this.field_4730 - 50.0F - depth : this.field_4730 - 50.0F;
        // Cancelling keeps the original method from drawing the incoming stack as well as the
        // substituted one.
        callbackInfo.cancel();
    }

    @Inject(
            method = "renderItem(Lnet/minecraft/entity/LivingEntity;Lnet/minecraft/item/ItemStack;Lnet/minecraft/client/render/model/json/ModelTransformation$Mode;ZLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;Lnet/minecraft/world/World;III)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void renderItem(
            @Nullable final class_1309 entity,
            @NonNull final class_1799 itemStack,
            @NonNull final class_811 renderMode,
            final boolean leftHanded,
            @NonNull final class_4587 matrices,
            @NonNull final class_4597 vertexConsumers,
            @Nullable final class_1937 world, final int light,
            final int overlay,
            final int seed,
            @NonNull final CallbackInfo callbackInfo
    ) {
        if(itemStack.method_7960())
            return;

        // Unlike the GUI path, there is no separate empty check on the mapped stack; the
        // instanceof test below is what filters it.
        @NonNull class_1799 itemStackOfCMD = ItemRegistry.getItemStackOfCMD(itemStack);
        final class_1792 item = itemStackOfCMD.method_7909();

        if(!(item instanceof AbstractAnimatedEquipmentsHandItem))
            return;

        final AbstractAnimatedEquipmentsHandItem animatedEquipmentsHandItem = (AbstractAnimatedEquipmentsHandItem) item;
        // Runs before the stack to draw is obtained; entity may be null here.
        animatedEquipmentsHandItem.renderItem(entity);

        @NonNull final class_1799 animatedEquipmentsHandItemStack = animatedEquipmentsHandItem.method_7854();
        // The model is baked from the animated item's own stack, so the drawn model comes from
        // that item rather than from the held stack.
        @NonNull final class_1087 bakedModel = this.method_4019(animatedEquipmentsHandItemStack, world, entity, seed);

        this.method_23179(
                animatedEquipmentsHandItemStack,
                renderMode,
                leftHanded,
                matrices,
                vertexConsumers,
                light,
                overlay,
                bakedModel
        );

        // Cancelling after the draw means that, for animated hand items, only the substituted
        // stack is shown.
        callbackInfo.cancel();
    }

}
