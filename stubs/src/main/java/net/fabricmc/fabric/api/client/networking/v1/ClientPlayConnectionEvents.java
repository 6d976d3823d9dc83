// Stand-in for Fabric API's ClientPlayConnectionEvents (not Fabric's code): the stand-in client
// fires INIT when it opens a play connection, JOIN once it is in the world, DISCONNECT when the
// connection closes.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_310;
import net.minecraft.class_634;

public final class ClientPlayConnectionEvents {
    public static final Event<Init> INIT = Event.create(listeners -> (handler, client) -> {
        for (Init listener : listeners)
            listener.onPlayInit(handler, client);
    });

    public static final Event<Join> JOIN = Event.create(listeners -> (handler, sender, client) -> {
        for (Join listener : listeners)
            listener.onPlayReady(handler, sender, client);
    });

    public static final Event<Disconnect> DISCONNECT = Event.create(listeners -> (handler, client) -> {
        for (Disconnect listener : listeners)
            listener.onPlayDisconnect(handler, client);
    });

    private ClientPlayConnectionEvents() {
    }

    @FunctionalInterface
    public interface Init {
        void onPlayInit(class_634 handler, class_310 client);
    }

    @FunctionalInterface
    public interface Join {
        void onPlayReady(class_634 handler, PacketSender sender, class_310 client);
    }

    @FunctionalInterface
    public interface Disconnect {
        void onPlayDisconnect(class_634 handler, class_310 client);
    }
}
