/*
 * Gives callers class_3887's context model through a Mixin @Invoker; the armor mixin casts itself
 * to this to draw display items.
 */
package com.velradex.equipmentlib.client.mixins.armor.accessors;

import net.minecraft.class_1297;
import net.minecraft.class_3887;
import net.minecraft.class_583;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_3887.class)
public interface FeatureRendererAccessor<T extends class_1297, M extends class_583<T>> {
    @Invoker("getContextModel")
    public M invokeGetContextModel();
}
