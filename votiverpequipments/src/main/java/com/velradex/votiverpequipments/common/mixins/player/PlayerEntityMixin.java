/*
 * Adds per-player tracking of animated hand items to class_1657. Each tick, the HEAD hook sets a
 * walking flag from horizontal movement since the last tick and an attacking flag from
 * method_7261, then checks both hands. A stack whose custom model data maps to an
 * AbstractAnimatedEquipmentsHandItem is stored both in this player's field and in the
 * EquipmentLibAPI instance. A hand that no longer qualifies is cleared in both. The stored
 * main-hand item answers the attack speed query and receives both flags; the off-hand item
 * receives only the walking flag.
 */
package com.velradex.votiverpequipments.common.mixins.player;

import com.velradex.equipmentlib.api.EquipmentLibAPI;
import com.velradex.votiverpequipments.common.items.item.basic.animated.AbstractAnimatedEquipmentsHandItem;
import com.velradex.votiverpequipments.common.proxy.PlayerEntityProxy;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import lombok.NonNull;

import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_9334;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerEntityMixin extends class_1309 implements PlayerEntityProxy {
    @Shadow
    public abstract float method_7261(final float baseTime);

    @Unique
    @NotNull
    private final EquipmentLibAPI api = EquipmentLibAPI.getInstance();

    @Unique
    @Nullable
    private AbstractAnimatedEquipmentsHandItem mainHandItem;

    @Unique
    @Nullable
    private AbstractAnimatedEquipmentsHandItem offHandItem;

    /**
     * Starts at the origin, so the first tick measures movement from (0, 0, 0) and reports walking
     * for any player not at x = 0, z = 0.
     */
    @Unique
    @NotNull
    private class_243 lastPos = new class_243(0d, 0d, 0d);

    @Unique
    private boolean walking = false;

    @Unique
    private boolean attacking = false;

    protected PlayerEntityMixin(final class_1299<? extends class_1309> entityType, final class_1937 world) {
        super(entityType, world);
    }

    // Animated hand items override the attack speed attribute with their animation delay
    @Override
    public double method_26825(@NonNull final class_6880<class_1320> attribute) {
        // This is an identity comparison against field_23723. With no animated main-hand item, or
        // for any other attribute, the normal value is returned. The off-hand item is never
        // consulted.
        if (attribute == class_5134.field_23723) {
            @Nullable final AbstractAnimatedEquipmentsHandItem handItem = this.mainHandItem;
            if (handItem != null)
                return handItem.getAttackingAnimationDelay();
        }

        return super.method_26825(attribute);
    }

    @Override
    public void method_6104(@NonNull final class_1268 hand) {
        super.method_6104(hand);
    }

    @Override
    public @Nullable AbstractAnimatedEquipmentsHandItem getMainHandItem() {
        return this.mainHandItem;
    }

    @Override
    public @Nullable AbstractAnimatedEquipmentsHandItem getOffHandItem() {
        return this.offHandItem;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    public void tick(@NonNull final CallbackInfo ci) {
        if (this.lastPos == null)
            this.lastPos = this.method_19538();

        @NonNull final class_243 pos = this.method_19538();
        // Y is zeroed so vertical motion alone does not count as walking. Example: moving from x =
        // 10, z = 5 to x = 10.3, z = 5.4 gives length 0.5, so walking is true; any nonzero
        // horizontal change does the same.
        @NonNull final org.joml.Vector3f movementVector = new org.joml.Vector3f((float) (pos.field_1352 - this.lastPos.field_1352), 0,
                (float) (pos.field_1350 - this.lastPos.field_1350));

        this.walking = movementVector.length() > 0.0F;
        this.lastPos = pos;
        // True whenever method_7261 at 0.5 returns less than 1; only the main-hand item receives
        // this flag.
        this.attacking = this.method_7261(0.5F) < 1;

        // Runs after both flags are set, so the items receive this tick's values.
        this.updateHands();
    }

    private void updateHands() {
        final boolean mainHandUpdated = this.updateHand(this.method_5998(class_1268.field_5808), class_1268.field_5808);
        final boolean offHandUpdated = this.updateHand(this.method_5998(class_1268.field_5810), class_1268.field_5810);

        // Clearing only happens when something is still stored, on either side. When the hand did
        // update, the else branch passes the fresh flags to the item that was just stored.
        if (!mainHandUpdated && (this.api.getMainHandItem() != null || this.mainHandItem != null)) {
            this.api.setMainHandItem(null);
            this.mainHandItem = null;
        } else if (this.mainHandItem != null) {
            this.mainHandItem.setWalkingAnimation(this.walking);
            this.mainHandItem.setAttackingAnimation(this.attacking);
        }

        if (!offHandUpdated && (this.api.getOffHandItem() != null || this.offHandItem != null)) {
            this.api.setOffHandItem(null);
            this.offHandItem = null;
        } else if (this.offHandItem != null)
            this.offHandItem.setWalkingAnimation(this.walking);
    }

    /**
     * Returns true only for a stack with custom model data that maps to an animated hand item.
     * Every other case returns false, which lets updateHands clear that hand.
     */
    private boolean updateHand(@NonNull final class_1799 itemStack, @NonNull final class_1268 hand) {
        if (itemStack.method_7960())
            return false;

        // A stack without the field_49637 component is rejected before the registry lookup.
        if (itemStack.method_57824(class_9334.field_49637) == null)
            return false;

        @NonNull final class_1799 itemstackOfCMD = ItemRegistry.getItemStackOfCMD(itemStack);
        final class_1792 item = itemstackOfCMD.method_7909();

        if (!(item instanceof AbstractAnimatedEquipmentsHandItem))
            return false;

        final AbstractAnimatedEquipmentsHandItem handItem = (AbstractAnimatedEquipmentsHandItem) item;

        // Writes both the API and the local field so the two stay in step; any other hand value
        // returns false.
        switch (hand) {
            case field_5808:
                this.api.setMainHandItem(handItem);
                this.mainHandItem = handItem;
                return true;

            case field_5810:
                this.api.setOffHandItem(handItem);
                this.offHandItem = handItem;
                return true;

            default:
                return false;
        }
    }

}
