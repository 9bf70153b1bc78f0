/*
 * Takes a screenshot at 3840x2160 by resizing the window, main render target, game renderer and
 * GUI, rendering one frame at that size and grabbing it. If any step throws, it logs the error and
 * falls back to a plain grab, and it reports a failure message only if that grab also throws. The
 * finally block then tries to restore the previous size and render another frame. A static flag
 * drops any call that arrives while a capture is still running.
 */
package JP.BrileTec.screenshotutility.capture;

import JP.BrileTec.screenshotutility.compat.ScreenshotUtilityMinecraftCompat;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.logging.LogUtils;

import java.util.function.Consumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

public final class FourKScreenshotCapture {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int TARGET_WIDTH = 3840;
    private static final int TARGET_HEIGHT = 2160;
    /**
     * Set for the whole try/finally and checked on entry, so a nested call, such as one reached
     * from the rendering below, returns without doing anything.
     */
    private static boolean capturing;

    private FourKScreenshotCapture() {
    }

    public static void capture(Minecraft client, Consumer<Component> messageConsumer) {
        if (client == null || messageConsumer == null || capturing) {
            return;
        }

        Window window = client.getWindow();
        RenderTarget renderTarget = ScreenshotUtilityMinecraftCompat.mainRenderTarget(client);
        // Both are needed for resizing and restoring; if either is missing, nothing is changed and
        // the player gets the standard screenshot failure message.
        if (window == null || renderTarget == null) {
            messageConsumer.accept(Component.translatable("screenshot.failure", "no framebuffer"));
            return;
        }

        // Captured before any resize so the finally block can put back the original size, for
        // example 1920x1080 after a 3840x2160 capture.
        int oldWidth = window.getWidth();
        int oldHeight = window.getHeight();
        capturing = true;
        try {
            // Resize everything to 4K and render one frame before grabbing it
            window.setWidth(TARGET_WIDTH);
            window.setHeight(TARGET_HEIGHT);
            renderTarget.resize(TARGET_WIDTH, TARGET_HEIGHT);
            client.gameRenderer.resize(TARGET_WIDTH, TARGET_HEIGHT);
            client.resizeGui();

            // Runs the update, extract and render steps once with DeltaTracker.ONE, so the render
            // target holds a frame drawn at the 4K size before it is read.
            ScreenshotUtilityMinecraftCompat.updateGameRenderer(client, DeltaTracker.ONE, true);
            client.gameRenderer.extract(DeltaTracker.ONE, true);
            ScreenshotUtilityMinecraftCompat.renderGameRenderer(client, DeltaTracker.ONE, true);

            // A downscale factor of 1 keeps all 3840x2160 pixels; this five-argument overload is
            // the one ScreenshotMixin hooks to queue capture metadata.
            Screenshot.grab(client.gameDirectory, null, renderTarget, 1, messageConsumer);
        } catch (Exception exception) {
            LOGGER.warn("Failed to capture 4K screenshot.", exception);
            try {
                Screenshot.grab(client.gameDirectory, renderTarget, messageConsumer);
            } catch (Exception fallbackException) {
                // Falls back to the exception's simple class name when it has no message, so the
                // failure text still names a cause.
                String reason = fallbackException.getMessage() == null ? fallbackException.getClass().getSimpleName() : fallbackException.getMessage();
                messageConsumer.accept(Component.translatable("screenshot.failure", reason));
            }
        } finally {
            try {
                window.setWidth(oldWidth);
                window.setHeight(oldHeight);
                renderTarget.resize(oldWidth, oldHeight);
                client.gameRenderer.resize(oldWidth, oldHeight);
                client.resizeGui();
                ScreenshotUtilityMinecraftCompat.updateGameRenderer(client, DeltaTracker.ONE, true);
                client.gameRenderer.extract(DeltaTracker.ONE, true);
                ScreenshotUtilityMinecraftCompat.renderGameRenderer(client, DeltaTracker.ONE, true);
            } catch (Exception exception) {
                LOGGER.warn("Failed to restore render size after 4K screenshot.", exception);
            }
            // Cleared after the restore attempt, even when restoring threw, so later captures are
            // not blocked.
            capturing = false;
        }
    }
}
