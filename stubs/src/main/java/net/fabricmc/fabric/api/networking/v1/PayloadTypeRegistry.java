// Stand-in for Fabric API's PayloadTypeRegistry (not Fabric's code): the payload types of the play
// phase, one registry per direction, each mapping a channel to the codec of its payload.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public interface PayloadTypeRegistry<B> {
    /** Registers the codec of a payload type; a channel can be registered once per direction. */
    <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

    /** Payloads the client sends to the server. */
    static PayloadTypeRegistry<class_9129> playC2S() {
        return PayloadTypeRegistryImpl.PLAY_C2S;
    }

    /** Payloads the server sends to the client. */
    static PayloadTypeRegistry<class_9129> playS2C() {
        return PayloadTypeRegistryImpl.PLAY_S2C;
    }

    /** Stand-in: the codec registered for the channel, or null when there is none. */
    class_9139<? super B, ? extends class_8710> codec(class_2960 channel);
}
