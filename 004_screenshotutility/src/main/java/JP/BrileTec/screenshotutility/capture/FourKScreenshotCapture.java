/*
 * Takes a one-off 3840x2160 screenshot by resizing the window's reported size, the main render
 * target, the game renderer and the GUI to that size, rendering one frame and grabbing it. If any
 * step of that throws, it logs the error and falls back to a normal grab, and it sends a failure
 * message to the consumer only if that grab also throws. A finally block restores every size and
 * renders again. A static flag makes a call that arrives while a capture is in progress return at
 * once.
 */
package JP.BrileTec.screenshotutility.capture;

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
     * True only from the start of the resize to the end of the finally block; a call that sees it
     * true returns without any message.
     */
    private static boolean capturing;

    private FourKScreenshotCapture() {
    }

    public static void capture(Minecraft client, Consumer<Component> messageConsumer) {
        if (client == null || messageConsumer == null) {
            return;
        }
        if (capturing) {
            return;
        }

        Window window = client.getWindow();
        RenderTarget renderTarget = client.getMainRenderTarget();
        if (window == null || renderTarget == null) {
            messageConsumer.accept(Component.translatable("screenshot.failure", "no framebuffer"));
            return;
        }

        // Saved before any change so that the finally block can restore the exact previous size.
        int oldWidth = window.getWidth();
        int oldHeight = window.getHeight();
        capturing = true;
        try {
            window.setWidth(TARGET_WIDTH);
            window.setHeight(TARGET_HEIGHT);
            renderTarget.resize(TARGET_WIDTH, TARGET_HEIGHT);
            client.gameRenderer.resize(TARGET_WIDTH, TARGET_HEIGHT);
            client.resizeGui();

            // 4K レンダリング
            client.gameRenderer.update(DeltaTracker.ONE, true);
            client.gameRenderer.extract(DeltaTracker.ONE, true);
            client.gameRenderer.render(DeltaTracker.ONE, true);

            Screenshot.grab(client.gameDirectory, null, renderTarget, 1, messageConsumer);
        } catch (Exception e) {
            LOGGER.warn("Failed to capture 4K screenshot.", e);
            try {
                // Fallback grab; no new frame is rendered first, so it reads whatever the render
                // target holds after the failed step.
                Screenshot.grab(client.gameDirectory, renderTarget, messageConsumer);
            } catch (Exception fallbackException) {
                // An exception without a message is reported by class name, so a bare
                // NullPointerException yields "NullPointerException".
                String reason = fallbackException.getMessage();
                if (reason == null) {
                    reason = fallbackException.getClass().getSimpleName();
                }
                messageConsumer.accept(Component.translatable("screenshot.failure", reason));
            }
        } finally {
            // Repeats the resize steps with the saved size and renders again, so the frame matches
            // the window; a failure here is only logged.
            try {
                window.setWidth(oldWidth);
                window.setHeight(oldHeight);
                renderTarget.resize(oldWidth, oldHeight);
                client.gameRenderer.resize(oldWidth, oldHeight);
                client.resizeGui();
                client.gameRenderer.update(DeltaTracker.ONE, true);
                client.gameRenderer.extract(DeltaTracker.ONE, true);
                client.gameRenderer.render(DeltaTracker.ONE, true);
            } catch (Exception restoreException) {
                LOGGER.warn("Failed to restore render size after 4K screenshot.", restoreException);
            }
            // Cleared in finally, so a failed capture does not block the next one.
            capturing = false;
        }
    }
}
