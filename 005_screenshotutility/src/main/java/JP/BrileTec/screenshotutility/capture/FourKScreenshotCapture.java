/*
 * Saves the client's main render target as a screenshot at its current size and reports the
 * outcome through the caller's consumer. The target comes from the compat layer, so when neither
 * known accessor exists the caller gets a failure message instead of an exception.
 */
package JP.BrileTec.screenshotutility.capture;

import JP.BrileTec.screenshotutility.compat.ScreenshotUtilityMinecraftCompat;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;

public final class FourKScreenshotCapture {

    private FourKScreenshotCapture() {
    }

    /**
     * 現在表示に使用しているバッファを直接保存する。
     * スケールや別サイズのレンダーターゲットは使わず、ウィンドウ／画面と同じ解像度・縦横比を維持する。
     */
    public static void capture(Minecraft client, Consumer<Component> messageConsumer) {
        // With no client, consumer or game directory there is nowhere to save or report, so it
        // returns without any message.
        if (client == null || messageConsumer == null || client.gameDirectory == null) {
            return;
        }

        RenderTarget renderTarget = ScreenshotUtilityMinecraftCompat.mainRenderTarget(client);
        if (renderTarget == null) {
            messageConsumer.accept(
                Component.translatable("screenshot.failure", "no framebuffer")
            );
            return;
        }

        try {
            Screenshot.grab(client.gameDirectory, renderTarget, messageConsumer);
        } catch (Exception exception) {
            // An exception without a message is reported by its simple class name, so the failure
            // text never carries a null reason.
            String reason = exception.getMessage() == null
                ? exception.getClass().getSimpleName()
                : exception.getMessage();
            messageConsumer.accept(
                Component.translatable("screenshot.failure", reason)
            );
        }
    }
}
