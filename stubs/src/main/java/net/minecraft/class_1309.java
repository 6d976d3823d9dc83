// Stand-in for Minecraft's LivingEntity (not the game's code): an item stack per equipment slot
// (hands and armor), a main arm, attribute values, the hand swing, the limb swing from walking, and
// body and head yaw following the look.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    /** Stand-in constant: ticks a hand swing lasts. */
    public static final int HAND_SWING_TICKS = 6;
    /** Stand-in constant: how far (degrees) the body lets the head turn before it follows. */
    public static final float MAX_HEAD_TURN = 50f;

    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private class_1306 mainArm = class_1306.field_6183;

    /** limbAnimator */
    public final class_8080 field_42108 = new class_8080();
    /** bodyYaw and prevBodyYaw (degrees) */
    public float field_6283;
    public float field_6220;
    /** headYaw and prevHeadYaw (degrees) */
    public float field_6241;
    public float field_6259;

    private boolean handSwinging;
    private int handSwingTicks;
    private class_1268 preferredHand = class_1268.field_5808;
    private float handSwingProgress;
    private float lastHandSwingProgress;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack == null ? class_1799.field_8037 : stack);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public class_1306 method_6068() {
        return mainArm;
    }

    /** getAttributeValue: stand-in entities keep every attribute at its fallback. */
    public double method_26825(class_6880<class_1320> attribute) {
        return attribute.comp_349().fallback();
    }

    /** getScale: stand-in entities have no scale attribute. */
    public float method_55693() {
        return 1f;
    }

    /** isBaby: the stand-in game has no young entities. */
    public boolean method_6109() {
        return false;
    }

    /** isSleeping: the stand-in world has no beds. */
    public boolean method_6113() {
        return false;
    }

    /** swingHand: starts a swing of the hand unless one is under way and not yet half done. */
    public void method_6104(class_1268 hand) {
        if (!handSwinging || handSwingTicks >= HAND_SWING_TICKS / 2 || handSwingTicks < 0) {
            handSwingTicks = -1;
            handSwinging = true;
            preferredHand = hand;
        }
    }

    /** getHandSwingProgress: 0..1 through the swing, between the previous tick and now. */
    public float method_6055(float tickDelta) {
        float change = handSwingProgress - lastHandSwingProgress;
        if (change < 0f)
            change += 1f;
        return lastHandSwingProgress + change * tickDelta;
    }

    /** Stand-in accessor: the hand of the current or last swing. */
    public class_1268 swingingHand() {
        return preferredHand;
    }

    /** Stand-in accessor: the arm of the current or last swing. */
    public class_1306 swingingArm() {
        return preferredHand == class_1268.field_5808 ? mainArm : mainArm.opposite();
    }

    /** One tick: the hand swing advances, the limbs follow the walk, body and head follow the look. */
    @Override
    public void tick() {
        super.tick();
        tickHandSwing();
        class_243 moved = method_30950(1f).method_1020(method_30950(0f));
        float walked = (float) Math.sqrt(moved.field_1352 * moved.field_1352 + moved.field_1350 * moved.field_1350);
        field_42108.update(Math.min(walked * 4f, 1f), 0.4f);
        field_6220 = field_6283;
        field_6259 = field_6241;
        field_6241 = getYaw();
        float turn = class_3532.method_15393(field_6241 - field_6283);
        if (turn > MAX_HEAD_TURN)
            field_6283 = field_6241 - MAX_HEAD_TURN;
        else if (turn < -MAX_HEAD_TURN)
            field_6283 = field_6241 + MAX_HEAD_TURN;
    }

    private void tickHandSwing() {
        lastHandSwingProgress = handSwingProgress;
        if (handSwinging) {
            handSwingTicks++;
            if (handSwingTicks >= HAND_SWING_TICKS) {
                handSwingTicks = 0;
                handSwinging = false;
            }
        } else {
            handSwingTicks = 0;
        }
        handSwingProgress = (float) handSwingTicks / HAND_SWING_TICKS;
    }
}
