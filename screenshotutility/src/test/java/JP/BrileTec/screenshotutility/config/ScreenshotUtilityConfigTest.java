/*
 * Checks that ScreenshotUtilityConfig's load, save and resetToDefaults keep its two static flags
 * in step with a properties file under the working directory's config folder. Each test starts and
 * ends with no such file or folder. The flags are static and shared, so tests first set them away
 * from their defaults; a passing test then shows that load replaced them.
 */
package JP.BrileTec.screenshotutility.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScreenshotUtilityConfigTest {
    private static final Path DIR = Path.of(System.getProperty("user.dir"), "config");
    private static final Path FILE = DIR.resolve("screenshotutility.properties");

    /**
     * Runs before and after each test. The file is deleted first because Files.deleteIfExists
     * throws on a folder that still has entries.
     */
    @BeforeEach
    @AfterEach
    void deleteConfig() throws Exception {
        Files.deleteIfExists(FILE);
        Files.deleteIfExists(DIR);
    }

    private static Properties stored() throws Exception {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(FILE)) {
            properties.load(reader);
        }
        return properties;
    }

    private static void loadFrom(String text) throws Exception {
        // deleteConfig removes the folder, so it has to be created again before each write.
        Files.createDirectories(DIR);
        Files.writeString(FILE, text);
        ScreenshotUtilityConfig.load();
    }

    @Test
    void firstLoadResetsValuesAndWritesDefaults() throws Exception {
        ScreenshotUtilityConfig.enable4kCapture = true;
        ScreenshotUtilityConfig.autoCopyToClipboard = false;

        // With no file, load resets both fields and writes the defaults, false and true, to disk,
        // where stored then finds them.
        ScreenshotUtilityConfig.load();

        assertFalse(ScreenshotUtilityConfig.enable4kCapture);
        assertTrue(ScreenshotUtilityConfig.autoCopyToClipboard);
        Properties properties = stored();
        assertEquals("false", properties.getProperty("enable4kCapture"));
        assertEquals("true", properties.getProperty("autoCopyToClipboard"));
    }

    @Test
    void onlyTrueTrimmedInAnyCaseIsTrue() throws Exception {
        // Properties.load keeps the trailing space and tab, so this value counts as true only
        // because load trims it and ignores case; yes is read as false.
        loadFrom("enable4kCapture = TRUE \t\nautoCopyToClipboard=yes\n");
        assertTrue(ScreenshotUtilityConfig.enable4kCapture);
        assertFalse(ScreenshotUtilityConfig.autoCopyToClipboard);

        loadFrom("enable4kCapture=1\nautoCopyToClipboard=tRuE\n");
        assertFalse(ScreenshotUtilityConfig.enable4kCapture);
        assertTrue(ScreenshotUtilityConfig.autoCopyToClipboard);
    }

    @Test
    void missingKeyKeepsItsDefaultNotThePreviousValue() throws Exception {
        ScreenshotUtilityConfig.autoCopyToClipboard = false;
        // The false set just before is not kept: with its key absent, autoCopyToClipboard goes
        // back to its default, true.
        loadFrom("enable4kCapture=true\n");
        assertTrue(ScreenshotUtilityConfig.enable4kCapture);
        assertTrue(ScreenshotUtilityConfig.autoCopyToClipboard);

        // enable4kCapture was true after the previous load, yet the absent key gives false again.
        loadFrom("autoCopyToClipboard=false\n");
        assertFalse(ScreenshotUtilityConfig.enable4kCapture);
        assertFalse(ScreenshotUtilityConfig.autoCopyToClipboard);
    }

    @Test
    void saveAndResetToDefaults() throws Exception {
        ScreenshotUtilityConfig.enable4kCapture = true;
        ScreenshotUtilityConfig.autoCopyToClipboard = false;
        ScreenshotUtilityConfig.save();
        ScreenshotUtilityConfig.load();
        assertTrue(ScreenshotUtilityConfig.enable4kCapture);
        assertFalse(ScreenshotUtilityConfig.autoCopyToClipboard);

        ScreenshotUtilityConfig.resetToDefaults();
        assertFalse(ScreenshotUtilityConfig.enable4kCapture);
        assertTrue(ScreenshotUtilityConfig.autoCopyToClipboard);
        // The file still holds the true saved above, which shows that resetToDefaults changes only
        // the fields.
        assertEquals("true", stored().getProperty("enable4kCapture"), "reset alone does not write");

        ScreenshotUtilityConfig.save();
        assertEquals("false", stored().getProperty("enable4kCapture"));
        assertEquals("true", stored().getProperty("autoCopyToClipboard"));
    }
}
