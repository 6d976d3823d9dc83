// Stand-in for GeckoLib's GeoArmorRenderer (not GeckoLib's code): a biped armor model whose draw is
// the Gecko model of the armor item prepared for the entity. The draw animates the instance of the
// wearer (its entity id), walks the bone tree with the given tint into the frame's provider in the
// render type of its own texture, then runs its layers.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_572;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoArmorRenderer<T extends class_1792 & GeoItem> extends class_572<class_1309> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected T animatable;
    protected @Nullable class_1297 currentEntity;
    protected @Nullable class_1799 currentStack;
    protected @Nullable class_1304 currentSlot;
    protected @Nullable class_572<?> baseModel;

    public GeoArmorRenderer(GeoModel<T> model) {
        super();
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return this.model;
    }

    @Override
    public T getAnimatable() {
        return this.animatable;
    }

    public @Nullable class_1297 getCurrentEntity() {
        return this.currentEntity;
    }

    public @Nullable class_1799 getCurrentStack() {
        return this.currentStack;
    }

    public @Nullable class_1304 getCurrentSlot() {
        return this.currentSlot;
    }

    public @Nullable class_572<?> getBaseModel() {
        return this.baseModel;
    }

    /** One animation instance per wearer (its entity id); without a wearer, one shared instance. */
    @Override
    public long getInstanceId(T animatable) {
        return this.currentEntity != null ? this.currentEntity.method_5628() : GeoItemRenderer.SHARED_INSTANCE_ID;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return this.renderLayers;
    }

    public GeoArmorRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        this.renderLayers.add(renderLayer);
        return this;
    }

    /** Keeps what the next draws are for: the wearer, the armor stack (its item is the animatable), the slot and the vanilla model. */
    @SuppressWarnings("unchecked")
    public void prepForRender(@Nullable class_1297 entity, class_1799 stack, @Nullable class_1304 slot,
                              @Nullable class_572<?> baseModel) {
        this.currentEntity = entity;
        this.currentStack = stack;
        this.currentSlot = slot;
        this.baseModel = baseModel;
        this.animatable = (T) stack.method_7909();
    }

    /**
     * Draws the prepared armor item's Gecko model (nothing before prepForRender) with the ARGB tint.
     * The given buffer is the vanilla armor layer's; the model goes into the frame's provider in its
     * own texture's layer instead. The model is turned into entity-model space (y down, 24 pixels up).
     */
    @Override
    public void method_60879(class_4587 poseStack, class_4588 buffer, int packedLight, int packedOverlay, int argb) {
        if (this.animatable == null)
            return;
        class_4597 provider = class_310.method_1551().method_22940().method_23000();
        poseStack.method_22903();
        try {
            poseStack.method_46416(0f, 1.5f, 0f);
            poseStack.method_22905(-1f, -1f, 1f);
            defaultRender(poseStack, this.animatable, provider, null, null, 0, packedLight, packedOverlay, argb);
        } finally {
            poseStack.method_22909();
        }
    }
}
