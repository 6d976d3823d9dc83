package com.velradex.equipmentlib.client.render;

import java.util.ArrayDeque;
import java.util.Deque;

import lombok.NonNull;

import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_591;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * The entity being rendered on this thread, entered and left around its render. Entries nest;
 * every getter reads the innermost one, and answers "nothing" when none is entered.
 */
public final class EntityRenderContext {
    private static final ThreadLocal<EntityRenderContext> CONTEXT = ThreadLocal.withInitial(EntityRenderContext::new);

    private record Frame(class_1297 entity, class_583<?> model, float partialTicks, Matrix4f basePose) {
    }

    private final Deque<Frame> frames = new ArrayDeque<>();

    private EntityRenderContext() {
    }

    /**
     * Never null: the context of the current thread, entered or not.
     */
    @NotNull
    public static EntityRenderContext current() {
        return CONTEXT.get();
    }

    /**
     * Starts an entity's render. The top pose of {@code matrices} becomes the entity's render
     * origin, which partPose measures from. Each enter needs one leave. The buffers are the
     * caller's; the context keeps no draw state.
     */
    public void enter(@NonNull class_1297 entity, @NonNull class_4597 buffers, @NonNull class_583<?> model, float partialTicks, @NonNull class_4587 matrices) {
        this.frames.push(new Frame(entity, model, partialTicks, new Matrix4f(matrices.method_23760().method_23761())));
    }

    public void leave() {
        this.frames.pop();
    }

    @Nullable
    public class_1297 entity() {
        return this.frames.isEmpty() ? null : this.frames.peek().entity();
    }

    /**
     * Rope and cloth simulation runs only inside an entity's world render.
     */
    public boolean allowClothSimulation() {
        return !this.frames.isEmpty();
    }

    @Nullable
    public class_591<?> playerModel() {
        return !this.frames.isEmpty() && this.frames.peek().model() instanceof class_591<?> playerModel ? playerModel : null;
    }

    public float partialTicks() {
        return this.frames.isEmpty() ? 0f : this.frames.peek().partialTicks();
    }

    /**
     * The top pose of {@code pose} relative to the entity's render origin; the pose itself when
     * nothing is entered.
     */
    @NotNull
    public Matrix4f partPose(@NonNull class_4587 pose) {
        Matrix4f current = new Matrix4f(pose.method_23760().method_23761());
        return this.frames.isEmpty() ? current : new Matrix4f(this.frames.peek().basePose()).invert().mul(current);
    }
}
