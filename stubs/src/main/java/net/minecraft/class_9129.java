// Stand-in for Minecraft's RegistryByteBuf (not the game's code): the buffer play payloads are
// written to; the stand-in carries no registries.
package net.minecraft;

public class class_9129 extends class_2540 {
    /** Stand-in: an empty buffer to write into. */
    public class_9129() {
    }

    /** Stand-in: a buffer holding these bytes, ready to be read. */
    public class_9129(byte[] contents) {
        super(contents);
    }
}
