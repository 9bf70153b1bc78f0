/*
 * Hooks the game's screenshot routine to attach capture metadata to each saved file. At the start
 * of grab, a snapshot from ScreenshotCaptureContext is queued; when the save callback finishes,
 * the final output file is resolved, one queued snapshot is taken in FIFO order, and both go to
 * ScreenshotPostProcessor. The queue is the only shared state, and it pairs each request with a
 * later save in call order.
 */
package JP.BrileTec.screenshotutility.mixin.client;

import JP.BrileTec.screenshotutility.metadata.ScreenshotCaptureContext;
import JP.BrileTec.screenshotutility.metadata.ScreenshotCaptureMetadata;
import JP.BrileTec.screenshotutility.post.ScreenshotPostProcessor;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenshotEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screenshot.class)
public final class ScreenshotMixin {
    /**
     * Each grab adds one entry and each processed save removes one. The concurrent queue lets add
     * and poll happen on different threads without extra locking.
     */
    private static final Queue<ScreenshotCaptureMetadata> screenshotutility$pendingMetadata =
            new ConcurrentLinkedQueue<>();

    @Inject(method = "grab(Ljava/io/File;Ljava/lang/String;Lcom/mojang/blaze3d/pipeline/RenderTarget;ILjava/util/function/Consumer;)V", at = @At("HEAD"))
    private static void screenshotutility$captureContext(
            File gameDirectory,
            String fileName,
            RenderTarget renderTarget,
            int scale,
            Consumer<Component> saveMessage,
            CallbackInfo callbackInfo
    ) {
        // Runs at HEAD, before the image is read, so the metadata reflects the moment the
        // screenshot was requested.
        screenshotutility$pendingMetadata.add(ScreenshotCaptureContext.capture());
    }

    /**
     * Mixin绑定到Forge的ScreenshotEvent回调里，在Forge允许别人改文件名之后，才拿到最终要写入的文件。
     */
    @Inject(method = "lambda$grab$1", at = @At("TAIL"))
    private static void screenshotutility$postProcess(
            NativeImage image,
            File fallbackOutputFile,
            File initialOutputFile,
            ScreenshotEvent event,
            Consumer<Component> saveMessage,
            CallbackInfo callbackInfo
    ) {
        // A non-null fallback file takes priority; otherwise the initially chosen file is used.
        File outputFile = fallbackOutputFile != null ? fallbackOutputFile : initialOutputFile;
        screenshotutility$process(screenshotutility$resolveOutputFile(outputFile, event));
    }
    /**
     * Returns the File from the event's getScreenshotFile. A null event, a missing or failing
     * method, or a non-File result all fall back to defaultFile.
     */
    private static File screenshotutility$resolveOutputFile(File defaultFile, Object event) {
        if (event == null) {
            return defaultFile;
        }
        try {
            Method getScreenshotFile = event.getClass().getMethod("getScreenshotFile");
            Object result = getScreenshotFile.invoke(event);
            return result instanceof File file ? file : defaultFile;
        } catch (ReflectiveOperationException ignored) {
            return defaultFile;
        }
    }

    private static void screenshotutility$process(File file) {
        // Returning early leaves any queued metadata in place for the next save.
        if (file == null) {
            return;
        }

        ScreenshotCaptureMetadata metadata = screenshotutility$pendingMetadata.poll();
        // If the queue is empty, a fresh capture is taken, which reflects state at save time
        // instead of request time.
        if (metadata == null) {
            metadata = ScreenshotCaptureContext.capture();
        }
        ScreenshotPostProcessor.process(file.toPath(), metadata);
    }
}
