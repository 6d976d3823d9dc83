/*
 * Parses and builds the whip message bytes that WhipPayloads carries. decode reads a version byte
 * that must be 1 and a type byte from 0 to 4 choosing one of five records, requires every byte to
 * be consumed, then range-checks fields; every rejection is an IOException, including running out
 * of bytes. The request and contact builders write version 1 followed straight by their fields, a
 * layout different from the five decode accepts.
 */
package com.velradex.votiverpequipments.client.whip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/** Compact binary whip messages; decoding rejects oversized, malformed or out-of-range input. */
public final class WhipProtocol {
    private WhipProtocol() {}

    /**
     * Sealed to exactly these five records, so switches over Message can be exhaustive.
     */
    public sealed interface Message permits Hello, Start, Hit, Cancel, Reject {}
    public record Hello(int capabilities, int durationTicks) implements Message {}

    public record Start(UUID attacker, long sequence, long requestId, int variant, long serverTick,
                        int durationTicks, int contactTicks) implements Message {}

    public record Hit(UUID attacker, long sequence, UUID target, int entityId, double x, double y, double z)
            implements Message {}

    public record Cancel(UUID attacker, long sequence, int reason) implements Message {}

    public record Reject(long requestId, int reason, int remainingTicks) implements Message {}

    /**
     * Reads the most significant half first, the same order contact writes.
     */
    private static UUID uuid(DataInputStream in) throws IOException {
        return new UUID(in.readLong(), in.readLong());
    }

    public static Message decode(byte[] data) throws IOException {
        // The 128-byte cap repeats the payload codec's limit, so direct callers get the same
        // bound.
        if (data.length > 128) throw new IOException("Oversized whip message");
        try (var in = new DataInputStream(new ByteArrayInputStream(data))) {
            if (in.readUnsignedByte() != 1) throw new IOException("Unsupported whip protocol");
            // Type byte 0 is Hello, 1 Start, 2 Hit, 3 Cancel and 4 Reject; short input makes a
            // read throw EOFException, which is an IOException.
            var message = switch (in.readUnsignedByte()) {
                case 0 -> (Message) new Hello(in.readInt(), in.readInt());
                case 1 -> new Start(uuid(in), in.readLong(), in.readLong(),
                        in.readUnsignedByte(), in.readLong(), in.readInt(), in.readInt());
                case 2 -> new Hit(uuid(in), in.readLong(), uuid(in), in.readInt(),
                        in.readDouble(), in.readDouble(), in.readDouble());
                case 3 -> new Cancel(uuid(in), in.readLong(), in.readUnsignedByte());
                case 4 -> new Reject(in.readLong(), in.readUnsignedByte(), in.readInt());
                default -> throw new IOException("Unknown whip message");
            };
            // On a byte array stream available() gives the exact leftover count, so any extra byte
            // fails.
            if (in.available() != 0) throw new IOException("Trailing whip message bytes");
            if (message instanceof Hello hello && hello.durationTicks() != 54)
                throw new IOException("Unsupported duration");
            // Start needs sequence above 0, variant 0 to 2, duration 54 and a contact tick from 1
            // to 53.
            if (message instanceof Start start && (start.sequence() <= 0 || start.variant() > 2
                    || start.durationTicks() != 54 || start.contactTicks() < 1
                    || start.contactTicks() >= start.durationTicks())) throw new IOException("Invalid start");
            // Hit coordinates must be finite, with |x| and |z| at most 3.0E7 and |y| at most 4096.
            if (message instanceof Hit hit && (hit.sequence() <= 0 || !Double.isFinite(hit.x())
                    || !Double.isFinite(hit.y()) || !Double.isFinite(hit.z()) || Math.abs(hit.x()) > 3.0E7
                    || Math.abs(hit.z()) > 3.0E7 || Math.abs(hit.y()) > 4096)) throw new IOException("Invalid hit point");
            if (message instanceof Reject reject && (reject.remainingTicks() < 0
                    || reject.remainingTicks() > 54))
                throw new IOException("Invalid cooldown");
            return message;
        }
    }

    /**
     * Writes version byte 1, the id as 8 bytes and a zero byte, 10 bytes in all.
     */
    public static byte[] request(long requestId) {
        if (requestId <= 0) throw new IllegalArgumentException("requestId must be positive");
        try(var bytes=new ByteArrayOutputStream(10); var out=new DataOutputStream(bytes)){
            out.writeByte(1); out.writeLong(requestId); out.writeByte(0); return bytes.toByteArray();
        }catch(IOException impossible){throw new AssertionError(impossible);}
    }

    public static byte[] request(long requestId, int variant) {
        // Grows the 10-byte request to 11 and puts variant in the last byte; the range check still
        // throws before any bytes are returned.
        byte[] bytes = Arrays.copyOf(WhipProtocol.request(requestId), 11);
        if (variant < 0 || variant > 2) throw new IllegalArgumentException("variant");
        bytes[10] = (byte) variant; return bytes;
    }

    /**
     * Writes version 1, sequence, both target UUID halves, entity id, elapsed millis, then 8 bytes
     * per point entry; 57 is the size for three coordinates (1+8+16+4+4+24). A null target or
     * point throws.
     */
    public static byte[] contact(long sequence, UUID target, int entityId, int elapsedMillis, double[] point) {
        try(var bytes=new ByteArrayOutputStream(57); var out=new DataOutputStream(bytes)){
            out.writeByte(1); out.writeLong(sequence); out.writeLong(target.getMostSignificantBits());
            out.writeLong(target.getLeastSignificantBits()); out.writeInt(entityId); out.writeInt(elapsedMillis);
            for (double value:point) out.writeDouble(value); return bytes.toByteArray();
        }catch(IOException impossible){throw new AssertionError(impossible);}
    }
}
