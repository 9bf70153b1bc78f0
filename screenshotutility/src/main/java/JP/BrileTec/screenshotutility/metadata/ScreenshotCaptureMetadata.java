package JP.BrileTec.screenshotutility.metadata;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * What was true when one screenshot was taken. Coordinates and rotation are NaN when there was no
 * player.
 */
@Environment(EnvType.CLIENT)
public record ScreenshotCaptureMetadata(
        String capturedAtUtc,
        double x,
        double y,
        double z,
        float yaw,
        float pitch,
        String dimension,
        String session,
        String worldName,
        String serverAddress,
        String graphicsPreset,
        String cloudStatus,
        int renderDistance,
        int simulationDistance,
        int fov,
        int guiScale,
        boolean vsync,
        boolean fullscreen,
        int framerateLimit
) {
    public boolean hasCoordinates() {
        return !Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(z);
    }

    /**
     * Empty without coordinates. Uses the precision of the details panel: three decimals for the
     * position and two for the rotation.
     */
    public String toTpCommand() {
        if (!hasCoordinates()) {
            return "";
        }
        return String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f %.2f %.2f", x, y, z, yaw, pitch);
    }
}
