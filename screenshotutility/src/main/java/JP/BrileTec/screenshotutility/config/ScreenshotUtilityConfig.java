/*
 * Holds two client options as public static fields and stores them in screenshotutility.properties
 * under PlatformPaths.configDir(). load resets both to defaults, then writes a fresh file if none
 * exists or otherwise reads the two keys, so a missing key keeps its default. save writes the
 * current values and creates parent directories as needed. Read and write failures are logged and
 * not rethrown, so the in-memory values stay in use.
 */
package JP.BrileTec.screenshotutility.config;

import JP.BrileTec.screenshotutility.platform.PlatformPaths;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;

@Environment(EnvType.CLIENT)
public final class ScreenshotUtilityConfig {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String FILE_NAME = "screenshotutility.properties";
    private static final boolean DEFAULT_ENABLE_4K_CAPTURE = false;
    private static final boolean DEFAULT_AUTO_COPY_TO_CLIPBOARD = true;

    public static boolean enable4kCapture = DEFAULT_ENABLE_4K_CAPTURE;
    public static boolean autoCopyToClipboard = DEFAULT_AUTO_COPY_TO_CLIPBOARD;

    private ScreenshotUtilityConfig() {
    }

    public static void load() {
        // Resetting first means a read that fails before assignment leaves the defaults rather
        // than values from an earlier load.
        applyDefaults();

        Path configPath = configPath();
        if (!Files.exists(configPath)) {
            // On first run this writes the defaults out, so the file exists afterwards.
            save();
            return;
        }

        Properties properties = new Properties();
        try (InputStream stream = Files.newInputStream(configPath)) {
            properties.load(stream);
            enable4kCapture = parseBoolean(properties.getProperty("enable4kCapture"), DEFAULT_ENABLE_4K_CAPTURE);
            autoCopyToClipboard = parseBoolean(properties.getProperty("autoCopyToClipboard"), DEFAULT_AUTO_COPY_TO_CLIPBOARD);
        } catch (IOException e) {
            LOGGER.warn("Failed to load ScreenshotUtility config: {}", configPath, e);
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
        } catch (IOException e) {
            LOGGER.warn("Failed to save ScreenshotUtility config: {}", configPath, e);
        }
    }

    /**
     * Changes only the in-memory values; save must be called to persist them.
     */
    public static void resetToDefaults() {
        applyDefaults();
    }

    private static void applyDefaults() {
        enable4kCapture = DEFAULT_ENABLE_4K_CAPTURE;
        autoCopyToClipboard = DEFAULT_AUTO_COPY_TO_CLIPBOARD;
    }

    /**
     * A present value other than "true" (ignoring case, after trimming) yields false rather than
     * the fallback; e.g. autoCopyToClipboard=yes turns that default of true off.
     */
    private static boolean parseBoolean(String value, boolean fallback) {
        if (value == null) {
            return fallback;
        }
        return Boolean.parseBoolean(value.trim());
    }

    private static Path configPath() {
        return PlatformPaths.configDir().resolve(FILE_NAME);
    }
}
