// Stand-in for Fabric API's ClientPlayNetworking (not Fabric's code): receivers for payloads the
// server sends, and sending over the client's open play connection (the stand-in class_634).
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /**
     * Registers the receiver of a payload type the server sends; its S2C type must be registered
     * first. False (and nothing changes) when the channel already has a receiver.
     */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(handler, "handler");
        if (PayloadTypeRegistry.playS2C().codec(type.id()) == null)
            throw new IllegalArgumentException("Cannot register a receiver for " + type.id()
                    + ": no server-to-client payload type is registered for it");
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True while connected and the server has declared that it accepts this channel. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        class_634 handler = openHandler();
        return handler != null && handler.canSend(type.id());
    }

    /** Sends a payload to the server over the open connection. */
    public static void send(class_8710 payload) {
        Objects.requireNonNull(payload, "payload");
        class_634 handler = openHandler();
        if (handler == null)
            throw new IllegalStateException("Cannot send packets when not in game!");
        handler.sendPayload(payload);
    }

    /**
     * Stand-in: hands a payload the client received to the receiver of its channel, on the calling
     * (client) thread. False when the channel has no receiver.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean receive(class_8710 payload, class_310 client) {
        PlayPayloadHandler handler = RECEIVERS.get(payload.method_56479().id());
        if (handler == null)
            return false;
        Context context = () -> client;
        handler.receive(payload, context);
        return true;
    }

    private static class_634 openHandler() {
        class_310 client = class_310.method_1551();
        class_634 handler = client == null ? null : client.networkHandler();
        return handler != null && handler.isOpen() ? handler : null;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        /** Called on the client thread. */
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
