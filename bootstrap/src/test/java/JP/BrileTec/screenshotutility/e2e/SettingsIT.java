/*
 * End-to-end tests of the settings: the file read at start, F8 and F7 opening the gallery and the
 * settings over the current screen only on a real press, and saving, resetting and rebinding
 * through the Simple GUI screen. They also cover the fallback screen without that API and the
 * mod-list entry on Fabric and NeoForge. Screens are checked by the order Game reports them, and
 * values by reading the properties file after each run.
 */
package JP.BrileTec.screenshotutility.e2e;

import static JP.BrileTec.screenshotutility.e2e.Game.UNIVERSAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The settings file, the settings screens, and the keys that open the gallery and the settings. */
class SettingsIT {
    private static final String WORLD = "world minecraft:overworld 0 64 0 0 0";

    @Test
    void settingsFileIsReadAtStart() throws Exception {
        // The value " TRUE ", with spaces and upper case, still turns 4K on, as the 3840x2160 size
        // shows. The absent autoCopyToClipboard keeps its default, so the copy still happens.
        Game game = new Game().write("config/screenshotutility.properties", "enable4kCapture= TRUE \n");
        Game.Result result = game.fabric(WORLD, "key F2");

        assertEquals(1, result.saved().size(), result::toString);
        assertEquals("3840x2160", Game.pngSize(game.file("screenshots/" + result.saved().get(0))));
        assertTrue(result.has("overlay: Screenshot copied to clipboard."), result::toString);
    }

    @Test
    void keysOpenGalleryAndSettingsOverTheCurrentScreenOnPressOnly() throws Exception {
        // Repeat and release events open nothing, so the first change after the title screen is
        // entering the world.
        Game.Result result = new Game().fabric("key F8 repeat", "key F8 release", "key F7 repeat", "key F7 release",
                WORLD, "key ESCAPE", "key F8", "key F7", "key ESCAPE", "key ESCAPE", "key F7", "key ESCAPE",
                "key F7", "click 640 122", "key F7", "click 774 700", "key F7");

        // F7 from the gallery opens the settings over it, and ESCAPE returns to the gallery and
        // then to the pause screen.
        assertEquals(List.of("TitleScreen", "none", "PauseScreen", "ScreenshotGalleryScreen", "SimpleGuiConfigScreen",
                "ScreenshotGalleryScreen", "PauseScreen", "SimpleGuiConfigScreen", "PauseScreen",
                "SimpleGuiConfigScreen", "PauseScreen", "SimpleGuiConfigScreen"), result.screenClasses());
    }

    @Test
    void simpleGuiSettingsSaveOnDoneResetAndRebindKeys() throws Exception {
        Game game = new Game();
        // Only the change confirmed with the button at 774 700 is written. 4K turns on, while the
        // second toggle, left through the button at 639 700, leaves autoCopyToClipboard on.
        game.fabric("key F7", "click 640 74", "click 774 700", "key F7", "click 640 98", "click 639 700");
        assertEquals("true", game.settings().getProperty("enable4kCapture"));
        assertEquals("true", game.settings().getProperty("autoCopyToClipboard"));

        // The button at 504 700 followed by Done resets 4K to false. Row 122 then rebinds a key to
        // G, and after Done, pressing G opens the gallery.
        Game.Result result = game.fabric("key F7", "click 504 700", "click 774 700",
                "key F7", "click 640 122", "key G", "click 774 700", "key G");
        assertEquals("false", game.settings().getProperty("enable4kCapture"));
        assertEquals("true", game.settings().getProperty("autoCopyToClipboard"));
        assertEquals(List.of("TitleScreen", "SimpleGuiConfigScreen", "TitleScreen", "SimpleGuiConfigScreen", "TitleScreen",
                "ScreenshotGalleryScreen"), result.screenClasses());
    }

    @Test
    void fallbackSettingsWithoutTheSimpleGuiApi() throws Exception {
        Game game = new Game();
        // Without the API, F7 opens the fallback screen, and the frame captures it before any
        // click.
        Game.Result result = game.run("fabric", List.of(UNIVERSAL), List.of(), "key F7", "frame fallback.png", "click 640 291",
                "click 762 375", "key F8", "key F7", "click 640 319", "click 640 375", "modconfig", "key ESCAPE");

        assertEquals(0, result.exit(), result::toString);
        assertFalse(result.mentions("Exception"), result::toString);
        assertEquals(List.of("TitleScreen", "ScreenshotUtilityFallbackConfigScreen", "TitleScreen", "ScreenshotGalleryScreen",
                "ScreenshotUtilityFallbackConfigScreen", "ScreenshotGalleryScreen", "ScreenshotUtilityFallbackConfigScreen",
                "ScreenshotGalleryScreen"), result.screenClasses());
        BufferedImage frame = ImageIO.read(game.file("fallback.png").toFile());
        int[] pixels = frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth());
        // Searches the frame for this exact RGB with alpha masked off; the failure message says
        // the notice under the title is covered.
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> (pixel & 0xFFFFFF) == 0x9CA7B8), "the notice under the title is covered");
        // The clicks on the fallback screen turned 4K on and saved it.
        assertEquals("true", game.settings().getProperty("enable4kCapture"));
        assertEquals("true", game.settings().getProperty("autoCopyToClipboard"));
    }

    @Test
    void modListEntryOpensTheSettings() throws Exception {
        Game.Result fabric = new Game().fabric("modconfig", "key ESCAPE");
        assertEquals(List.of("TitleScreen", "SimpleGuiConfigScreen", "TitleScreen"), fabric.screenClasses());

        // NeoForge without the API opens the fallback screen from the mod list.
        Game.Result neoForge = new Game().run("neoforge", List.of(UNIVERSAL), List.of(), "modconfig", "key ESCAPE");
        assertEquals(0, neoForge.exit(), neoForge::toString);
        assertEquals(List.of("TitleScreen", "ScreenshotUtilityFallbackConfigScreen", "TitleScreen"), neoForge.screenClasses());
    }
}
