// Stand-in for Fabric Loader: reads each fabric.mod.json on the class path and in the jars of
// <game dir>/mods, hands their mixin configs to the launch and runs their entrypoints. The game dir
// is -Dfabric.gameDir, else the working dir.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final List<JsonObject> mods = new ArrayList<>();
    private Path gameDir;

    private FabricLoaderImpl() {
        reset();
    }

    /** Reads the mods anew and takes the game dir from the system property as it is now. */
    public void reset() {
        gameDir = Path.of(System.getProperty("fabric.gameDir", "")).toAbsolutePath();
        mods.clear();
        try {
            for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStream in = url.openStream()) {
                    mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                }
            }
            // And the mods installed in <game dir>/mods, each a jar with its fabric.mod.json.
            java.io.File[] jars = gameDir.resolve("mods").toFile().listFiles((dir, name) -> name.endsWith(".jar"));
            if (jars != null) for (java.io.File jar : jars) {
                try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(jar)) {
                    java.util.zip.ZipEntry entry = zip.getEntry("fabric.mod.json");
                    if (entry != null) try (InputStream in = zip.getInputStream(entry)) {
                        mods.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't read fabric.mod.json", e);
        }
    }

    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (mod.has("mixins")) for (JsonElement e : mod.getAsJsonArray("mixins")) configs.add(e.getAsString());
        }
        return configs;
    }

    /** Runs every mod's client entrypoint, loaded by the game's class loader. */
    public void invokeClientEntrypoints(ClassLoader game) {
        for (JsonObject mod : mods) {
            JsonObject points = mod.getAsJsonObject("entrypoints");
            if (points == null || !points.has("client")) continue;
            for (JsonElement e : points.getAsJsonArray("client")) {
                try {
                    ((ClientModInitializer) Class.forName(e.getAsString(), true, game).getConstructor().newInstance())
                            .onInitializeClient();
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException("can't start entrypoint " + e.getAsString(), ex);
                }
            }
        }
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    @Override
    public boolean isModLoaded(String id) {
        for (JsonObject mod : mods) if (id.equals(mod.get("id").getAsString())) return true;
        return false;
    }

    /** The game counts as the mod "minecraft"; the others are the fabric.mod.json files read. */
    @Override
    public java.util.Optional<net.fabricmc.loader.api.ModContainer> getModContainer(String id) {
        String version = id.equals("minecraft") ? GAME_VERSION : null;
        for (JsonObject mod : mods) if (id.equals(mod.get("id").getAsString())) version = mod.has("version") ? mod.get("version").getAsString() : "";
        if (version == null) return java.util.Optional.empty();
        String v = version;
        return java.util.Optional.of(() -> () -> () -> v);
    }

    /** The version of the stand-in game. */
    public static final String GAME_VERSION = "1.21.11";
}
