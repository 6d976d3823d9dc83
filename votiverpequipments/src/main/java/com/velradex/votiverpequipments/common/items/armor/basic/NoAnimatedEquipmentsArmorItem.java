/*
 * Defines an armor item on top of EquipmentsArmorItem that holds four rendering settings, fixed at
 * construction and read back through getters, and whose per-entity render hook does nothing. The
 * three shorter constructors chain into the full one, supplying defaults for the settings they
 * omit.
 */
package com.velradex.votiverpequipments.common.items.armor.basic;

import com.velradex.equipmentlib.common.items.EquipmentsArmorItem;

import lombok.NonNull;

import net.minecraft.class_1309;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_6880;

import org.jetbrains.annotations.Nullable;

public class NoAnimatedEquipmentsArmorItem extends EquipmentsArmorItem {
    private final boolean skinLayer;

    private final float skinDilation;

    private final boolean bend;

    /**
     * Null when no starting pose is given; each constructor except the full one passes null.
     */
    private final @Nullable String startingPoseName;

    public NoAnimatedEquipmentsArmorItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_6880<class_1741> armorMaterial,
            final @NonNull class_1738.class_8051 type,
            final @NonNull class_1792.class_1793 properties
    ) {
        // Defaults used here: skinLayer false, skinDilation 0.5F, bend true, no starting pose.
        this(identifier, armorMaterial, type, properties, false, 0.5F, true, null);
    }

    public NoAnimatedEquipmentsArmorItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_6880<class_1741> armorMaterial,
            final @NonNull class_1738.class_8051 type,
            final @NonNull class_1792.class_1793 properties,
            final boolean skinLayer,
            final float skinDilation
    ) {
        // Keeps bend true and the pose null, so only the skin settings can differ from the
        // four-argument defaults.
        this(identifier, armorMaterial, type, properties, skinLayer, skinDilation, true, null);
    }

    public NoAnimatedEquipmentsArmorItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_6880<class_1741> armorMaterial,
            final @NonNull class_1738.class_8051 type,
            final @NonNull class_1792.class_1793 properties,
            final boolean skinLayer,
            final float skinDilation,
            final boolean bend
    ) {
        // Only the starting pose is left at its default, null.
        this(identifier, armorMaterial, type, properties, skinLayer, skinDilation, bend, null);
    }

    public NoAnimatedEquipmentsArmorItem(
            final @NonNull class_2960 identifier,
            final @NonNull class_6880<class_1741> armorMaterial,
            final @NonNull class_1738.class_8051 type,
            final @NonNull class_1792.class_1793 properties,
            final boolean skinLayer,
            final float skinDilation,
            final boolean bend,
            final @Nullable String startingPoseName
    ) {
        // The identifier, material, type and properties go to the superclass, while the four extra
        // values are stored unchecked, so any float, including negative or NaN, is kept as given.
        super(identifier, armorMaterial, type, properties);
        this.skinLayer = skinLayer;
        this.skinDilation = skinDilation;
        this.bend = bend;
        this.startingPoseName = startingPoseName;
    }

    public boolean isSkinLayer() {
        return this.skinLayer;
    }

    public float getSkinDilation() {
        return this.skinDilation;
    }

    public boolean isBendEnabled() {
        return this.bend;
    }

    public @Nullable String getStartingPoseName() {
        return this.startingPoseName;
    }

    /**
     * The body does not call super, so whatever the inherited renderArmorItem does is skipped for
     * this item.
     */
    @Override
    public <T extends class_1309> void renderArmorItem(final @NonNull T livingEntity) {
        // Non-animated items render nothing extra here.
    }
}
