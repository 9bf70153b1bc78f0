/*
 * Attaches capture-time metadata to vanilla screenshots in two steps. When grab starts, a snapshot
 * of the client state is taken and queued; when the grab lambda that receives the image and output
 * file finishes, the oldest queued snapshot is taken off and passed with the file path to the post
 * processor. The queue is the only state the two injections share, and the order of their calls
 * pairs each file with its snapshot first-in, first-out.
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
     * Concurrent queue, so entries can be added and taken from different threads without extra
     * locking.
     */
    private static final Queue<ScreenshotCaptureMetadata> screenshotutility$pendingMetadata = new ConcurrentLinkedQueue<>();

    @Inject(
        method = "grab(Ljava/io/File;Ljava/lang/String;Lcom/mojang/blaze3d/pipeline/RenderTarget;ILjava/util/function/Consumer;)V",
        at = @At("HEAD")
    )
    private static void screenshotutility$captureContext(
        File gameDirectory,
        String fileName,
        RenderTarget renderTarget,
        int downscale,
        Consumer<Component> messageConsumer,
        CallbackInfo ci
    ) {
        // Taking the snapshot here, before the image is read and saved, records the player's
        // position at the moment of the request rather than after the file write.
        screenshotutility$pendingMetadata.add(ScreenshotCaptureContext.capture());
    }

    @Inject(method = "lambda$grab$1", at = @At("TAIL"))
    private static void screenshotutility$postProcess(
        NativeImage nativeImage,
        File outputFile,
        Consumer<Component> messageConsumer,
        CallbackInfo ci
    ) {
        // With no output file there is nothing to annotate, so no queued entry is consumed.
        if (outputFile == null) {
            return;
        }

        ScreenshotCaptureMetadata metadata = screenshotutility$pendingMetadata.poll();
        // An empty queue falls back to a fresh snapshot, so the file still gets metadata, taken a
        // little later.
        if (metadata == null) {
            metadata = ScreenshotCaptureContext.capture();
        }
        ScreenshotPostProcessor.process(outputFile.toPath(), metadata);
    }
}
