package com.velradex.votiverpequipments;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velradex.votiverpequipments.client.renderer.WhipKeyframeIndex;
import com.velradex.votiverpequipments.client.whip.WhipResources;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.fabricmc.loader.impl.GameTestExtension;
import net.minecraft.class_1304;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_745;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The whip's resource reload, and what the whip's draws fall back to when its resources do not serve. */
@ExtendWith(GameTestExtension.class)
class WhipResourcesTest {
    private static int whipVertices(class_310 client) {
        return client.method_22940().method_23000().vertexCount(class_1921.method_25448(WhipResources.id("textures/item/hand/hlust_v44.png")));
    }

    /** Whether the world pass drew the local player's arm in first person. */
    private static boolean armDrawn(class_310 client) {
        return client.method_22940().method_23000().vertexCount(class_1921.method_23572(client.field_1724.method_52814().comp_1626())) > 0;
    }

    private static class_310 firstPersonWithWhip() {
        class_310 client = WhipServer.join(0);
        client.field_1724.method_5673(class_1304.field_6173, WhipServer.whip());
        client.field_1690.setPerspective(class_5498.field_26664);
        return client;
    }

    /** A resource pack over the mod's assets: the file at that path has this content, or is missing (null). */
    private static void pack(String path, String content) throws Exception {
        URL file = null;
        if (content != null) {
            Path written = Files.createTempFile("pack", ".json");
            Files.writeString(written, content);
            file = written.toUri().toURL();
        }
        URL served = file;
        Thread.currentThread().setContextClassLoader(new ClassLoader(Thread.currentThread().getContextClassLoader()) {
            @Override
            public URL getResource(String name) {
                return name.equals("assets/votiverpequipments/" + path) ? served : super.getResource(name);
            }
        });
    }

    private static Object keyframeIndex() throws ReflectiveOperationException {
        Field current = WhipKeyframeIndex.class.getDeclaredField("current");
        current.setAccessible(true);
        return current.get(null);
    }

    @Test
    void aReloadClearsTheWhipResourceCheckAndTheKeyframeIndex() throws Exception {
        class_310 client = firstPersonWithWhip();
        client.renderFrame(0.5f);
        assertTrue(armDrawn(client));

        pack("textures/item/hand/hlust_v44.png", null);
        client.renderFrame(0.5f);
        assertTrue(armDrawn(client), "the check holds until the next reload");
        Object index = keyframeIndex();
        client.loadResources();
        client.renderFrame(0.5f);
        // Without the texture the world pass stands down: vanilla draws the whip, and no arm.
        assertFalse(armDrawn(client));
        assertEquals(98 * 24, whipVertices(client));
        assertNotSame(index, keyframeIndex());
    }

    @Test
    void aWhipWhoseBakedModelIsNotBuiltInIsDrawnAsItsVanillaStack() throws Exception {
        pack("models/item/hlust_v44.json", "{\"parent\": \"item/generated\", \"textures\": {\"layer0\": \"votiverpequipments:item/hlust\"}}");
        class_310 client = WhipServer.join(0);
        client.addEntity(new class_745(client.field_1687, UUID.randomUUID())).method_5673(class_1304.field_6173, WhipServer.whip());

        client.renderFrame(0.5f);
        assertEquals(0, whipVertices(client));
        assertEquals(4, client.method_22940().method_23000().vertexCount(class_1921.method_25448(WhipResources.id("textures/item/hlust.png"))));
    }

    @Test
    void aFailingWorldPassLeavesTheWhipToVanillaWithOneWarningPerRun() throws Exception {
        // Every bone the resource check asks for, but the lashes hang from the root: no rope rig.
        String lashes = IntStream.range(0, 96).mapToObj(i -> String.format(",{\"name\": \"lash_%03d\", \"parent\": \"bone\"}", i)).collect(Collectors.joining());
        pack("geo/item/hand/hlust_v44.geo.json", "{\"minecraft:geometry\": [{\"bones\": [{\"name\": \"bone\"}, {\"name\": \"bone12\", \"parent\": \"bone\"},"
                + " {\"name\": \"bone2\", \"parent\": \"bone\", \"cubes\": [{\"size\": [1, 8, 1]}]}" + lashes + "]}]}");
        class_310 client = firstPersonWithWhip();
        PrintStream console = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            for (int frame = 0; frame < 2; frame++) {
                client.renderFrame(0.5f);
                assertEquals(24, whipVertices(client), "vanilla draws the bone2 box");
            }
        } finally {
            System.setErr(console);
        }
        assertEquals(1, log.toString().split("Whip world-hand render failed", -1).length - 1);
    }
}
