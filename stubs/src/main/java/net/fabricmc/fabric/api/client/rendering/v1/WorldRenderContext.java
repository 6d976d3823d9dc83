// Stand-in for Fabric API's WorldRenderContext (not Fabric's code): what the world render events
// hand their listeners about the frame being drawn.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.impl.client.rendering.WorldRenderContextImpl;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_9779;

public interface WorldRenderContext {
    class_4184 camera();

    class_4597 consumers();

    class_4587 matrixStack();

    class_9779 tickCounter();

    /** Stand-in: the context of one frame. */
    static WorldRenderContext of(class_4184 camera, class_4597 consumers, class_4587 matrixStack, class_9779 tickCounter) {
        return new WorldRenderContextImpl(camera, consumers, matrixStack, tickCounter);
    }
}
