/*
 * Takes a snapshot of the running client for a screenshot: time, position and view angles,
 * dimension, session kind, world or server name and address, and a set of video options. Every
 * read has a fallback, so capture never fails on partial state. When there is no client,
 * emptyMetadata is used. Missing numbers become NaN or fixed defaults, and missing text becomes
 * "unknown" or an empty string. The three private supplier interfaces exist so option reads can be
 * wrapped in lambdas whose exceptions are caught and replaced by a default.
 */
package JP.BrileTec.screenshotutility.metadata;

import java.time.Instant;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;

public final class ScreenshotCaptureContext {
    private ScreenshotCaptureContext() {
    }

    /**
     * Level and player are checked separately, so a client with a level but no player still
     * records the dimension and keeps NaN coordinates.
     */
    public static ScreenshotCaptureMetadata capture() {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return emptyMetadata();
        }

        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        ServerData serverData = client.getCurrentServer();

        String dimension = "unknown";
        if (level != null) {
            try {
                // Any exception while resolving the dimension id is turned into "unknown" instead
                // of aborting the whole snapshot.
                dimension = safe(level.dimension().identifier().toString());
            } catch (Exception ignored) {
                dimension = "unknown";
            }
        }

        // NaN, not zero, marks "no player", because zero is a valid coordinate and angle.
        double x = Double.NaN;
        double y = Double.NaN;
        double z = Double.NaN;
        float yaw = Float.NaN;
        float pitch = Float.NaN;

        if (player != null) {
            x = player.getX();
            y = player.getY();
            z = player.getZ();
            yaw = player.getYRot();
            pitch = player.getXRot();
        }

        String session;
        // The local server check wins: a local game with server data still counts as
        // "singleplayer", and no server data plus no local server gives "unknown".
        if (client.isLocalServer()) {
            session = "singleplayer";
        } else if (serverData != null) {
            session = "multiplayer";
        } else {
            session = "unknown";
        }

        String worldName = "";
        String serverAddress = "";
        // Server data takes priority for the name, so in the case above worldName comes from the
        // server entry. A purely local game with no server data gets the literal "singleplayer".
        if (serverData != null) {
            worldName = safe(serverData.name);
            serverAddress = safe(serverData.ip);
        } else if (client.isLocalServer()) {
            worldName = "singleplayer";
        }

        Options options = client.options;
        // The options object is captured by each lambda, so a null options field or a null boxed
        // value throws inside the supplier and yields the given fallback. For example, a failed
        // fov read gives 70, and other numbers give 0.
        int renderDistance = safeInt(() -> options.renderDistance().get(), 0);
        int simulationDistance = safeInt(() -> options.simulationDistance().get(), 0);
        int fov = safeInt(() -> options.fov().get(), 70);
        int guiScale = safeInt(() -> options.guiScale().get(), 0);
        boolean vsync = safeBoolean(() -> options.enableVsync().get(), false);
        boolean fullscreen = safeBoolean(() -> options.fullscreen().get(), false);
        int framerateLimit = safeInt(() -> options.framerateLimit().get(), 0);
        // Graphics preset and cloud status are stored as their toString text, or as an empty
        // string on null or failure.
        String graphicsPreset = safeObject(() -> options.graphicsPreset().get());
        String cloudStatus = safeObject(() -> options.cloudStatus().get());

        return new ScreenshotCaptureMetadata(
            Instant.now().toString(),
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
        );
    }

    /**
     * Uses the same defaults that capture falls back to (NaN position, fov 70, false toggles), so
     * a missing client and missing fields produce identical values.
     */
    private static ScreenshotCaptureMetadata emptyMetadata() {
        return new ScreenshotCaptureMetadata(
            Instant.now().toString(),
            Double.NaN,
            Double.NaN,
            Double.NaN,
            Float.NaN,
            Float.NaN,
            "unknown",
            "unknown",
            "",
            "",
            "",
            "",
            0,
            0,
            70,
            0,
            false,
            false,
            0
        );
    }

    /**
     * Null-to-empty conversion for the text fields, so the metadata never holds a null string.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private static int safeInt(IntSupplier supplier, int fallback) {
        try {
            return supplier.getAsInt();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static boolean safeBoolean(BooleanSupplier supplier, boolean fallback) {
        try {
            return supplier.getAsBoolean();
        } catch (Exception ignored) {
            return fallback;
        }
    }

    private static String safeObject(ObjectSupplier supplier) {
        try {
            Object value = supplier.get();
            return value == null ? "" : value.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    @FunctionalInterface
    private interface IntSupplier {
        int getAsInt();
    }

    @FunctionalInterface
    private interface BooleanSupplier {
        boolean getAsBoolean();
    }

    @FunctionalInterface
    private interface ObjectSupplier {
        Object get();
    }
}
