/*
 * Draws the local player's main-hand whip, with a clipped arm and sleeve, through the player model
 * in the AFTER_ENTITIES world pass, and records whether a managed draw completed. init registers a
 * START hook that clears renderedThisFrame and the render hook that may set it; replacesVanilla
 * reads that flag for main-hand whip stacks. While the model is posed, rendering is true, which
 * lets WhipPlayerPose.apply tell this pass apart from other first-person passes. A
 * RuntimeException is logged once until a later success, and the outer finally unwinds colliders,
 * render owner, attack frame, context and matrix state whatever happens.
 */
package com.velradex.votiverpequipments.client.whip;

import com.velradex.equipmentlib.client.render.EntityRenderContext;
import com.velradex.votiverpequipments.client.physics.WhipOwnerArmColliders;
import com.velradex.votiverpequipments.client.renderer.PerPlayerHandRenderProvider;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.mixins.PlayerEntityRendererInvoker;

import dev.kosmx.playerAnim.impl.Helper;
import dev.kosmx.playerAnim.impl.IAnimatedPlayer;
import dev.kosmx.playerAnim.impl.animation.IBendHelper;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.slf4j.LoggerFactory;

/**
 * Renders the main-hand whip through the player model during the world pass, so vanilla's
 * first-person item can be replaced once the whip has been drawn this frame.
 */
public final class WhipFirstPersonRenderer {
    /**
     * rendering marks the posing window; renderedThisFrame is reset at each START and set only
     * when the item draw raised the managed draw count; failed suppresses repeated warnings until
     * a render runs to the end.
     */
    private static boolean rendering, renderedThisFrame, failed;
    // Discards every vertex; stands in for the real buffers while the HUD is hidden.
    private static final class_4588 HIDDEN_VERTICES = new class_4588() {
        @Override public class_4588 method_22912(float x, float y, float z){return this;}
        @Override public class_4588 method_1336(int r, int g, int b, int a) {return this;}
        @Override public class_4588 method_22913(float u, float v) {return this;}
        @Override public class_4588 method_60796(int u, int v) {return this;}
        @Override public class_4588 method_22921(int u, int v) {return this;}
        @Override public class_4588 method_22914(float x, float y, float z) {return this;}
    };
    /**
     * Every layer maps to the same discarding consumer, so any caller asking for a buffer still
     * gets a usable one.
     */
    private static final class_4597 HIDDEN_BUFFERS = layer -> HIDDEN_VERTICES;

    private WhipFirstPersonRenderer() {}

    /**
     * True only from the start of posing in render until its finally block runs.
     */
    public static boolean isRendering() {return rendering;}

    /**
     * Each call adds another pair of hooks; START runs before AFTER_ENTITIES within a frame, so
     * the flag read by replacesVanilla reflects only the current frame's draw.
     */
    public static void init() {
        WorldRenderEvents.START.register(context -> renderedThisFrame = false);
        WorldRenderEvents.AFTER_ENTITIES.register(WhipFirstPersonRenderer::render);
    }

    /**
     * Only the main hand is replaced, and only after this frame's world pass drew the whip; if
     * that pass bailed out or failed, this returns false and the caller keeps its own path.
     */
    public static boolean replacesVanilla(class_1268 hand, class_1799 stack) {
        return renderedThisFrame && hand == class_1268.field_5808 && WhipResources.isWhip(stack);
    }

    private static void render(WorldRenderContext event) {
        class_310 client = class_310.method_1551();
        var player = client.field_1724;
        // These early returns sit before the try, so none of the cleanup in finally runs for them
        // and renderedThisFrame stays false for the frame.
        if (player == null || !client.field_1690.method_31044().method_31034()
                || event.camera().method_19331() != player || player.method_7325() || player.method_6113()
                || player.method_31550() || !WhipResources.isWhip(player.method_6047()) || !WhipResources.available())
            return;
        var item = DynamicEquipmentsHandItem.findInHand(player, class_1268.field_5808);
        if (!WhipResources.isManaged(item) || event.matrixStack() == null || event.consumers() == null)
            return;
        var baseRenderer = client.method_1561().method_3953(player);
        // Only class_1007 renderers expose the model and the invoker methods used below.
        if (!(baseRenderer instanceof class_1007 renderer)) return;

        class_591<class_742> model = renderer.method_4038();
        var access = (PlayerEntityRendererInvoker) renderer;
        // The pose is built on a fork of the event stack, so the transforms below never reach the
        // stack used by later world passes.
        class_4587 matrices = WhipRenderMatrices.fork(event.matrixStack());
        // When field_1842 is set, all output goes to HIDDEN_BUFFERS; the arm is also skipped
        // below, but the item draw still runs, so the draw count and collider capture still
        // happen.
        class_4597 buffers = client.field_1690.field_1842
                ? HIDDEN_BUFFERS : event.consumers();
        float delta = event.tickCounter().method_60637(true);
        // position is the interpolated entity position plus the renderer's offset; subtracting the
        // camera makes it camera-relative, e.g. player x 100.5 with camera x 100.0 gives a 0.5
        // shift.
        class_243 position = player.method_30950(delta).method_1019(renderer.method_23206(player, delta));
        class_243 camera = event.camera().method_19326();
        // This push pairs with the pop in the outer finally; entered records whether the context
        // must be left.
        matrices.method_22903();
        boolean entered = false;
        WhipOwnerArmColliders.Scope armColliders = null;
        try {
            matrices.method_22904(position.field_1352 - camera.field_1352, position.field_1351 - camera.field_1351,
                    position.field_1350 - camera.field_1350);
            var context = EntityRenderContext.current();
            context.enter(player, buffers, model, delta, matrices);
            entered = true;
            rendering = true;
            access.votive$setModelPose(player);
            model.field_3447 = player.method_6055(delta);
            model.field_3449 = player.method_5765();
            model.field_3448 = player.method_6109();
            // Rotations are interpolated with delta between previous and current values; head yaw
            // relative to body, passed below, is their difference, e.g. head 30 and body 10 gives
            // 20.
            float bodyRotation = class_3532.method_17821(delta, player.field_6220, player.field_6283);
            float headRotation = class_3532.method_17821(delta, player.field_6259, player.field_6241);
            float pitch = class_3532.method_16439(delta, player.field_6004, player.method_36455());
            float animationProgress = player.field_6012 + delta;
            float scale = player.method_55693();
            // Scale, setupTransforms, the -1 flip, the renderer's scale and the -1.501 shift run
            // in this fixed order; reordering them would move the arm and item.
            matrices.method_22905(scale, scale, scale);
            access.votive$setupTransforms(player, matrices, animationProgress, bodyRotation, delta, scale);
            matrices.method_22905(-1.0F, -1.0F, 1.0F);
            access.votive$scale(player, matrices, delta);
            matrices.method_22904(0.0, -1.501, 0.0);
            // While method_5765 holds, limb speed and position are zero; otherwise speed is capped
            // at 1.
            float speed = player.method_5765() ? 0.0F : Math.min(1.0F, player.field_42108.method_48570(delta));
            float limbPosition = player.method_5765() ? 0.0F : player.field_42108.method_48572(delta);
            model.method_17086(player, limbPosition, speed, delta);
            model.method_17087(player, limbPosition, speed, animationProgress,
                    headRotation - bodyRotation, pitch);
            // Runs after the model's own setup so it overwrites the main arm and body; isRendering
            // is true at this point, so apply does not skip.
            WhipPlayerPose.apply(model, player, animationProgress, headRotation - bodyRotation, pitch);
            // The body bend is applied only when playeranimator is loaded, bending is enabled and
            // an animation is active, so the colliders captured next see the bent stack.
            if (FabricLoader.getInstance().isModLoaded("playeranimator") && Helper.isBendEnabled()
                    && player instanceof IAnimatedPlayer animated) {
                var animation = animated.playerAnimator_getAnimation();
                if (animation.isActive()) IBendHelper.rotateMatrixStack(matrices, animation.getBend("body"));
            }
            // Colliders are captured from the final arm pose before the item's hand transforms are
            // pushed; the scope is closed in finally.
            armColliders = WhipOwnerArmColliders.capture(
                    player, model, matrices, delta, player.method_6068());
            int light = client.method_1561().method_23839(player, delta);
            class_630 arm = player.method_6068() == class_1306.field_6182 ? model.field_27433 : model.field_3401;
            class_630 sleeve = player.method_6068() == class_1306.field_6182 ? model.field_3484 : model.field_3486;
            // Arm and sleeve are skipped when method_5767 holds or field_1842 is set; the item is
            // drawn in either case.
            if (!player.method_5767() && !client.field_1690.field_1842) {
                var skin = player.method_52814().comp_1626();
                WhipFirstPersonArmClipper.render(arm, matrices, buffers.getBuffer(class_1921.method_23572(skin)),
                        light, class_4608.field_21444, player, player.method_6068());
                WhipFirstPersonArmClipper.render(sleeve, matrices, buffers.getBuffer(class_1921.method_23580(skin)),
                        light, class_4608.field_21444, player, player.method_6068());
            }
            // The inner push and its finally pop keep hand transforms local even if the item draw
            // throws.
            matrices.method_22903();
            try {
                model.method_2803(player.method_6068(), matrices);
                matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0F));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
                boolean left = player.method_6068() == class_1306.field_6182;
                // The x offset is -1/16 for the left hand and +1/16 for the right, mirroring the
                // grip by side.
                matrices.method_46416((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
                item.renderItem(player);
                // The draw counter is sampled before and after, so renderedThisFrame is true only
                // if this call completed at least one managed draw; a draw that skipped the whip
                // leaves the fallback in place.
                long before = PerPlayerHandRenderProvider.completedManagedDraws();
                client.method_1561().method_43336().method_3233(player, item.method_7854(),
                        left ? class_811.field_4323 : class_811.field_4320,
                        left, matrices, buffers, light);
                renderedThisFrame = PerPlayerHandRenderProvider.completedManagedDraws() > before;
                // Clearing failed re-arms the warning for the next failure.
                failed = false;
            } finally {
                matrices.method_22909();
            }
        } catch (RuntimeException e) {
            // Only the first failure in a run is logged; renderedThisFrame is not set on this
            // path, so the frame falls back.
            if (!failed) LoggerFactory.getLogger(WhipFirstPersonRenderer.class)
                    .warn("Whip world-hand render failed; vanilla fallback", e);
            failed = true;
        } finally {
            // Cleanup runs in order: colliders, rendering flag, render owner, end of the attack
            // frame, context leave only if entered, then the outer pop.
            if (armColliders != null) armColliders.close();
            rendering = false;
            item.clearRenderOwner();
            item.attackState(player, class_1268.field_5808).endRenderFrame();
            if (entered) EntityRenderContext.current().leave();
            matrices.method_22909();
        }
    }
}
