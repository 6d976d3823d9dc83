/*
 * Base for armor items that carry named animations: it holds an optional default animation name
 * and a list of animation names, and gives subclasses a render hook and an abstract name to build
 * animation names from. The default reaches the list in one of two ways: the five-argument
 * constructor adds it, or, when it is set later through the setter, the first getAnimations call
 * adds it while the list is still empty.
 */
package com.velradex.votiverpequipments.common.items.armor.basic.animated;

import com.velradex.equipmentlib.common.items.EquipmentsArmorItem;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import net.minecraft.class_1738;
import net.minecraft.class_1309;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

import org.apache.commons.compress.utils.Lists;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractAnimatedEquipmentsArmorItem extends EquipmentsArmorItem {
    /**
     * The animation that the item will use by default.
     */
    @Nullable
    @Getter @Setter
    private String defaultAnimation;

    /**
     * The list of all the animations this item has.
     */
    @NotNull
    private final List<String> animations = Lists.newArrayList();

    public AbstractAnimatedEquipmentsArmorItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_6880<class_1741> armorMaterial,
            final @NonNull class_1738.class_8051 slot,
            final @NonNull class_1792.class_1793 properties
    ) {
        // Passes a null default, so the list starts empty and stays so until a default is set and
        // getAnimations runs.
        this(identifier, armorMaterial, slot, properties, null);
    }

    public AbstractAnimatedEquipmentsArmorItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_6880<class_1741> armorMaterial,
            final @NonNull class_1738.class_8051 slot,
            final @NonNull class_1792.class_1793 properties,
            final @Nullable String defaultAnimation
    ) {
        super(identifier, armorMaterial, slot, properties);
        this.defaultAnimation = defaultAnimation;

        // A null default adds nothing, so the list never holds a null entry from here.
        if (defaultAnimation != null)
            animations.add(defaultAnimation);
    }

    /**
     * Hook that receives a living entity; it does nothing here, and overrides such as the dynamic
     * item call it before doing their own work.
     */
    public <T extends class_1309> void renderArmorItem(final @NonNull T livingEntity) {
        /// Do nothing
    }

    /**
     * @return The current list of animations that this item has.
     */
    public @NotNull List<String> getAnimations() {
        // The default is added only while the list is empty, so a default set through the setter
        // after construction still appears, at most once.
        if (animations.isEmpty() && defaultAnimation != null)
            animations.add(defaultAnimation);

        return animations;
    }

    /**
     * Gets the basic identifier name for this item.
     */
    public abstract @NotNull String getItemAnimationName();
}
