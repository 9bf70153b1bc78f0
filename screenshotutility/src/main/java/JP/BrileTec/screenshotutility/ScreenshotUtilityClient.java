/*
 * Client initialization runs the key binding bootstrap before loading the config. The static
 * helpers put the gallery or settings screen over a parent screen, and the settings screen falls
 * back to a plain one when the Simple GUI API screen cannot be built.
 */
package JP.BrileTec.screenshotutility;

import JP.BrileTec.screenshotutility.config.ScreenshotUtilityConfig;
import JP.BrileTec.screenshotutility.gui.ScreenshotGalleryScreen;
import JP.BrileTec.screenshotutility.gui.ScreenshotUtilityConfigScreen;
import JP.BrileTec.screenshotutility.gui.ScreenshotUtilityFallbackConfigScreen;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenshotUtilityClient implements ClientModInitializer {

    public void onInitializeClient() {
        ScreenshotUtilityKeyBindings.bootstrap();
        ScreenshotUtilityConfig.load();
    }

    public static void openGallery(Screen parent) {
        Minecraft client = Minecraft.getInstance();
        // With no client instance there is nothing to show a screen on, so the call does nothing.
        if (client == null) {
            return;
        }
        client.setScreen(new ScreenshotGalleryScreen(parent));
    }

    public static void openSettings(Screen parent) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return;
        }
        client.setScreen(createSettingsScreen(parent));
    }

    public static Screen createSettingsScreen(Screen parent) {
        try {
            return ScreenshotUtilityConfigScreen.create(parent);
        } catch (LinkageError | RuntimeException ignored) {
            System.out.println("[ScreenshotUtility] Simple GUI API settings screen is unavailable; using fallback settings.");
            return new ScreenshotUtilityFallbackConfigScreen(parent);
        }
    }
}
