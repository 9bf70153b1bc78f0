/*
 * Registers with Mod Menu a config screen factory that builds the settings screen through
 * ScreenshotUtilityClient.createSettingsScreen.
 */
package JP.BrileTec.screenshotutility;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ScreenshotUtilityConfigMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ScreenshotUtilityClient::createSettingsScreen;
    }
}
