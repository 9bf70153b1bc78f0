package JP.BrileTec.screenshotutility.platform;

import java.nio.file.Path;

/**
 * Paths that every loader shares, found without asking the loader.
 */
public final class PlatformPaths {
    private PlatformPaths() {
    }

    /**
     * The game's config folder. The game runs in its game directory, so it is "config" under the
     * working directory on Fabric, NeoForge and Forge alike.
     */
    public static Path configDir() {
        return Path.of("config").toAbsolutePath();
    }
}
