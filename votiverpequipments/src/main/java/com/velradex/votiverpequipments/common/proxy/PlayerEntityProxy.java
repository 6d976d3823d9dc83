package com.velradex.votiverpequipments.common.proxy;

import com.velradex.votiverpequipments.common.items.item.basic.animated.AbstractAnimatedEquipmentsHandItem;

import org.jetbrains.annotations.Nullable;

/**
 * Read access to the animated hand items a player holds, as recorded on each player tick by
 * PlayerEntityMixin. Cast a player to it to read them.
 */
public interface PlayerEntityProxy {
    /**
     * @return the animated hand item in the main hand at the last tick, or null when it holds none
     */
    @Nullable
    AbstractAnimatedEquipmentsHandItem getMainHandItem();

    /**
     * @return the animated hand item in the off hand at the last tick, or null when it holds none
     */
    @Nullable
    AbstractAnimatedEquipmentsHandItem getOffHandItem();
}
