/*
 * Hooks the game's screenshot routine so that context metadata is recorded when a capture starts
 * and is paired with the written image file when it finishes. Each phase targets two method
 * signatures. Each hook has require = 0, and each phase's group has min and max of 1, so exactly
 * one injection per phase must apply. The start hooks push metadata onto the shared queue. The
 * finish hooks resolve the output file and poll that queue, capturing fresh metadata if it is
 * empty, then hand both to the post-processor.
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
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screenshot.class)
public final class ScreenshotMixin {
    // Metadata captured when a screenshot starts, consumed once its file has been written.
    private static final Queue<ScreenshotCaptureMetadata> screenshotutility$pendingMetadata = new ConcurrentLinkedQueue<>();

    @Inject(
        method = "grab(Ljava/io/File;Ljava/lang/String;Lcom/mojang/blaze3d/pipeline/RenderTarget;ILjava/util/function/Consumer;)V",
        at = @At("HEAD"),
        require = 0
    )
    @Group(name = "screenshotutility$captureContext", min = 1, max = 1)
    private static void screenshotutility$captureContext(File directory, String fileName, RenderTarget renderTarget, int scale, Consumer<Component> callback, CallbackInfo ci) {
        // Injected at HEAD, so the context is captured before the image is grabbed, reflecting the
        // moment of the request.
        screenshotutility$pendingMetadata.add(ScreenshotCaptureContext.capture());
    }

    @Inject(
        method = "grab(Ljava/io/File;Ljava/lang/String;Lcom/mojang/blaze3d/pipeline/RenderTarget;Ljava/util/function/Consumer;)V",
        at = @At("HEAD"),
        require = 0
    )
    @Group(name = "screenshotutility$captureContext", min = 1, max = 1)
    private static void screenshotutility$captureContext1_21_1(File directory, String fileName, RenderTarget renderTarget, Consumer<Component> callback, CallbackInfo ci) {
        // Same queueing as the scaled variant, for the signature without the int scale argument.
        screenshotutility$pendingMetadata.add(ScreenshotCaptureContext.capture());
    }

    @Inject(
        method = "lambda$grab$1(Lcom/mojang/blaze3d/platform/NativeImage;Ljava/io/File;Ljava/io/File;Lnet/minecraftforge/client/event/ScreenshotEvent;Ljava/util/function/Consumer;)V",
        at = @At("TAIL"),
        require = 0
    )
    @Group(name = "screenshotutility$postProcess", min = 1, max = 1)
    private static void screenshotutility$postProcess(NativeImage image, File destination, File beforeForgeFile, ScreenshotEvent event, Consumer<Component> callback, CallbackInfo ci) {
        // The destination file wins, and the pre-Forge file is used only when destination is null.
        File fallback = destination != null ? destination : beforeForgeFile;
        screenshotutility$process(screenshotutility$resolveOutputFile(fallback, event));
    }

    @Inject(
        method = "lambda$_grab$2(Lcom/mojang/blaze3d/platform/NativeImage;Ljava/io/File;Lnet/minecraftforge/client/event/ScreenshotEvent;Ljava/util/function/Consumer;)V",
        at = @At("TAIL"),
        require = 0
    )
    @Group(name = "screenshotutility$postProcess", min = 1, max = 1)
    private static void screenshotutility$postProcess1_21_1(NativeImage image, File destination, ScreenshotEvent event, Consumer<Component> callback, CallbackInfo ci) {
        screenshotutility$process(screenshotutility$resolveOutputFile(destination, event));
    }

    // Prefers the file reported by the event, looked up reflectively; otherwise uses the fallback.
    private static File screenshotutility$resolveOutputFile(File fallback, Object event) {
        // Without an event there is nothing to query, so the fallback file is returned directly.
        if (event == null) {
            return fallback;
        }
        try {
            // getMethod finds only public methods. A missing getter or a throwing call lands in
            // the catch and falls through to the fallback.
            Method getter = event.getClass().getMethod("getScreenshotFile");
            Object value = getter.invoke(event);
            // A null or non-File result also falls through to the fallback.
            if (value instanceof File file) {
                return file;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        return fallback;
    }

    private static void screenshotutility$process(File output) {
        // With no output file the method returns before polling, so any queued metadata stays for
        // a later screenshot.
        if (output == null) {
            return;
        }
        ScreenshotCaptureMetadata metadata = screenshotutility$pendingMetadata.poll();
        // An empty queue gets metadata captured now, so the post-processor always receives a
        // non-null value.
        if (metadata == null) {
            metadata = ScreenshotCaptureContext.capture();
        }
        ScreenshotPostProcessor.process(output.toPath(), metadata);
    }
}
