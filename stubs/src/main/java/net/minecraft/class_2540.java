// Stand-in for Minecraft's PacketByteBuf (not the game's code): a plain growable byte buffer with a
// read position and a write position, without Netty.
package net.minecraft;

import java.util.Arrays;

public class class_2540 {
    private byte[] bytes;
    private int readerIndex;
    private int writerIndex;

    /** Stand-in: an empty buffer to write into. */
    public class_2540() {
        this.bytes = new byte[64];
    }

    /** Stand-in: a buffer holding these bytes, ready to be read. */
    public class_2540(byte[] contents) {
        this.bytes = contents.clone();
        this.writerIndex = contents.length;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    /** Fills the array from the buffer; fails when fewer bytes are readable. */
    public class_2540 method_52979(byte[] destination) {
        if (destination.length > readableBytes())
            throw new IndexOutOfBoundsException("Reading " + destination.length + " bytes, only " + readableBytes() + " readable");
        System.arraycopy(bytes, readerIndex, destination, 0, destination.length);
        readerIndex += destination.length;
        return this;
    }

    /** Appends the array to the buffer. */
    public class_2540 method_52983(byte[] source) {
        if (writerIndex + source.length > bytes.length)
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + source.length));
        System.arraycopy(source, 0, bytes, writerIndex, source.length);
        writerIndex += source.length;
        return this;
    }

    /** Stand-in: a copy of the bytes written and not yet read. */
    public byte[] readableCopy() {
        return Arrays.copyOfRange(bytes, readerIndex, writerIndex);
    }
}
