// Stand-in for Fabric Loader's public API (not Fabric's code): the members the mods call.
package net.fabricmc.loader.api;

import java.nio.file.Path;

import net.fabricmc.loader.impl.StandInLoader;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return StandInLoader.INSTANCE;
    }

    Path getConfigDir();

    boolean isModLoaded(String id);
}
