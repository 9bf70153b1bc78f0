/*
 * Client entry point that forces the key-binding class to initialize at startup and then loads the
 * saved options. Its static helpers open the gallery or settings screen through
 * class_310.method_1551(), and do nothing when that returns null. Building the settings screen
 * tries ScreenshotUtilityConfigScreen.create first and falls back to
 * ScreenshotUtilityFallbackConfigScreen.
 */
package JP.BrileTec.screenshotutility;

import JP.BrileTec.screenshotutility.config.ScreenshotUtilityConfig;
import JP.BrileTec.screenshotutility.gui.ScreenshotGalleryScreen;
import JP.BrileTec.screenshotutility.gui.ScreenshotUtilityConfigScreen;
import JP.BrileTec.screenshotutility.gui.ScreenshotUtilityFallbackConfigScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ScreenshotUtilityClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ScreenshotUtilityKeyBindings.bootstrap();
        ScreenshotUtilityConfig.load();
    }

    public static void openGallery(class_437 parent) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.method_1507(new ScreenshotGalleryScreen(parent));
    }

    public static void openSettings(class_437 parent) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        client.method_1507(createSettingsScreen(parent));
    }

    public static class_437 createSettingsScreen(class_437 parent) {
        // Catching LinkageError covers errors such as NoClassDefFoundError when a class the main
        // screen needs cannot be loaded at runtime, so settings still open without it.
        try {
            return ScreenshotUtilityConfigScreen.create(parent);
        } catch (LinkageError | RuntimeException ignored) {
            System.out.println("[ScreenshotUtility] Simple GUI API settings screen is unavailable; using fallback settings.");
            return new ScreenshotUtilityFallbackConfigScreen(parent);
        }
    }
}
