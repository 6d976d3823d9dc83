// Stand-in for GeckoLib's RenderUtil (not GeckoLib's code): the pose-stack transforms of bones and cubes.
package software.bernie.geckolib.util;

import net.minecraft.class_4587;

import org.joml.Quaternionf;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

public final class RenderUtil {
    private RenderUtil() {
    }

    /**
     * The bone's own transform, in blocks: its position offset (x mirrored), then rotation Z, Y, X and
     * scale about its pivot.
     */
    public static void prepMatrixForBone(class_4587 poseStack, GeoBone bone) {
        poseStack.method_46416(-bone.getPosX() / 16f, bone.getPosY() / 16f, bone.getPosZ() / 16f);
        poseStack.method_46416(bone.getPivotX() / 16f, bone.getPivotY() / 16f, bone.getPivotZ() / 16f);
        if (bone.getRotZ() != 0 || bone.getRotY() != 0 || bone.getRotX() != 0)
            poseStack.method_22907(new Quaternionf().rotationZYX(bone.getRotZ(), bone.getRotY(), bone.getRotX()));
        if (bone.getScaleX() != 1 || bone.getScaleY() != 1 || bone.getScaleZ() != 1)
            poseStack.method_22905(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        poseStack.method_46416(-bone.getPivotX() / 16f, -bone.getPivotY() / 16f, -bone.getPivotZ() / 16f);
    }

    /** The cube's rotation (Z, Y, X) about its pivot. */
    public static void prepMatrixForCube(class_4587 poseStack, GeoCube cube) {
        if (cube.rotation().field_1352 == 0 && cube.rotation().field_1351 == 0 && cube.rotation().field_1350 == 0)
            return;
        float px = (float) (cube.pivot().field_1352 / 16), py = (float) (cube.pivot().field_1351 / 16), pz = (float) (cube.pivot().field_1350 / 16);
        poseStack.method_46416(px, py, pz);
        poseStack.method_22907(new Quaternionf().rotationZYX((float) cube.rotation().field_1350,
                (float) cube.rotation().field_1351, (float) cube.rotation().field_1352));
        poseStack.method_46416(-px, -py, -pz);
    }
}
