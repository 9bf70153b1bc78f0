/*
 * Runs after a screenshot file has been written. It embeds the capture metadata into the PNG,
 * then, if autoCopyToClipboard is on, copies the image to the clipboard and shows a notice in the
 * action bar. Each step fails on its own: a metadata write error is logged and the clipboard step
 * still runs.
 */
package JP.BrileTec.screenshotutility.post;

import JP.BrileTec.screenshotutility.config.ScreenshotUtilityConfig;
import JP.BrileTec.screenshotutility.metadata.ScreenshotCaptureMetadata;
import JP.BrileTec.screenshotutility.metadata.ScreenshotMetadataPngChunkIO;
import JP.BrileTec.screenshotutility.util.ImageClipboard;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

public final class ScreenshotPostProcessor {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ScreenshotPostProcessor() {
    }

    public static void process(Path screenshotPath, ScreenshotCaptureMetadata metadata) {
        // Only an existing regular file is processed; a null or missing path ends processing
        // without writing or copying.
        if (screenshotPath == null || !Files.isRegularFile(screenshotPath)) {
            return;
        }

        try {
            ScreenshotMetadataPngChunkIO.writeMetadata(screenshotPath, metadata);
        } catch (Exception exception) {
            LOGGER.warn("Failed to write ScreenshotUtility metadata: {}", screenshotPath, exception);
        }

        if (ScreenshotUtilityConfig.autoCopyToClipboard) {
            boolean copied = ImageClipboard.copyImage(screenshotPath);
            // The notice appears only when copyImage reports success; a failed copy is silent.
            if (copied) {
                notifyOverlay("screen.screenshotutility.clipboard.image_copied");
            }
        }
    }

    /**
     * The overlay message is posted onto the client thread and skipped when there is no player.
     * Any exception from scheduling is swallowed so a notice can never break post-processing.
     */
    private static void notifyOverlay(String translationKey) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return;
        }
        try {
            client.execute(() -> {
                if (client.player != null) {
                    client.player.sendOverlayMessage(Component.translatable(translationKey));
                }
            });
        } catch (Exception ignored) {
        }
    }
}
