// Stand-in for Minecraft's ClientPlayNetworkHandler (not the game's code): the client's end of one
// play connection, opened by class_310.connect(). Its stand-in half plays the server: it declares
// the channels the server accepts, sends payloads and packets to the client (handled on the
// client thread at the client's next tick) and keeps every payload the client sent, bytes and all.
package net.minecraft;

import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class class_634 implements class_2602 {
    private static final Logger LOGGER = LoggerFactory.getLogger("ClientPlayNetworkHandler");

    private final class_310 client;
    private final Set<class_2960> serverChannels = ConcurrentHashMap.newKeySet();
    private final List<SentPayload> sent = new CopyOnWriteArrayList<>();
    private final Queue<Runnable> incoming = new ConcurrentLinkedQueue<>();
    private volatile boolean open = true;

    /** Stand-in: a payload the client sent, as its channel and encoded bytes. */
    public record SentPayload(class_2960 id, byte[] bytes) {
    }

    public class_634(class_310 client) {
        this.client = client;
    }

    @Override
    public void onEntityAnimation(class_2616 packet) {
        class_2600.forceMainThread(packet, this, this.client);
        class_638 world = client.field_1687;
        class_1297 entity = world == null ? null : world.method_8469(packet.method_11269());
        if (entity instanceof class_1309 living) {
            if (packet.method_11267() == 0)
                living.method_6104(class_1268.field_5808);
            else if (packet.method_11267() == 3)
                living.method_6104(class_1268.field_5810);
        }
    }

    // ---- stand-in: the client's side of the connection ----

    public boolean isOpen() {
        return open;
    }

    /** True while open and the server has declared that it accepts this channel. */
    public boolean canSend(class_2960 channel) {
        return open && serverChannels.contains(channel);
    }

    /** Encodes the payload with its client-to-server codec and sends it to the server. */
    public void sendPayload(class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        if (!open)
            throw new IllegalStateException("Cannot send " + id + ": the connection is closed");
        @SuppressWarnings("unchecked")
        class_9139<? super class_9129, class_8710> codec =
                (class_9139<? super class_9129, class_8710>) PayloadTypeRegistry.playC2S().codec(id);
        if (codec == null)
            throw new IllegalArgumentException("Payload " + id + " may not be sent to the server: no client-to-server type is registered");
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        sent.add(new SentPayload(id, buf.readableCopy()));
    }

    /** Handles, on the calling (client) thread, what the server sent since the last call. */
    public void handleIncoming() {
        Runnable next;
        while (open && (next = incoming.poll()) != null) {
            try {
                next.run();
            } catch (class_2600.OffThreadException moved) {
                // handed to the client thread by forceMainThread
            }
        }
    }

    /** Closes the connection: nothing more is sent or handled. */
    public void close() {
        open = false;
        incoming.clear();
    }

    // ---- stand-in: the server's side of the connection ----

    /** The server declares that it accepts payloads on these channels. */
    public void serverAccepts(class_2960... channels) {
        serverChannels.addAll(List.of(channels));
    }

    /** The server sends a payload: encoded now with its server-to-client codec, handled at the next tick. */
    public void serverSends(class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        @SuppressWarnings("unchecked")
        class_9139<? super class_9129, class_8710> codec =
                (class_9139<? super class_9129, class_8710>) PayloadTypeRegistry.playS2C().codec(id);
        if (codec == null)
            throw new IllegalArgumentException("Payload " + id + " cannot be encoded: no server-to-client type is registered");
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        serverSends(id, buf.readableCopy());
    }

    /** The server sends these bytes on a channel; they are decoded and handled at the next tick. */
    public void serverSends(class_2960 channel, byte[] bytes) {
        requireOpen();
        byte[] copy = bytes.clone();
        incoming.add(() -> handleCustomPayload(channel, copy));
    }

    /** The server sends a game packet; it is handled at the next tick. */
    public void serverSends(class_2596<class_2602> packet) {
        requireOpen();
        incoming.add(() -> packet.apply(this));
    }

    /** Every payload the client sent on this connection, in order. */
    public List<SentPayload> sentPayloads() {
        return List.copyOf(sent);
    }

    private void handleCustomPayload(class_2960 channel, byte[] bytes) {
        class_9139<? super class_9129, ? extends class_8710> codec = PayloadTypeRegistry.playS2C().codec(channel);
        if (codec == null) {
            LOGGER.warn("Discarded payload on unknown channel {} ({} bytes)", channel, bytes.length);
            return;
        }
        class_9129 buf = new class_9129(bytes);
        class_8710 payload;
        try {
            payload = codec.decode(buf);
        } catch (RuntimeException e) {
            LOGGER.error("Discarded payload on {}: it does not decode ({})", channel, e.toString());
            return;
        }
        if (buf.readableBytes() > 0) {
            LOGGER.error("Discarded payload on {}: {} bytes left after decoding", channel, buf.readableBytes());
            return;
        }
        if (!ClientPlayNetworking.receive(payload, client))
            LOGGER.warn("Discarded payload on {}: no receiver is registered", channel);
    }

    private void requireOpen() {
        if (!open)
            throw new IllegalStateException("The connection is closed");
    }
}
