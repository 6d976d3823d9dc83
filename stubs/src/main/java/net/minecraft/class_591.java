// Stand-in for Minecraft's PlayerEntityModel (not the game's code): the biped plus jacket and
// sleeves, which follow body and arms.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_591<T extends class_1309> extends class_572<T> {
    public final class_630 field_3483; // jacket
    public final class_630 field_3484; // left sleeve
    public final class_630 field_3486; // right sleeve

    public class_591(class_630 root) {
        super(root);
        this.field_3483 = root.child("jacket");
        this.field_3484 = root.child("left_sleeve");
        this.field_3486 = root.child("right_sleeve");
    }

    /** Stand-in: the player shape. */
    public class_591() {
        this(new class_630(List.of(), playerParts()));
    }

    private static Map<String, class_630> playerParts() {
        Map<String, class_630> parts = bipedParts(0f);
        parts.put("jacket", box(-4, 0, -2, 8, 12, 4, 0.25f).setPivot(0, 0, 0));
        parts.put("left_sleeve", box(-1, -2, -2, 4, 12, 4, 0.25f).setPivot(5, 2, 0));
        parts.put("right_sleeve", box(-3, -2, -2, 4, 12, 4, 0.25f).setPivot(-5, 2, 0));
        return parts;
    }

    @Override
    protected List<class_630> parts() {
        return List.of(field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397,
                field_3483, field_3484, field_3486);
    }

    @Override
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        super.method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
        // This stub has no pants parts, unlike Minecraft's player model, whose left and right
        // pants also take the pose of the legs, so only the jacket and sleeves follow here.
        field_3483.method_17138(field_3391);
        field_3484.method_17138(field_27433);
        field_3486.method_17138(field_3401);
    }
}
