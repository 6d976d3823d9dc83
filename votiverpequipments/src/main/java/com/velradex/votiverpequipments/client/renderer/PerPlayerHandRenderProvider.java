/*
 * Builds and reuses a GeckoLib item renderer for DynamicEquipmentsHandItem, returning null while
 * the client or the item's geo model resource is absent. Its model copies each render instance's
 * HandAttackState into the AnimationState under ATTACK_STATE, where the synchronized controller
 * reads it. For items that WhipResources manages, bones go through a WorldRopeRenderBridge that is
 * begun at the root bone and ended after every draw. After each draw the owner's render frame is
 * ended and the item's render owner cleared, and a client disconnect resets attack states on every
 * registered hand item.
 */
package com.velradex.votiverpequipments.client.renderer;

import com.velradex.votiverpequipments.client.physics.WorldRopeRenderBridge;
import com.velradex.votiverpequipments.client.whip.WhipResources;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.items.item.dynamic.HandAttackState;
import com.velradex.votiverpequipments.common.registry.ItemRegistry;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_756;
import net.minecraft.class_811;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.dataticket.DataTicket;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class PerPlayerHandRenderProvider implements GeoRenderProvider {
    /**
     * Key under which handleAnimations stores the per-instance attack state;
     * SynchronizedHandAnimationController.process reads it back with this same ticket.
     */
    public static final DataTicket<HandAttackState> ATTACK_STATE =
            new DataTicket<>("votive_hand_attack_state", HandAttackState.class);

    /**
     * Static, so the disconnect listener is registered only by the first provider constructed,
     * however many follow.
     */
    private static boolean disconnectHookRegistered;
    /**
     * Counts root-bone passes of managed items that are not re-renders and that return from
     * renderWhipBone without throwing.
     */
    private static long completedManagedDraws;

    public static long completedManagedDraws() {
        return completedManagedDraws;
    }

    private final class_2960 identifier;
    private GeoItemRenderer<DynamicEquipmentsHandItem> renderer;

    public PerPlayerHandRenderProvider(class_2960 identifier) {
        this.identifier = identifier;
        if (!disconnectHookRegistered) {
            disconnectHookRegistered = true;
            // On disconnect, every registered DynamicEquipmentsHandItem has its attack states
            // reset.
            ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                    ItemRegistry.getAllRegisteredItems().values().forEach(item -> {
                        if (item instanceof DynamicEquipmentsHandItem hand) hand.resetAttackStates();
                    }));
        }
    }

    @Override
    public class_756 getGeoItemRenderer() {
        class_310 client = class_310.method_1551();
        // Without a model file there is nothing to render with GeckoLib.
        class_2960 modelResource = class_2960.method_60655(
                identifier.method_12836(),
                "geo/item/" + identifier.method_12832() + ".geo.json"
        );
        // The resource is checked on every call, so a missing model yields null each time and
        // nothing is cached until it exists.
        if (client == null || client.method_1478().method_14486(modelResource).isEmpty()) return null;
        if (renderer == null) renderer = new GeoItemRenderer<>(new DefaultedItemGeoModel<>(identifier) {
            @Override
            public void handleAnimations(DynamicEquipmentsHandItem animatable, long instanceId,
                    AnimationState<DynamicEquipmentsHandItem> animationState, float partialTick) {
                // Set before super.handleAnimations so controllers processed inside it can read
                // the state for this instance id.
                animationState.setData(ATTACK_STATE, animatable.getAttackStateForInstance(instanceId));
                super.handleAnimations(animatable, instanceId, animationState, partialTick);
            }
        }) {
            private final WorldRopeRenderBridge physics = new WorldRopeRenderBridge();
            @Override public long getInstanceId(DynamicEquipmentsHandItem animatable) {
                // The same prepareRenderInstance call is repeated in doPostRenderCleanup to find
                // this instance's attack state again.
                return animatable.prepareRenderInstance(this.renderPerspective);
            }

            @Override
            public void method_3166(class_1799 stack, class_811 mode, class_4587 matrices,
                    class_4597 buffers, int light, int overlay) {
                // The finally block ends the physics bridge even if drawing throws, then runs
                // cleanup only when an animatable was set, and nulls the animatable and stack
                // afterwards even if cleanup throws.
                try {
                    super.method_3166(stack, mode, matrices, buffers, light, overlay);
                } finally {
                    physics.end();
                    if (this.animatable != null) {
                        try {
                            this.doPostRenderCleanup();
                        } finally {
                            this.animatable = null;
                            this.currentItemStack = null;
                        }
                    }
                }
            }

            @Override
            public void renderRecursively(class_4587 poseStack, DynamicEquipmentsHandItem animatable, GeoBone bone,
                    class_1921 renderType, class_4597 bufferSource,
                    class_4588 buffer, boolean isReRender, float partialTick, int packedLight,
                    int packedOverlay, int colour) {
                // Only the root bone of a managed item in perspective field_4323 is flipped on X;
                // pushing before the scale and popping in finally keeps the flip out of the
                // caller's pose stack.
                boolean mirrorRoot = bone.getParent() == null
                        && WhipResources.isManaged(animatable)
                        && this.renderPerspective == class_811.field_4323;
                if (mirrorRoot) {
                    poseStack.method_22903();
                    poseStack.method_22905(-1f, 1f, 1f);
                }
                try {
                    renderWhipBone(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                            packedLight, packedOverlay, colour);
                    if (bone.getParent() == null && !isReRender && WhipResources.isManaged(animatable))
                        ++completedManagedDraws;
                } finally {
                    if (mirrorRoot) poseStack.method_22909();
                }
            }

            private void renderWhipBone(class_4587 poseStack, DynamicEquipmentsHandItem animatable,
                    GeoBone bone, class_1921 renderType, class_4597 bufferSource,
                    class_4588 buffer, boolean isReRender, float partialTick, int packedLight,
                    int packedOverlay, int colour) {
                // The bridge is begun once per draw at the root; re-renders do not begin it again.
                if (bone.getParent() == null && !isReRender) {
                    physics.begin(animatable, this.renderPerspective, poseStack, bone, partialTick);
                }
                poseStack.method_22903();
                // When apply declines the bone, the pushed pose is popped and GeckoLib's default
                // recursion draws it; otherwise cubes, layers (skipped on re-render) and children
                // are drawn here on the pose apply left, then popped.
                if (!physics.apply(bone, poseStack)) {
                    poseStack.method_22909();
                    super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender,
                            partialTick, packedLight, packedOverlay, colour);
                    return;
                }
                this.renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
                if (!isReRender) this.applyRenderLayersForBone(poseStack, animatable, bone, renderType, bufferSource, buffer,
                        partialTick, packedLight, packedOverlay);
                this.renderChildBones(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender,
                        partialTick, packedLight, packedOverlay, colour);
                poseStack.method_22909();
            }

            @Override
            public void doPostRenderCleanup() {
                // The owner is looked up before super.doPostRenderCleanup, while animatable is
                // still set and the instance id can be rebuilt for the current perspective.
                DynamicEquipmentsHandItem item = this.animatable;
                HandAttackState owner = item == null ? null :
                        item.getAttackStateForInstance(item.prepareRenderInstance(this.renderPerspective));
                physics.end();
                super.doPostRenderCleanup();
                if (owner != null) {
                    owner.endRenderFrame();
                }
                if (item != null) item.clearRenderOwner();
            }
        };
        return renderer;
    }
}
