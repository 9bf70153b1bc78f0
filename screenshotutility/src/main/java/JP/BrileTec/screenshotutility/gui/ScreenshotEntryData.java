/*
 * Client-only immutable record describing one screenshot file by path, name, size in bytes and UTC
 * modification time, with capture metadata that may be null.
 */
package JP.BrileTec.screenshotutility.gui;

import JP.BrileTec.screenshotutility.metadata.ScreenshotCaptureMetadata;

import java.nio.file.Path;
import java.time.Instant;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record ScreenshotEntryData(
        Path path,
        String fileName,
        long fileSizeBytes,
        Instant lastModifiedUtc,
        ScreenshotCaptureMetadata metadata
) {
    /**
     * Callers should check this before reading metadata, since a null component means no capture
     * details exist.
     */
    public boolean hasMetadata() {
        return metadata != null;
    }
}
