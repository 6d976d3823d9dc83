// Stand-in for GeckoLib's GeoItemRenderer (not GeckoLib's code): the builtin item renderer of a Gecko
// item. A draw keeps the stack, its item (the animatable) and the perspective, animates the
// instance of getInstanceId, walks the bone tree into the render type of the texture, runs the
// layers and cleans up.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5599;
import net.minecraft.class_756;
import net.minecraft.class_811;
import net.minecraft.class_824;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoItemRenderer<T extends class_1792 & GeoAnimatable> extends class_756 implements GeoRenderer<T> {
    /** The instance id of items drawn without one of their own: one shared animation instance per item. */
    public static final long SHARED_INSTANCE_ID = Long.MAX_VALUE;

    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected T animatable;
    protected class_1799 currentItemStack;
    protected class_811 renderPerspective;

    public GeoItemRenderer(GeoModel<T> model) {
        super(blockEntityRenderDispatcher(), entityModelLoader());
        this.model = model;
    }

    private static class_824 blockEntityRenderDispatcher() {
        class_310 client = class_310.method_1551();
        return client == null ? null : client.method_31975();
    }

    private static class_5599 entityModelLoader() {
        class_310 client = class_310.method_1551();
        return client == null ? null : client.method_31974();
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return this.model;
    }

    @Override
    public T getAnimatable() {
        return this.animatable;
    }

    @Override
    public long getInstanceId(T animatable) {
        return SHARED_INSTANCE_ID;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return this.renderLayers;
    }

    public GeoItemRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        this.renderLayers.add(renderLayer);
        return this;
    }

    /** Draws the stack's Gecko model, centred in the item's unit cube, in full colour. */
    @Override
    @SuppressWarnings("unchecked")
    public void method_3166(class_1799 stack, class_811 transformType, class_4587 poseStack, class_4597 bufferSource,
                            int packedLight, int packedOverlay) {
        this.animatable = (T) stack.method_7909();
        this.currentItemStack = stack;
        this.renderPerspective = transformType;
        poseStack.method_22903();
        try {
            poseStack.method_46416(0.5f, 0.5f, 0.5f);
            defaultRender(poseStack, this.animatable, bufferSource, null, null, 0, packedLight, packedOverlay, 0xFFFFFFFF);
        } finally {
            poseStack.method_22909();
        }
    }

    /** The draw is over: the stack and its animatable are let go. */
    @Override
    public void doPostRenderCleanup() {
        this.animatable = null;
        this.currentItemStack = null;
    }
}
