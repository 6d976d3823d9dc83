/*
 * Defines four payload records, each wrapping an opaque byte array under its own votivewhip
 * identifier and sharing one codec built by raw. Decoding rejects more than 128 readable bytes,
 * then copies every remaining byte into a new array, so the 128-byte limit in WhipProtocol.decode
 * is met before parsing; encoding writes the array back as is. The records add no framing, so all
 * message structure lives in the bytes.
 */
package com.velradex.votiverpequipments.client.whip;

import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Payloads carrying raw whip message bytes, capped at 128 bytes when decoded. */
public final class WhipPayloads {
    private WhipPayloads() {}

    /**
     * make builds a record from the decoded bytes and bytes reads the array back out for encoding.
     */
    private static <T> class_9139<class_9129, T> raw(
            Function<byte[], T> make,
            Function<T, byte[]> bytes) {
        return new class_9139<>() {
            public T decode(class_9129 buf) {
                // The check comes before allocation, so a large buffer never leads to a large
                // array; an empty buffer yields an empty array.
                if (buf.readableBytes() > 128) throw new IllegalArgumentException("Oversized whip payload");
                byte[] data = new byte[buf.readableBytes()];
                buf.method_52979(data);
                return make.apply(data);
            }
            public void encode(class_9129 buf, T value) { buf.method_52983(bytes.apply(value)); }
        };
    }

    /**
     * Record equality on a byte[] component compares array references, not contents.
     */
    public record Hello(byte[] data) implements class_8710 {
        public static final class_9154<Hello> ID = new class_9154<>(class_2960.method_60655("votivewhip", "hello"));
        public static final class_9139<class_9129, Hello> CODEC = raw(Hello::new, Hello::data);
        @Override public class_9154<? extends class_8710> method_56479() { return ID; }
    }
    public record Request(byte[] data) implements class_8710 {
        public static final class_9154<Request> ID = new class_9154<>(class_2960.method_60655("votivewhip", "request"));
        public static final class_9139<class_9129, Request> CODEC = raw(Request::new, Request::data);
        @Override public class_9154<? extends class_8710> method_56479() { return ID; }
    }
    public record State(byte[] data) implements class_8710 {
        public static final class_9154<State> ID = new class_9154<>(class_2960.method_60655("votivewhip", "state"));
        public static final class_9139<class_9129, State> CODEC = raw(State::new, State::data);
        @Override public class_9154<? extends class_8710> method_56479() { return ID; }
    }
    public record Contact(byte[] data) implements class_8710 {
        public static final class_9154<Contact> ID = new class_9154<>(class_2960.method_60655("votivewhip", "contact"));
        public static final class_9139<class_9129, Contact> CODEC = raw(Contact::new, Contact::data);
        @Override public class_9154<? extends class_8710> method_56479() { return ID; }
    }
}
