/*
 * Wraps class_318.method_22690 to attach capture metadata to each saved screenshot. At HEAD it
 * queues ScreenshotCaptureContext.capture(); at TAIL it polls that queue, finds the newest .png in
 * the screenshots directory under field_1697, and passes both to ScreenshotPostProcessor.process.
 * The FIFO queue pairs each TAIL with the oldest HEAD entry not yet taken.
 */
package JP.BrileTec.screenshotutility.mixin.client;

import JP.BrileTec.screenshotutility.metadata.ScreenshotCaptureContext;
import JP.BrileTec.screenshotutility.metadata.ScreenshotCaptureMetadata;
import JP.BrileTec.screenshotutility.post.ScreenshotPostProcessor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_318;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_318.class)
public final class ScreenshotMixin {
    /**
     * Static and concurrent, so the queue is shared across calls and threads, and entries are
     * taken in the order they were added.
     */
    private static final Queue<ScreenshotCaptureMetadata> screenshotutility$pendingMetadata =
        new ConcurrentLinkedQueue<ScreenshotCaptureMetadata>();

    @Inject(method = "method_22690", at = @At("HEAD"), remap = false)
    private static void screenshotutility$captureContext(CallbackInfo ci) {
        screenshotutility$pendingMetadata.add(ScreenshotCaptureContext.capture());
    }

    @Inject(method = "method_22690", at = @At("TAIL"), remap = false)
    private static void screenshotutility$postProcess(CallbackInfo ci) {
        // Polled first, so a call that finds no file still takes its own entry off the queue.
        ScreenshotCaptureMetadata metadata = screenshotutility$pendingMetadata.poll();
        Path screenshotPath = screenshotutility$latestScreenshot();
        if (screenshotPath == null) {
            return;
        }

        // An empty queue means no HEAD entry was waiting, so the context is captured now instead,
        // after the screenshot was written.
        if (metadata == null) {
            metadata = ScreenshotCaptureContext.capture();
        }
        ScreenshotPostProcessor.process(screenshotPath, metadata);
    }

    /**
     * Returns the .png with the latest modification time, or null when the instance, field_1697,
     * the directory or any .png is missing, or listing fails.
     */
    private static Path screenshotutility$latestScreenshot() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft == null || minecraft.field_1697 == null) {
            return null;
        }

        Path screenshotDir = minecraft.field_1697.toPath().resolve("screenshots");
        if (!Files.isDirectory(screenshotDir)) {
            return null;
        }

        try (Stream<Path> files = Files.list(screenshotDir)) {
            return files
                .filter(path -> Files.isRegularFile(path))
                .filter(path -> path.getFileName().toString().toLowerCase().endsWith(".png"))
                .max((left, right) -> Long.compare(
                    screenshotutility$modified(left),
                    screenshotutility$modified(right)
                ))
                .orElse(null);
        } catch (IOException ignored) {
            return null;
        }
    }

    private static long screenshotutility$modified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignored) {
            // An unreadable timestamp ranks lowest, so any readable file beats it in the max
            // comparison.
            return Long.MIN_VALUE;
        }
    }
}
