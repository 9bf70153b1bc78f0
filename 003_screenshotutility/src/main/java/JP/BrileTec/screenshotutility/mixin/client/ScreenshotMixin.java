/*
 * Hooks the game's screenshot routine so that each saved screenshot is handed, along with metadata
 * about the moment it was taken, to the post-processor. At the start of a grab, a capture hook
 * records a metadata snapshot into a shared FIFO queue. When the save lambda finishes, a save hook
 * works out the final file, polls the oldest snapshot, and passes both on. Each hook has two
 * alternative targets for different method signatures.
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
import net.neoforged.neoforge.client.event.ScreenshotEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Group;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screenshot.class)
public final class ScreenshotMixin {
    /**
     * This holds one entry per grab start and is drained one entry per finished save. Being
     * concurrent, it supports adding and polling from different threads without extra locking.
     */
    private static final Queue<ScreenshotCaptureMetadata> screenshotutility$pendingMetadata = new ConcurrentLinkedQueue<>();

    /**
     * require = 0 lets either target be absent, while the group's min and max of 1 demand that
     * exactly one capture injector in the group applies.
     */
    @Inject(
        method = "grab(Ljava/io/File;Ljava/lang/String;Lcom/mojang/blaze3d/pipeline/RenderTarget;ILjava/util/function/Consumer;)V",
        at = @At("HEAD"),
        require = 0
    )
    @Group(name = "screenshotutility$captureContext", min = 1, max = 1)
    private static void screenshotutility$captureContext(File gameDirectory, String fileName, RenderTarget renderTarget, int downscale, Consumer<Component> messageConsumer, CallbackInfo ci) {
        screenshotutility$pendingMetadata.add(ScreenshotCaptureContext.capture());
    }

    @Inject(
        method = "grab(Ljava/io/File;Ljava/lang/String;Lcom/mojang/blaze3d/pipeline/RenderTarget;Ljava/util/function/Consumer;)V",
        at = @At("HEAD"),
        require = 0
    )
    @Group(name = "screenshotutility$captureContext", min = 1, max = 1)
    private static void screenshotutility$captureContext1_21_1(File gameDirectory, String fileName, RenderTarget renderTarget, Consumer<Component> messageConsumer, CallbackInfo ci) {
        screenshotutility$pendingMetadata.add(ScreenshotCaptureContext.capture());
    }

    /**
     * TAIL runs after the rest of the lambda body, so whatever that body does with the file is
     * finished before post-processing starts.
     */
    @Inject(
        method = "lambda$grab$1(Lcom/mojang/blaze3d/platform/NativeImage;Ljava/io/File;Lnet/neoforged/neoforge/client/event/ScreenshotEvent;Ljava/util/function/Consumer;)V",
        at = @At("TAIL"),
        require = 0
    )
    @Group(name = "screenshotutility$postProcess", min = 1, max = 1)
    private static void screenshotutility$postProcess(NativeImage nativeImage, File outputFile, ScreenshotEvent event, Consumer<Component> messageConsumer, CallbackInfo ci) {
        screenshotutility$process(screenshotutility$resolveOutputFile(outputFile, event));
    }

    @Inject(
        method = "lambda$_grab$2(Lcom/mojang/blaze3d/platform/NativeImage;Ljava/io/File;Lnet/neoforged/neoforge/client/event/ScreenshotEvent;Ljava/util/function/Consumer;)V",
        at = @At("TAIL"),
        require = 0
    )
    @Group(name = "screenshotutility$postProcess", min = 1, max = 1)
    private static void screenshotutility$postProcess1_21_1(NativeImage nativeImage, File outputFile, ScreenshotEvent event, Consumer<Component> messageConsumer, CallbackInfo ci) {
        screenshotutility$process(screenshotutility$resolveOutputFile(outputFile, event));
    }

    /**
     * Prefers the file reported by the event's getScreenshotFile. It falls back to the lambda's
     * file when the event is null, the getter is missing or throws, or the value is not a File.
     */
    private static File screenshotutility$resolveOutputFile(File outputFile, Object event) {
        if (event == null) {
            return outputFile;
        }

        try {
            Method getter = event.getClass().getMethod("getScreenshotFile");
            Object value = getter.invoke(event);
            if (!(value instanceof File file)) {
                return outputFile;
            }
            return file;
        } catch (ReflectiveOperationException ignored) {
            return outputFile;
        }
    }

    private static void screenshotutility$process(File outputFile) {
        if (outputFile == null) {
            return;
        }

        // FIFO pairing means that if grabs A and B start before either save finishes, the first
        // save gets A's metadata. When the queue is empty, a fresh snapshot is taken at save time.
        ScreenshotCaptureMetadata metadata = screenshotutility$pendingMetadata.poll();
        if (metadata == null) {
            metadata = ScreenshotCaptureContext.capture();
        }

        ScreenshotPostProcessor.process(outputFile.toPath(), metadata);
    }
}
