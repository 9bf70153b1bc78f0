package JP.BrileTec.screenshotutility;

import JP.BrileTec.screenshotutility.config.ScreenshotUtilityConfig;
import JP.BrileTec.screenshotutility.gui.ScreenshotGalleryScreen;
import JP.BrileTec.screenshotutility.gui.ScreenshotUtilityConfigScreen;

import net.fabricmc.api.ClientModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenshotUtilityClient implements ClientModInitializer {

    public void onInitializeClient() {
        // Both mappings are registered before the config is read.
        ScreenshotUtilityKeyBindings.bootstrap();
        // Reads the properties file, or writes one with defaults if it does not exist yet.
        ScreenshotUtilityConfig.load();
    }

    /**
     * Does nothing if there is no client instance; the parent is handed to the gallery screen.
     */
    public static void openGallery(Screen parent) {
        Minecraft client = Minecraft.getInstance();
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
        client.setScreen(ScreenshotUtilityConfigScreen.create(parent));
    }
}
