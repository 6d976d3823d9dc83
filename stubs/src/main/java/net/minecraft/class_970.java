// Stand-in for Minecraft's ArmorFeatureRenderer (not the game's code): for each armor slot the
// entity wears an armor item in, poses the inner or outer armor model like the entity's model and
// draws it into the armor layer of the item's material, tinted.
package net.minecraft;

public class class_970<T extends class_1309, M extends class_572<T>, A extends class_572<T>> extends class_3887<T, M> {
    private final A innerModel;
    private final A outerModel;

    public class_970(class_3883<T, M> context, A innerModel, A outerModel) {
        super(context);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void renderFeature(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        render(matrices, vertexConsumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
    }

    public void render(class_4587 matrices, class_4597 vertexConsumers, int light, T entity,
            float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        renderArmor(matrices, vertexConsumers, entity, class_1304.field_6174, light, getModel(class_1304.field_6174));
        renderArmor(matrices, vertexConsumers, entity, class_1304.field_6172, light, getModel(class_1304.field_6172));
        renderArmor(matrices, vertexConsumers, entity, class_1304.field_6166, light, getModel(class_1304.field_6166));
        renderArmor(matrices, vertexConsumers, entity, class_1304.field_6169, light, getModel(class_1304.field_6169));
    }

    private void renderArmor(class_4587 matrices, class_4597 vertexConsumers, T entity, class_1304 slot, int light, A model) {
        class_1799 stack = entity.method_6118(slot);
        if (!(stack.method_7909() instanceof class_1738 armor) || armor.method_7685() != slot)
            return;
        method_17165().method_2818(model);
        setVisible(model, slot);
        boolean inner = usesInnerModel(slot);
        boolean glint = stack.method_7958();
        if (armor instanceof class_4057 dyeable) {
            int color = dyeable.method_7800(stack);
            renderArmorParts(matrices, vertexConsumers, light, armor, glint, model, inner,
                    ((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f, null);
            renderArmorParts(matrices, vertexConsumers, light, armor, glint, model, inner, 1f, 1f, 1f, "overlay");
        } else {
            renderArmorParts(matrices, vertexConsumers, light, armor, glint, model, inner, 1f, 1f, 1f, null);
        }
    }

    private A getModel(class_1304 slot) {
        return usesInnerModel(slot) ? innerModel : outerModel;
    }

    /** The leggings use the inner (second layer) model. */
    private boolean usesInnerModel(class_1304 slot) {
        return slot == class_1304.field_6172;
    }

    /** Shows only the parts the slot covers. */
    protected void setVisible(A model, class_1304 slot) {
        model.setAllVisible(false);
        switch (slot) {
            case field_6169 -> {
                model.field_3398.field_3665 = true;
                model.field_3394.field_3665 = true;
            }
            case field_6174 -> {
                model.field_3391.field_3665 = true;
                model.field_3401.field_3665 = true;
                model.field_27433.field_3665 = true;
            }
            case field_6172 -> {
                model.field_3391.field_3665 = true;
                model.field_3392.field_3665 = true;
                model.field_3397.field_3665 = true;
            }
            case field_6166 -> {
                model.field_3392.field_3665 = true;
                model.field_3397.field_3665 = true;
            }
            default -> {
            }
        }
    }

    /**
     * Draws the model into the armor layer of the item's material (layer 2 for the inner model;
     * {@code overlay} names a texture suffix such as "overlay"), tinted r, g, b; with glint it is
     * drawn once more into the glint layer.
     */
    private void renderArmorParts(class_4587 matrices, class_4597 vertexConsumers, int light, class_1738 item,
            boolean glint, A model, boolean inner, float red, float green, float blue, String overlay) {
        class_2960 texture = item.material().comp_349().layerTexture(inner, overlay);
        int argb = 0xFF000000 | channel(red) << 16 | channel(green) << 8 | channel(blue);
        model.method_60879(matrices, vertexConsumers.getBuffer(class_1921.method_25448(texture)), light, class_4608.field_21444, argb);
        if (glint)
            model.method_60879(matrices, vertexConsumers.getBuffer(class_1921.armorGlint()), light, class_4608.field_21444, 0xFFFFFFFF);
    }

    private static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}
