/*
 * Overwrites the main arm, opposite arm yaw, body yaw and arm pivot positions of a player model
 * with the held item's sampled arm pose, blended by ropeWeight. For items WhipResources manages,
 * it first blends the arm toward a raised grip by the delivery deployment and adds clamped head
 * tracking, then routes the offset from rest through a PoseReturn kept per HandAttackState in
 * RELAXATIONS, so the arm eases back after an attack. Sleeves and jacket copy their base parts at
 * the end. For the local player in first person it acts only while WhipFirstPersonRenderer's
 * rendering flag is set.
 */
package com.velradex.votiverpequipments.client.whip;

import com.velradex.votiverpequipments.client.physics.WhipFoldPose;
import com.velradex.votiverpequipments.client.physics.WhipHeldPose;
import com.velradex.votiverpequipments.common.items.item.dynamic.DynamicEquipmentsHandItem;
import com.velradex.votiverpequipments.common.items.item.dynamic.HandAttackState;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_591;

/**
 * Applies the held item's authored arm pose, and the raised whip grip, to the player model's
 * main arm and body.
 */
public final class WhipPlayerPose {

    private WhipPlayerPose() {
    }

    public static void apply(
            final class_591<?> model,
            final class_1309 entity,
            final float animationProgress,
            final float headYawRelativeToBody,
            final float headPitch
    ) {
        // Only players are posed; other entities keep the model as it was set.
        if (!(entity instanceof class_1657)) {
            return;
        }

        var minecraft = class_310.method_1551();
        // Skips the local player while method_31034 holds unless WhipFirstPersonRenderer is
        // mid-pass, so only that pass poses the first-person model.
        var otherFirstPersonPass = entity == minecraft.field_1724
                && minecraft.field_1690.method_31044().method_31034()
                && !WhipFirstPersonRenderer.isRendering();
        if (otherFirstPersonPass) {
            return;
        }

        var item = DynamicEquipmentsHandItem.findInHand(entity, class_1268.field_5808);
        if (item == null || !item.hasAuthoredArmPose()) {
            return;
        }

        var mainArm = entity.method_6068();
        var pose = item.sampleArmPose(entity, class_1268.field_5808, animationProgress);
        // With rope physics the pose is blended by armBlendWeight; otherwise it is applied fully
        // with weight 1.
        var ropeWeight = item.getConfig().isRopePhysics()
                ? (float) item.armBlendWeight(entity, class_1268.field_5808) : 1.0F;
        var degreesToRadians = 0.017453292F;
        var whipRendered = WhipResources.isManaged(item);
        var delivery = whipRendered ? item.attackState(
                entity, class_1268.field_5808) : null;
        var renderNow = System.nanoTime();
        // delivery and deliverySample are non-null whenever whipRendered is true, and the && keeps
        // them from being read otherwise.
        var attackRenderActive = whipRendered && delivery.isRenderActive(
                renderNow, item.getConfig().getAttackAnimationSeconds());
        var deliverySample = whipRendered ? WhipHeldPose.sample(delivery, renderNow) : null;
        // The shoulder counts as raised while the attack animation is in its render window or the
        // held sample is visible.
        var shoulderRaiseActive = attackRenderActive
                || whipRendered && deliverySample.visible();
        // Head yaw relative to body goes through method_15393, is clamped to ±85 degrees and
        // converted to radians; e.g. 100 clamps to 85, about 1.48 rad.
        var trackingYaw = whipRendered
                ? class_3532.method_15363(class_3532.method_15393(headYawRelativeToBody), -85.0F, 85.0F)
                * degreesToRadians
                : 0.0F;

        // sideSign mirrors yaw and roll for a left main arm.
        var sideSign = mainArm == class_1306.field_6182 ? -1.0F : 1.0F;
        var activeArm = mainArm == class_1306.field_6182 ? model.field_27433 : model.field_3401;
        var oppositeArm = mainArm == class_1306.field_6182 ? model.field_3401 : model.field_27433;
        // Rest values are saved before any change so the whip path can express its result as an
        // offset from them.
        var restPitch = activeArm.field_3654;
        var restYaw = activeArm.field_3675;
        var restRoll = activeArm.field_3674;
        var restBodyYaw = model.field_3391.field_3675;
        var restOppositeYaw = oppositeArm.field_3675;
        var restRightX = model.field_3401.field_3657;
        var restRightZ = model.field_3401.field_3655;
        var restLeftX = model.field_27433.field_3657;
        var restLeftZ = model.field_27433.field_3655;
        if (whipRendered) {
            var armPitch = activeArm.field_3654;
            var armYaw = activeArm.field_3675;
            var armRoll = activeArm.field_3674;
            // Each grip channel lerps from the current angle toward a target by deployment, where
            // 0 keeps the model's angle and 1 reaches the target; the pitch target is -80 degrees
            // plus half the head pitch clamped to ±30, e.g. head pitch 20 gives -70 before the
            // small arm term.
            var gripDeployment = (float) deliverySample.deployment();
            var handPitch = (-80.0F + class_3532.method_15363(headPitch, -30.0F, 30.0F) * 0.5F) * degreesToRadians
                    + class_3532.method_15363(armPitch, -0.35F, 0.35F) * 0.12F;
            activeArm.field_3654 = armPitch + gripDeployment * (handPitch - armPitch);
            var handYaw = -10.0F * degreesToRadians * sideSign
                    + class_3532.method_15363(armYaw, -0.35F, 0.35F) * 0.08F;
            activeArm.field_3675 = armYaw + gripDeployment * (handYaw - armYaw);
            var handRoll = 3.0F * degreesToRadians * sideSign
                    + class_3532.method_15363(armRoll, -0.2F, 0.2F) * 0.12F;
            activeArm.field_3674 = armRoll + gripDeployment * (handRoll - armRoll);
            // Head tracking follows whichever of the grip or rope blend is stronger.
            trackingYaw *= Math.max(gripDeployment, ropeWeight);
        }
        // With no rope weight and no whip there is nothing to blend, so only the sleeves are
        // synced to the arms.
        var sleevesOnly = ropeWeight <= 0.0F && !whipRendered;
        if (sleevesOnly) {
            model.field_3484.method_17138(model.field_27433);
            model.field_3486.method_17138(model.field_3401);
            return;
        }

        var previousBodyYaw = model.field_3391.field_3675;
        // For whips the body yaw starts from 0 instead of the model's yaw, so at ropeWeight 1 the
        // body ends at the authored yaw plus tracking whatever the model set.
        var bodyYaw = (whipRendered ? 0.0F : previousBodyYaw)
                + ropeWeight * ((float) pose.bodyYaw() * degreesToRadians * sideSign
                        - (whipRendered ? 0.0F : previousBodyYaw)) + trackingYaw;
        model.field_3391.field_3675 = bodyYaw;
        // Arm pivots sit 5 units from the body centre and turn with it: at yaw 0 the right arm is
        // at x -5, z 0 and the left at x 5.
        model.field_3401.field_3657 = -5.0F * (float) Math.cos(bodyYaw);
        model.field_3401.field_3655 = 5.0F * (float) Math.sin(bodyYaw);
        model.field_27433.field_3657 = 5.0F * (float) Math.cos(bodyYaw);
        model.field_27433.field_3655 = -5.0F * (float) Math.sin(bodyYaw);

        // Arm angles lerp toward the authored pose by ropeWeight; tracking yaw is added on top
        // after the yaw lerp.
        activeArm.field_3654 += ropeWeight * ((float) pose.pitch() * degreesToRadians - activeArm.field_3654);
        activeArm.field_3675 += ropeWeight * ((float) pose.yaw() * degreesToRadians * sideSign - activeArm.field_3675);
        activeArm.field_3675 += trackingYaw;
        activeArm.field_3674 += ropeWeight * ((float) pose.roll() * degreesToRadians * sideSign - activeArm.field_3674);
        // The opposite arm turns only by the body's change, keeping its own swing.
        oppositeArm.field_3675 += bodyYaw - previousBodyYaw;

        if (whipRendered) {
            // offset holds the change from rest in pitch, yaw, roll and body yaw; blend edits it
            // in place.
            var offset = new float[]{
                    activeArm.field_3654 - restPitch,
                    activeArm.field_3675 - restYaw,
                    activeArm.field_3674 - restRoll,
                    model.field_3391.field_3675 - restBodyYaw
            };
            // Each attack state keeps its own PoseReturn, fed whether the shoulder is raised and
            // the current time.
            WhipPlayerPose.RELAXATIONS.computeIfAbsent(delivery, ignored -> new WhipFoldPose.PoseReturn())
                    .blend(shoulderRaiseActive, renderNow, offset);
            activeArm.field_3654 = restPitch + offset[0];
            activeArm.field_3675 = restYaw + offset[1];
            activeArm.field_3674 = restRoll + offset[2];
            model.field_3391.field_3675 = restBodyYaw + offset[3];
            // The opposite arm gets the same body offset so it stays attached as the torso turns.
            oppositeArm.field_3675 = restOppositeYaw + offset[3];
            var body = model.field_3391.field_3675;
            // Pivots follow the body while raised or while any body offset above 1e-6 radians
            // remains; otherwise the saved rest pivots return, so an idle model keeps its own
            // pivots.
            var shoulderLifted = shoulderRaiseActive || Math.abs(offset[3]) > 1.0E-6;
            if (shoulderLifted) {
                model.field_3401.field_3657 = -5.0F * (float) Math.cos(body);
                model.field_3401.field_3655 = 5.0F * (float) Math.sin(body);
                model.field_27433.field_3657 = 5.0F * (float) Math.cos(body);
                model.field_27433.field_3655 = -5.0F * (float) Math.sin(body);
            } else {
                model.field_3401.field_3657 = restRightX;
                model.field_3401.field_3655 = restRightZ;
                model.field_27433.field_3657 = restLeftX;
                model.field_27433.field_3655 = restLeftZ;
            }
        }

        // Sleeves and jacket copy their base parts last, after every change above.
        model.field_3486.method_17138(model.field_3401);
        model.field_3484.method_17138(model.field_27433);
        model.field_3483.method_17138(model.field_3391);
    }

    // Per attack state return blend; weak keys let finished states drop out.
    private static final Map<HandAttackState, WhipFoldPose.PoseReturn> RELAXATIONS =
            new WeakHashMap<>();
}
