/*
 * Hooks the game's screenshot saving so that every written file gets post-processed. On entry to
 * the five-argument grab, capture metadata is recorded in a queue. When the file-writing lambda
 * finishes, the oldest queued entry is polled and passed with the file path to
 * ScreenshotPostProcessor. Pairing is by first-in, first-out order, so entry N belongs to the Nth
 * write.
 */
package JP.BrileTec.screenshotutility.mixin.client;

import JP.BrileTec.screenshotutility.metadata.ScreenshotCaptureContext;
import JP.BrileTec.screenshotutility.metadata.ScreenshotCaptureMetadata;
import JP.BrileTec.screenshotutility.post.ScreenshotPostProcessor;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screenshot.class)
public final class ScreenshotMixin {
    /**
     * Hand-off between the grab entry hook and the file-write hook; the concurrent queue lets the
     * two hooks add and poll from different threads.
     */
    private static final Queue<ScreenshotCaptureMetadata> screenshotutility$pendingMetadata = new ConcurrentLinkedQueue<>();

    @Inject(method = "grab(Ljava/io/File;Ljava/lang/String;Lcom/mojang/blaze3d/pipeline/RenderTarget;ILjava/util/function/Consumer;)V", at = @At("HEAD"))
    private static void screenshotutility$captureContext(
            File gameDirectory,
            String fileName,
            RenderTarget renderTarget,
            int downscale,
            Consumer<Component> messageConsumer,
            CallbackInfo ci
    ) {
        screenshotutility$pendingMetadata.add(ScreenshotCaptureContext.capture());
    }

    // The lambda that writes the image file, under its development and intermediary names
    @Inject(
            method = {
                    "lambda$grab$1",
                    "lambda$grab$3",
                    "method_22691"
            },
            at = @At("TAIL")
    )
    private static void screenshotutility$postProcess(
            NativeImage nativeImage,
            File outputFile,
            Consumer<Component> messageConsumer,
            CallbackInfo ci
    ) {
        // Returns before polling, so no queued metadata is consumed for a write without an output
        // file.
        if (outputFile == null) {
            return;
        }

        ScreenshotCaptureMetadata metadata = screenshotutility$pendingMetadata.poll();
        // An empty queue means no matching entry hook ran; metadata is then captured now, at write
        // time rather than when the grab began.
        if (metadata == null) {
            metadata = ScreenshotCaptureContext.capture();
        }
        ScreenshotPostProcessor.process(outputFile.toPath(), metadata);
    }
}
