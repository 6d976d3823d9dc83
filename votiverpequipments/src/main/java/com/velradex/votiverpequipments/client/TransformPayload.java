/*
 * Wraps an opaque byte array as a custom payload on the votiverpequipments:transform channel. Its
 * codec turns the rest of the buffer into the array and writes the array back.
 */
package com.velradex.votiverpequipments.client;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Payload с сырыми байтами transform'ов на канале {@code votiverpequipments:transform}.
 */
public record TransformPayload(byte[] data) implements class_8710 {
    public static final class_2960 CHANNEL = class_2960.method_60655("votiverpequipments", "transform");
    public static final class_8710.class_9154<TransformPayload> ID = new class_8710.class_9154<>(CHANNEL);

    public static final class_9139<class_9129, TransformPayload> CODEC =
            new class_9139<>() {
                @Override
                public TransformPayload decode(class_9129 buf) {
                    // Sized from readableBytes, so the payload is everything left in the buffer
                    // and no length field is read.
                    byte[] data = new byte[buf.readableBytes()];
                    buf.method_52979(data);
                    return new TransformPayload(data);
                }

                @Override
                public void encode(class_9129 buf, TransformPayload value) {
                    buf.method_52983(value.data);
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Every instance reports the same ID, built from CHANNEL.
        return ID;
    }
}
