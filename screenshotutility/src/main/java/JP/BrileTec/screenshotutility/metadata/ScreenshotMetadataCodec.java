/*
 * Serializes a ScreenshotCaptureMetadata into UTF-8 Java properties text and parses it back.
 * encode writes every field under a fixed key, together with format and version markers, and turns
 * null strings into empty ones. decode rejects empty, unreadable or foreign payloads. Otherwise it
 * rebuilds the record, using a default for each key that is missing or fails to parse. The keys
 * here are the stored format for the byte array that the PNG chunk writer embeds.
 */
package JP.BrileTec.screenshotutility.metadata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Optional;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ScreenshotMetadataCodec {
    /**
     * Written under "format"; decode returns empty unless the payload carries exactly this value.
     */
    private static final String FORMAT = "ScreenshotUtility";
    /**
     * Written under "version" but never read back by decode.
     */
    private static final String VERSION = "1";

    private ScreenshotMetadataCodec() {
    }

    /**
     * Numbers are written with toString so that decode's parse helpers read them back exactly, and
     * booleans become "true" or "false". Properties.store also writes a timestamp comment line, so
     * two encodings of the same metadata are not byte-identical.
     */
    public static byte[] encode(ScreenshotCaptureMetadata metadata) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("format", FORMAT);
        properties.setProperty("version", VERSION);
        // setProperty throws on a null value, so each string field goes through safe first.
        properties.setProperty("capturedAtUtc", safe(metadata.capturedAtUtc()));
        properties.setProperty("x", Double.toString(metadata.x()));
        properties.setProperty("y", Double.toString(metadata.y()));
        properties.setProperty("z", Double.toString(metadata.z()));
        properties.setProperty("yaw", Float.toString(metadata.yaw()));
        properties.setProperty("pitch", Float.toString(metadata.pitch()));
        properties.setProperty("dimension", safe(metadata.dimension()));
        properties.setProperty("session", safe(metadata.session()));
        properties.setProperty("worldName", safe(metadata.worldName()));
        properties.setProperty("serverAddress", safe(metadata.serverAddress()));
        properties.setProperty("graphicsPreset", safe(metadata.graphicsPreset()));
        properties.setProperty("cloudStatus", safe(metadata.cloudStatus()));
        properties.setProperty("renderDistance", Integer.toString(metadata.renderDistance()));
        properties.setProperty("simulationDistance", Integer.toString(metadata.simulationDistance()));
        properties.setProperty("fov", Integer.toString(metadata.fov()));
        properties.setProperty("guiScale", Integer.toString(metadata.guiScale()));
        properties.setProperty("vsync", Boolean.toString(metadata.vsync()));
        properties.setProperty("fullscreen", Boolean.toString(metadata.fullscreen()));
        properties.setProperty("framerateLimit", Integer.toString(metadata.framerateLimit()));

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Closing the writer in try-with-resources flushes buffered characters into output. Taking
        // the bytes before the block ends could miss them.
        try (OutputStreamWriter writer = new OutputStreamWriter(output, StandardCharsets.UTF_8)) {
            properties.store(writer, "ScreenshotUtility metadata");
        }
        return output.toByteArray();
    }

    /**
     * Never throws: each failure path yields Optional.empty. Fields that are absent or malformed
     * fall back to defaults instead of failing the whole decode.
     */
    public static Optional<ScreenshotCaptureMetadata> decode(byte[] payload) {
        if (payload == null || payload.length == 0) {
            return Optional.empty();
        }

        Properties properties = new Properties();
        try (InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(payload), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException | IllegalArgumentException ignored) {
            return Optional.empty();
        }

        // Valid properties text that lacks this marker is not accepted as metadata.
        if (!FORMAT.equals(properties.getProperty("format"))) {
            return Optional.empty();
        }

        // When fields are missing, the timestamp becomes the epoch string, coordinates and angles
        // become NaN, dimension and session become "unknown", and the other strings become empty.
        String capturedAt = properties.getProperty("capturedAtUtc", Instant.EPOCH.toString());
        double x = parseDouble(properties.getProperty("x"), Double.NaN);
        double y = parseDouble(properties.getProperty("y"), Double.NaN);
        double z = parseDouble(properties.getProperty("z"), Double.NaN);
        float yaw = parseFloat(properties.getProperty("yaw"), Float.NaN);
        float pitch = parseFloat(properties.getProperty("pitch"), Float.NaN);
        String dimension = properties.getProperty("dimension", "unknown");
        String session = properties.getProperty("session", "unknown");
        String worldName = properties.getProperty("worldName", "");
        String serverAddress = properties.getProperty("serverAddress", "");
        String graphicsPreset = properties.getProperty("graphicsPreset", "");
        String cloudStatus = properties.getProperty("cloudStatus", "");
        int renderDistance = parseInt(properties.getProperty("renderDistance"), 0);
        int simulationDistance = parseInt(properties.getProperty("simulationDistance"), 0);
        // fov defaults to 70, while the other ints default to 0. For example, a payload with no
        // "fov" key yields 70, and "fov=abc" also yields 70.
        int fov = parseInt(properties.getProperty("fov"), 70);
        int guiScale = parseInt(properties.getProperty("guiScale"), 0);
        // Boolean.parseBoolean is true only for "true" ignoring case, so other text such as "yes"
        // reads as false.
        boolean vsync = Boolean.parseBoolean(properties.getProperty("vsync", "false"));
        boolean fullscreen = Boolean.parseBoolean(properties.getProperty("fullscreen", "false"));
        int framerateLimit = parseInt(properties.getProperty("framerateLimit"), 0);

        return Optional.of(new ScreenshotCaptureMetadata(
            capturedAt,
            x,
            y,
            z,
            yaw,
            pitch,
            dimension,
            session,
            worldName,
            serverAddress,
            graphicsPreset,
            cloudStatus,
            renderDistance,
            simulationDistance,
            fov,
            guiScale,
            vsync,
            fullscreen,
            framerateLimit
        ));
    }

    /**
     * Catches Exception broadly. A missing key passes null, which Integer.parseInt rejects with
     * NumberFormatException, so the fallback is returned.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Double.parseDouble(null) throws NullPointerException, which the broad catch also turns into
     * the fallback; "1e3" parses as 1000.0.
     */
    private static double parseDouble(String value, double fallback) {
        try {
            return Double.parseDouble(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Follows the same pattern as parseDouble, for the yaw and pitch floats.
     */
    private static float parseFloat(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Maps null to empty so that encode can store every string field; decode cannot tell a stored
     * null from an empty string.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
