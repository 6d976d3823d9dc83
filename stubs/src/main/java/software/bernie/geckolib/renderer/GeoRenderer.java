// Stand-in for GeckoLib's GeoRenderer (not GeckoLib's code): the shared draw of a Gecko model. It
// animates the instance, then walks the bone tree (push, bone transform, cubes, per-bone layers,
// children, pop) writing every quad's vertices into the buffer, then runs the render layers.
package software.bernie.geckolib.renderer;

import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Draws an animatable's Gecko model: defaultRender picks the render type and buffer, animates the
 * instance, walks the bone tree from the top-level bones with the pose pushed and popped per bone
 * and per cube, runs the layers, then cleans up. Unlike GeckoLib's GeoRenderer, this stub calls no
 * preRender or postRender hooks and fires no render events around the draw.
 */
public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    /** The animatable of the draw in progress. */
    T getAnimatable();

    /** Which animation instance (manager) of the animatable this draw uses. */
    long getInstanceId(T animatable);

    List<GeoRenderLayer<T>> getRenderLayers();

    default class_2960 getTextureLocation(T animatable) {
        return getGeoModel().getTextureResource(animatable);
    }

    default class_1921 getRenderType(T animatable, class_2960 texture, @Nullable class_4597 bufferSource, float partialTick) {
        return getGeoModel().getRenderType(animatable, texture);
    }

    /**
     * A whole draw: the model of the animatable, animated for its instance, into the buffer of its
     * render type (or the given ones), then the layers, then {@link #doPostRenderCleanup()}.
     */
    default void defaultRender(class_4587 poseStack, T animatable, class_4597 bufferSource, @Nullable class_1921 renderType,
                               @Nullable class_4588 buffer, float partialTick, int packedLight, int packedOverlay, int colour) {
        GeoModel<T> model = getGeoModel();
        BakedGeoModel bakedModel = model.getBakedModel(model.getModelResource(animatable));
        if (renderType == null)
            renderType = getRenderType(animatable, getTextureLocation(animatable), bufferSource, partialTick);
        if (buffer == null)
            buffer = bufferSource.getBuffer(renderType);
        updateAnimatedModel(animatable, getInstanceId(animatable), partialTick);
        poseStack.method_22903();
        try {
            actuallyRender(poseStack, animatable, bakedModel, renderType, bufferSource, buffer, false, partialTick,
                    packedLight, packedOverlay, colour);
            applyRenderLayers(poseStack, animatable, bakedModel, renderType, bufferSource, buffer, partialTick,
                    packedLight, packedOverlay);
        } finally {
            poseStack.method_22909();
        }
        doPostRenderCleanup();
    }

    /** Runs the instance's controllers over the model's bones. */
    default void updateAnimatedModel(T animatable, long instanceId, float partialTick) {
        AnimationState<T> state = new AnimationState<>(animatable, 0, 0, partialTick, false);
        getGeoModel().handleAnimations(animatable, instanceId, state, partialTick);
    }

    default void actuallyRender(class_4587 poseStack, T animatable, BakedGeoModel model, class_1921 renderType,
                                class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick,
                                int packedLight, int packedOverlay, int colour) {
        for (GeoBone bone : model.topLevelBones())
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
    }

    /** Draws the model again in its current pose into the given buffer; layers do not run again. */
    default void reRender(BakedGeoModel model, class_4587 poseStack, class_4597 bufferSource, T animatable,
                          class_1921 renderType, class_4588 buffer, float partialTick, int packedLight,
                          int packedOverlay, int colour) {
        poseStack.method_22903();
        try {
            actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick,
                    packedLight, packedOverlay, colour);
        } finally {
            poseStack.method_22909();
        }
    }

    default void renderRecursively(class_4587 poseStack, T animatable, GeoBone bone, class_1921 renderType,
                                   class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick,
                                   int packedLight, int packedOverlay, int colour) {
        poseStack.method_22903();
        RenderUtil.prepMatrixForBone(poseStack, bone);
        renderCubesOfBone(poseStack, bone, buffer, packedLight, packedOverlay, colour);
        if (!isReRender)
            applyRenderLayersForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick,
                    packedLight, packedOverlay);
        renderChildBones(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, colour);
        poseStack.method_22909();
    }

    default void renderChildBones(class_4587 poseStack, T animatable, GeoBone bone, class_1921 renderType,
                                  class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, int colour) {
        if (bone.isHidingChildren())
            return;
        for (GeoBone child : bone.getChildBones())
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
    }

    /** The bone's cubes (none when hidden), each turned about its own pivot. */
    default void renderCubesOfBone(class_4587 poseStack, GeoBone bone, class_4588 buffer, int packedLight,
                                   int packedOverlay, int colour) {
        if (bone.isHidden())
            return;
        for (GeoCube cube : bone.getCubes()) {
            poseStack.method_22903();
            RenderUtil.prepMatrixForCube(poseStack, cube);
            renderCube(poseStack, cube, buffer, packedLight, packedOverlay, colour);
            poseStack.method_22909();
        }
    }

    /** Each vertex: position through the pose matrix, colour, uv, overlay, light, normal through the normal matrix. */
    default void renderCube(class_4587 poseStack, GeoCube cube, class_4588 buffer, int packedLight, int packedOverlay,
                            int colour) {
        class_4587.class_4665 entry = poseStack.method_23760();
        Matrix4f pose = entry.method_23761();
        Matrix3f normalMatrix = entry.method_23762();
        for (GeoQuad quad : cube.quads()) {
            if (quad == null)
                continue;
            // In this stub the transformed normal goes straight to the vertices, unlike GeckoLib,
            // which first corrects the normals of flat cubes with inverted sizes.
            Vector3f normal = normalMatrix.transform(new Vector3f(quad.normal()));
            if (normal.lengthSquared() > 0)
                normal.normalize();
            for (GeoVertex vertex : quad.vertices()) {
                Vector4f position = pose.transform(new Vector4f(vertex.position(), 1));
                buffer.method_23919(position.x, position.y, position.z, colour, vertex.texU(), vertex.texV(),
                        packedOverlay, packedLight, normal.x, normal.y, normal.z);
            }
        }
    }

    default void applyRenderLayersForBone(class_4587 poseStack, T animatable, GeoBone bone, class_1921 renderType,
                                          class_4597 bufferSource, class_4588 buffer, float partialTick,
                                          int packedLight, int packedOverlay) {
        for (GeoRenderLayer<T> layer : getRenderLayers())
            layer.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick,
                    packedLight, packedOverlay);
    }

    default void applyRenderLayers(class_4587 poseStack, T animatable, BakedGeoModel model, class_1921 renderType,
                                   class_4597 bufferSource, class_4588 buffer, float partialTick, int packedLight,
                                   int packedOverlay) {
        for (GeoRenderLayer<T> layer : getRenderLayers())
            layer.render(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick, packedLight,
                    packedOverlay);
    }

    /** Runs after each whole draw. */
    default void doPostRenderCleanup() {
    }
}
