package JP.BrileTec.screenshotutility;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ScreenshotUtilityConfigMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Goes through createSettingsScreen, so a failure to build the main screen falls back.
        return ScreenshotUtilityClient::createSettingsScreen;
    }
}
