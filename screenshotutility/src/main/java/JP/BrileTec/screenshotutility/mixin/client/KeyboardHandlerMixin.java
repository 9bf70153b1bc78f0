/*
 * Adds screenshot behaviour to key presses. At the start of keyPress, a press of the screenshot
 * key with enable4kCapture on is routed to FourKScreenshotCapture, and the normal handling is
 * cancelled. At the end of keyPress, the mod's settings and gallery keys open their screens. Only
 * key-down presses are handled; releases and repeats are ignored.
 */
package JP.BrileTec.screenshotutility.mixin.client;

import JP.BrileTec.screenshotutility.ScreenshotUtilityClient;
import JP.BrileTec.screenshotutility.ScreenshotUtilityKeyBindings;
import JP.BrileTec.screenshotutility.capture.FourKScreenshotCapture;
import JP.BrileTec.screenshotutility.config.ScreenshotUtilityConfig;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public final class KeyboardHandlerMixin {
    /**
     * When this injection cancels, keyPress returns at once, so for that press neither the vanilla
     * screenshot handling nor the shortcut handler below runs.
     */
    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void screenshotutility$capture4kScreenshot(
        long windowPointer,
        int action,
        KeyEvent event,
        CallbackInfo ci
    ) {
        if (action != GLFW.GLFW_PRESS) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client == null || client.options == null) {
            return;
        }

        if (!ScreenshotUtilityConfig.enable4kCapture) {
            return;
        }

        if (!client.options.keyScreenshot.matches(event)) {
            return;
        }

        FourKScreenshotCapture.capture(
            client,
            component -> client.execute(() -> {
                if (client.player != null) {
                    client.player.sendSystemMessage(component);
                }
            })
        );

        ci.cancel();
    }

    @Inject(method = "keyPress", at = @At("TAIL"))
    private void screenshotutility$handleShortcuts(
        long windowPointer,
        int action,
        KeyEvent event,
        CallbackInfo ci
    ) {
        if (action != GLFW.GLFW_PRESS) {
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return;
        }

        // Settings is checked first and returns, so one press opens at most one screen even if
        // both bindings match it.
        if (ScreenshotUtilityKeyBindings.OPEN_SETTINGS.matches(event)) {
            ScreenshotUtilityClient.openSettings(client.screen);
            return;
        }

        if (ScreenshotUtilityKeyBindings.OPEN_GALLERY.matches(event)) {
            ScreenshotUtilityClient.openGallery(client.screen);
        }
    }
}
