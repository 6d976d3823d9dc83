/*
 * Wraps raw bytes as a custom network payload on a single channel. On decode its codec copies
 * every remaining readable byte into the array. On encode it writes the array back unchanged, so
 * this layer adds no length prefix.
 */
package com.velradex.votiverpequipments.client;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Binary custom-payload carrier for the {@code votiverpequipments:chat} channel.
 */
public record EquipmentsPayload(byte[] data) implements class_8710 {
    public static final class_2960 CHANNEL = class_2960.method_60655("votiverpequipments", "chat");
    public static final class_8710.class_9154<EquipmentsPayload> ID = new class_8710.class_9154<>(CHANNEL);

    public static final class_9139<class_9129, EquipmentsPayload> CODEC = new class_9139<>() {
        @Override
        public EquipmentsPayload decode(class_9129 buf) {
            // Sized to everything still readable, so the payload takes the rest of the buffer.
            final byte[] data = new byte[buf.readableBytes()];
            buf.method_52979(data);
            return new EquipmentsPayload(data);
        }

        @Override
        public void encode(class_9129 buf, EquipmentsPayload value) {
            buf.method_52983(value.data);
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
