// Stand-in for Fabric Loader (not Fabric's code): finds every fabric.mod.json on the classpath,
// hands the mixin configs to the real Mixin library, loads game and mod classes through a class
// loader that passes them through Mixin's transformer, then runs the main and client entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class StandInLoader implements FabricLoader {
    public static final StandInLoader INSTANCE = new StandInLoader();

    /** The game's client main class; the start command runs its short session. */
    private static final String CLIENT_MAIN = "net.minecraft.client.main.Main";

    private final Map<String, JsonObject> mods = new LinkedHashMap<>();
    private TransformingClassLoader classLoader;

    private StandInLoader() {
    }

    public static void main(String[] args) throws Throwable {
        TransformingClassLoader.verbose = true;
        ClassLoader loader = boot();
        try {
            Class.forName(CLIENT_MAIN, true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Boots once per JVM: one Mixin transformer, every config added before the first game class
     * loads. Later calls return the same class loader.
     */
    public static synchronized ClassLoader boot() {
        if (INSTANCE.classLoader == null)
            INSTANCE.start();
        return INSTANCE.classLoader;
    }

    /** The transforming class loader once booted, the parent before. */
    ClassLoader gameClassLoader() {
        return classLoader != null ? classLoader : StandInLoader.class.getClassLoader();
    }

    private void start() {
        ClassLoader parent = StandInLoader.class.getClassLoader();
        discoverMods(parent);

        System.setProperty("mixin.bootstrapService", StandInMixinBootstrap.class.getName());
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        for (JsonObject mod : mods.values())
            for (String config : strings(mod.get("mixins"), "config"))
                Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        StandInMixinService service = StandInMixinService.instance();
        service.enterDefaultPhase();

        classLoader = new TransformingClassLoader(parent, service.transformer());
        Thread.currentThread().setContextClassLoader(classLoader);

        for (JsonObject mod : mods.values())
            for (String entrypoint : entrypoints(mod, "main"))
                ((ModInitializer) instantiate(entrypoint)).onInitialize();
        for (JsonObject mod : mods.values())
            for (String entrypoint : entrypoints(mod, "client"))
                ((ClientModInitializer) instantiate(entrypoint)).onInitializeClient();
    }

    private void discoverMods(ClassLoader parent) {
        List<JsonObject> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(parent.getResources("fabric.mod.json")))
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    found.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot read fabric.mod.json", e);
        }
        // A mod comes after the mods it depends on.
        while (!found.isEmpty()) {
            JsonObject next = found.stream()
                    .filter(mod -> !mod.has("depends") || mod.getAsJsonObject("depends").keySet().stream()
                            .allMatch(id -> mods.containsKey(id) || found.stream().noneMatch(other -> id.equals(other.get("id").getAsString()))))
                    .findFirst().orElse(found.getFirst());
            found.remove(next);
            mods.put(next.get("id").getAsString(), next);
            System.out.println("[loader] mod " + next.get("id").getAsString());
        }
    }

    private Object instantiate(String className) {
        try {
            return Class.forName(className, true, classLoader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        return entrypoints == null ? List.of() : strings(entrypoints.get(kind), "value");
    }

    /** A JSON list of strings or of objects holding the string under {@code key}. */
    private static List<String> strings(JsonElement element, String key) {
        List<String> out = new ArrayList<>();
        if (element != null)
            for (JsonElement entry : element.getAsJsonArray())
                out.add(entry.isJsonObject() ? entry.getAsJsonObject().get(key).getAsString() : entry.getAsString());
        return out;
    }

    @Override
    public Path getConfigDir() {
        return Path.of(System.getProperty("fabric.configDir", "config"));
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }
}
