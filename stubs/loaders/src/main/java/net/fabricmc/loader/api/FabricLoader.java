// Stand-in of Fabric Loader's FabricLoader: only what the mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import stubs.loader.Loader;
import stubs.loader.Mods;

/**
 * A final class with one shared instance here, whereas Fabric Loader declares FabricLoader as an
 * interface backed by the loader's implementation.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Mods.gameDir();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Loader.fabricMod(id);
    }
}
