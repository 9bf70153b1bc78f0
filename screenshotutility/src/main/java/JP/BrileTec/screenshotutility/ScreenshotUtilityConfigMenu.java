package JP.BrileTec.screenshotutility;

import JP.BrileTec.screenshotutility.gui.ScreenshotUtilityConfigScreen;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ScreenshotUtilityConfigMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Uses the main screen directly, without the fallback in createSettingsScreen, so a
        // failure to build it is not caught here.
        return ScreenshotUtilityConfigScreen::create;
    }
}
