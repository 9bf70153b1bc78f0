/*
 * Holds the two capture options in public static fields and stores them as a Java properties file
 * named screenshotutility.properties in Fabric's config directory. load first resets the fields to
 * their defaults. It then either writes a new file with those defaults or reads the existing file
 * over them. save writes whatever the fields hold at that moment.
 */
package JP.BrileTec.screenshotutility.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

public final class ScreenshotUtilityConfig {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE_NAME = "screenshotutility.properties";
    private static final boolean DEFAULT_ENABLE_4K_CAPTURE = false;
    private static final boolean DEFAULT_AUTO_COPY_TO_CLIPBOARD = true;

    /**
     * Other code reads and writes these fields directly; changes stay in memory until save is
     * called.
     */
    public static boolean enable4kCapture = DEFAULT_ENABLE_4K_CAPTURE;
    public static boolean autoCopyToClipboard = DEFAULT_AUTO_COPY_TO_CLIPBOARD;

    private ScreenshotUtilityConfig() {
    }

    public static void load() {
        applyDefaults();

        Path configPath = configPath();
        // A missing file is created with the defaults that were just applied.
        if (!Files.exists(configPath)) {
            save();
            return;
        }

        Properties properties = new Properties();
        try (InputStream stream = Files.newInputStream(configPath)) {
            properties.load(stream);
            enable4kCapture = parseBoolean(properties.getProperty("enable4kCapture"), DEFAULT_ENABLE_4K_CAPTURE);
            autoCopyToClipboard = parseBoolean(properties.getProperty("autoCopyToClipboard"), DEFAULT_AUTO_COPY_TO_CLIPBOARD);
        } catch (IOException exception) {
            // On a read failure the fields keep the defaults applied at the top of load.
            LOGGER.warn("Failed to load ScreenshotUtility config: {}", configPath, exception);
        }
    }

    public static void save() {
        Path configPath = configPath();

        Properties properties = new Properties();
        properties.setProperty("enable4kCapture", Boolean.toString(enable4kCapture));
        properties.setProperty("autoCopyToClipboard", Boolean.toString(autoCopyToClipboard));

        try {
            Files.createDirectories(configPath.getParent());
            try (OutputStream stream = Files.newOutputStream(configPath)) {
                properties.store(stream, "ScreenshotUtility config");
            }
        } catch (IOException exception) {
            LOGGER.warn("Failed to save ScreenshotUtility config: {}", configPath, exception);
        }
    }

    /**
     * Changes only the in-memory values; the file keeps its old values until save runs.
     */
    public static void resetToDefaults() {
        applyDefaults();
    }

    private static void applyDefaults() {
        enable4kCapture = DEFAULT_ENABLE_4K_CAPTURE;
        autoCopyToClipboard = DEFAULT_AUTO_COPY_TO_CLIPBOARD;
    }

    /**
     * Only a missing key gives the fallback. Any other text is parsed, so " TRUE " becomes true,
     * while "yes" becomes false even when the default is true.
     */
    private static boolean parseBoolean(String value, boolean fallback) {
        if (value == null) {
            return fallback;
        }
        return Boolean.parseBoolean(value.trim());
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }
}
