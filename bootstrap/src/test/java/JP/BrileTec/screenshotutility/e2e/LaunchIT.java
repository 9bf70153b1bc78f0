/*
 * End-to-end start-up tests per loader: Fabric and NeoForge with the universal jar, Forge with the
 * runtime jar directly, and Fabric with and without the Simple GUI API. They check exit codes, log
 * lines, the runtime copy in the Fabric cache folder, the defaults written to the settings file,
 * and the screens opened by keys and by the mod-list entry. The last test passes --version to see
 * which cache folder each game version picks, and that an unsupported version stops before the
 * game prints anything.
 */
package JP.BrileTec.screenshotutility.e2e;

import static JP.BrileTec.screenshotutility.e2e.Game.GUI_API;
import static JP.BrileTec.screenshotutility.e2e.Game.RUNTIME;
import static JP.BrileTec.screenshotutility.e2e.Game.UNIVERSAL;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;

/** Starting the mod on each loader, and the runtime choice of the universal jar. */
class LaunchIT {
    /**
     * Cache folder inside the game folder where the Fabric path extracts runtimes, one subfolder
     * per runtime such as mc-26_1.
     */
    private static final String CACHE = ".fabric/screenshotutility-universal/";

    @Test
    void fabricExtractsTheBundledRuntimeOverAStaleCopyAndRunsIt() throws Exception {
        // A stale file already sits where the runtime is extracted; the test requires it to be
        // overwritten.
        Game game = new Game().write(CACHE + "mc-26_1/screenshotutility-runtime.jar", "stale");
        Game.Result result = game.fabric("key F8");

        assertEquals(0, result.exit(), result::toString);
        assertTrue(result.has("[ScreenshotUtility] Selected runtime 26_1 for Minecraft 26.1."), result::toString);
        try (JarFile universal = new JarFile(UNIVERSAL.toFile());
                InputStream bundled = universal.getInputStream(universal.getEntry("META-INF/screenshotutility/runtime/26_1/screenshotutility-runtime.jar"))) {
            // The cached copy must equal the bundled entry byte for byte.
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(game.file(CACHE + "mc-26_1/screenshotutility-runtime.jar")));
        }
        assertEquals(List.of("TitleScreen", "ScreenshotGalleryScreen"), result.screenClasses());
    }

    @Test
    void neoForgeStartsTheNestedRuntimeAndRegistersTheSettingsScreen() throws Exception {
        Game game = new Game();
        Game.Result result = game.run("neoforge", List.of(UNIVERSAL, GUI_API), List.of(), "key F8", "key ESCAPE", "modconfig");

        assertEquals(0, result.exit(), result::toString);
        assertTrue(Files.isRegularFile(game.file("config/screenshotutility.properties")));
        // NeoForge loads the nested runtime itself, so no Fabric cache folder appears.
        assertFalse(Files.exists(game.file(".fabric")), "nothing is extracted on NeoForge");
        assertEquals(List.of("TitleScreen", "ScreenshotGalleryScreen", "TitleScreen", "SimpleGuiConfigScreen"), result.screenClasses());
    }

    @Test
    void forgeInitialisesTheRuntimeJarWhenConstructingIt() throws Exception {
        Game game = new Game();
        // Forge gets the runtime jar in place of the universal one.
        Game.Result result = game.run("forge", List.of(RUNTIME, GUI_API), List.of(), "key F8");

        assertEquals(0, result.exit(), result::toString);
        assertTrue(Files.isRegularFile(game.file("config/screenshotutility.properties")));
        assertEquals(List.of("TitleScreen", "ScreenshotGalleryScreen"), result.screenClasses());
    }

    @Test
    void clientInitWritesDefaultsAndHandlesKeysWithAndWithoutTheSimpleGuiApi() throws Exception {
        Game game = new Game();
        Game.Result withApi = game.fabric("key F8", "key ESCAPE", "key F7");
        assertEquals(List.of("TitleScreen", "ScreenshotGalleryScreen", "TitleScreen", "SimpleGuiConfigScreen"), withApi.screenClasses());
        assertFalse(withApi.mentions("unavailable"), withApi::toString);
        // The first run writes the defaults: 4K capture off and clipboard copy on.
        assertEquals("false", game.settings().getProperty("enable4kCapture"));
        assertEquals("true", game.settings().getProperty("autoCopyToClipboard"));

        Game.Result withoutApi = new Game().run("fabric", List.of(UNIVERSAL), List.of(), "key F8");
        assertEquals(0, withoutApi.exit(), withoutApi::toString);
        // Without the API, the mod logs a fallback line and handles keys directly, and F8 still
        // opens the gallery.
        assertTrue(withoutApi.has("[ScreenshotUtility] Simple GUI API key registry is unavailable; using direct key handling."), withoutApi::toString);
        assertEquals(List.of("TitleScreen", "ScreenshotGalleryScreen"), withoutApi.screenClasses());
    }

    @Test
    void universalJarPicksTheRuntimeByGameVersion() throws Exception {
        // Each pair holds a game version and its expected cache folder: 1.21.4 maps to mc-1_21 and
        // 26.2.1 to mc-26_2. The runtime is reported missing for both, but only after the folder
        // is created.
        for (String[] versionAndCache : new String[][] {{"1.21.4", "mc-1_21"}, {"26.2.1", "mc-26_2"}}) {
            Game game = new Game();
            Game.Result result = game.run("fabric", List.of(UNIVERSAL, GUI_API), List.of("--version", versionAndCache[0]));
            assertNotEquals(0, result.exit(), result::toString);
            assertTrue(result.mentions("Missing bundled runtime jar: screenshotutility-runtime.jar"), result::toString);
            assertTrue(Files.isDirectory(game.file(CACHE + versionAndCache[1])), versionAndCache[1]);
            assertTrue(result.game().isEmpty(), "the game must not start");
        }

        Game game = new Game();
        // A version outside the supported range fails before any cache folder is created.
        Game.Result result = game.run("fabric", List.of(UNIVERSAL, GUI_API), List.of("--version", "1.20.4"));
        assertNotEquals(0, result.exit(), result::toString);
        assertTrue(result.mentions("screenshotutility supports Minecraft 1.21.x, 26.1.x, and 26.2.x, but found 1.20.4."), result::toString);
        assertFalse(Files.exists(game.file(".fabric")));
        assertTrue(result.game().isEmpty(), "the game must not start");
    }
}
