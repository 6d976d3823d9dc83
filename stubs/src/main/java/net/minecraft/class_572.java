// Stand-in for Minecraft's BipedEntityModel (not the game's code): head, hat, body, two arms and
// two legs; armor models are the same shape grown by a dilation.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_572<T extends class_1309> extends class_583<T> implements class_3881 {
    public final class_630 field_3398; // head
    public final class_630 field_3394; // hat
    public final class_630 field_3391; // body
    public final class_630 field_3401; // right arm
    public final class_630 field_27433; // left arm
    public final class_630 field_3392; // right leg
    public final class_630 field_3397; // left leg

    /** Takes the parts "head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg" of a root part. */
    public class_572(class_630 root) {
        this.field_3398 = root.child("head");
        this.field_3394 = root.child("hat");
        this.field_3391 = root.child("body");
        this.field_3401 = root.child("right_arm");
        this.field_27433 = root.child("left_arm");
        this.field_3392 = root.child("right_leg");
        this.field_3397 = root.child("left_leg");
    }

    /** Stand-in: the humanoid shape grown by {@code dilation} (armor uses 0.5 inner, 1.0 outer). */
    public class_572(float dilation) {
        this(new class_630(List.of(), bipedParts(dilation)));
    }

    /** Stand-in: the humanoid shape. */
    public class_572() {
        this(0f);
    }

    /** Stand-in: the named humanoid parts, in 1/16 block units. */
    protected static Map<String, class_630> bipedParts(float dilation) {
        Map<String, class_630> parts = new LinkedHashMap<>();
        parts.put("head", box(-4, -8, -4, 8, 8, 8, dilation).setPivot(0, 0, 0));
        parts.put("hat", box(-4, -8, -4, 8, 8, 8, dilation + 0.5f).setPivot(0, 0, 0));
        parts.put("body", box(-4, 0, -2, 8, 12, 4, dilation).setPivot(0, 0, 0));
        parts.put("right_arm", box(-3, -2, -2, 4, 12, 4, dilation).setPivot(-5, 2, 0));
        parts.put("left_arm", box(-1, -2, -2, 4, 12, 4, dilation).setPivot(5, 2, 0));
        parts.put("right_leg", box(-2, 0, -2, 4, 12, 4, dilation).setPivot(-2, 12, 0));
        parts.put("left_leg", box(-2, 0, -2, 4, 12, 4, dilation).setPivot(2, 12, 0));
        return parts;
    }

    protected static class_630 box(float x, float y, float z, float sizeX, float sizeY, float sizeZ, float dilation) {
        return new class_630(List.of(new class_630.class_628(x, y, z, sizeX, sizeY, sizeZ, dilation)), Map.of());
    }

    @Override
    protected List<class_630> parts() {
        return List.of(field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397);
    }

    /**
     * Poses the head from the look angles (degrees), swings arms and legs with the walk, and, while
     * a hand swing is under way (field_3447), raises the swinging arm and twists the body. Every
     * part starts from its rest pose.
     */
    @Override
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        for (class_630 part : List.of(field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397))
            part.resetTransform();
        float toRadians = (float) Math.PI / 180f;
        field_3398.field_3675 = headYaw * toRadians;
        field_3398.field_3654 = headPitch * toRadians;
        field_3394.method_17138(field_3398);
        float swing = (float) Math.sin(limbAngle) * limbDistance;
        field_3401.field_3654 = swing;
        field_27433.field_3654 = -swing;
        field_3392.field_3654 = -swing;
        field_3397.field_3654 = swing;
        if (field_3447 > 0f) {
            class_630 arm = entity.swingingArm() == class_1306.field_6182 ? field_27433 : field_3401;
            arm.field_3654 -= (float) Math.sin(field_3447 * Math.PI) * 1.2f;
            field_3391.field_3675 = (float) Math.sin(Math.sqrt(field_3447) * Math.PI * 2.0) * 0.2f;
        }
    }

    /** copyBipedStateTo: gives another biped model this model's pose. */
    public void method_2818(class_572<T> target) {
        target.field_3398.method_17138(field_3398);
        target.field_3394.method_17138(field_3394);
        target.field_3391.method_17138(field_3391);
        target.field_3401.method_17138(field_3401);
        target.field_27433.method_17138(field_27433);
        target.field_3392.method_17138(field_3392);
        target.field_3397.method_17138(field_3397);
    }

    /** Stand-in: shows or hides every part. */
    public void setAllVisible(boolean visible) {
        for (class_630 part : parts())
            part.field_3665 = visible;
    }

    @Override
    public void method_2803(class_1306 arm, class_4587 matrices) {
        (arm == class_1306.field_6182 ? field_27433 : field_3401).method_22703(matrices);
    }
}
