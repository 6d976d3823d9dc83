// Stand-in for Fabric API's payload type registry (not Fabric's code): one map from channel to
// codec per direction of the play phase.
package net.fabricmc.fabric.impl.networking;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistryImpl implements PayloadTypeRegistry<class_9129> {
    public static final PayloadTypeRegistryImpl PLAY_C2S = new PayloadTypeRegistryImpl("play C2S");
    public static final PayloadTypeRegistryImpl PLAY_S2C = new PayloadTypeRegistryImpl("play S2C");

    private final String direction;
    private final Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistryImpl(String direction) {
        this.direction = direction;
    }

    /**
     * Returns nothing in this stub, while Fabric API's register returns the payload type it
     * registered.
     */
    @Override
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(codec, "codec");
        if (codecs.putIfAbsent(id.id(), codec) != null)
            throw new IllegalArgumentException("Payload type " + id.id() + " is already registered for " + direction);
    }

    @Override
    public class_9139<? super class_9129, ? extends class_8710> codec(class_2960 channel) {
        return codecs.get(channel);
    }

    @Override
    public String toString() {
        return "PayloadTypeRegistry[" + direction + "]";
    }
}
