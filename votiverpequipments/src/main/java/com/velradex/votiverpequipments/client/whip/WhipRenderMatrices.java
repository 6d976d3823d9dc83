package com.velradex.votiverpequipments.client.whip;

import net.minecraft.class_4587;

/**
 * Copies the top pose and normal matrices of a stack into a fresh stack, so drawing with the copy
 * never mutates the source stack.
 */
public final class WhipRenderMatrices {
    private WhipRenderMatrices() {}

    /**
     * Only the top entry is copied, and the fork holds a single entry, so callers may pop only
     * what they push.
     */
    public static class_4587 fork(
            final class_4587 source) {
        var rendered = new class_4587();
        rendered.method_23760().method_23761().set(source.method_23760().method_23761());
        rendered.method_23760().method_23762().set(source.method_23760().method_23762());
        return rendered;
    }
}
