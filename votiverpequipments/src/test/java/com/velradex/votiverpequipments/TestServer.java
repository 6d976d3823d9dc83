package com.velradex.votiverpequipments;

import com.google.common.io.ByteStreams;
import com.velradex.votiverpequipments.client.EquipmentsPayload;

import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.class_310;

/** The server's side of a test: what it sends on the equipment channel and what it got. */
final class TestServer {
    private TestServer() {
    }

    static class_310 join() {
        class_310 client = new class_310();
        client.loadResources();
        client.joinWorld();
        return client;
    }

    /** Sends a snapshot as the server does (the JSON's UTF-8 bytes); the client applies it on its next tick. */
    static void snapshot(class_310 client, String json) {
        client.networkHandler().serverSends(EquipmentsPayload.CHANNEL, json.getBytes(StandardCharsets.UTF_8));
        client.tick();
    }

    /** The JSON messages the client sent on the equipment channel. */
    static List<String> received(class_310 client) {
        return client.networkHandler().sentPayloads().stream()
                .filter(payload -> payload.id().equals(EquipmentsPayload.CHANNEL))
                .map(payload -> ByteStreams.newDataInput(payload.bytes()).readUTF())
                .toList();
    }

    static void accepts(class_310 client) {
        client.networkHandler().serverAccepts(EquipmentsPayload.CHANNEL);
    }
}
