/*
 * Gives Mod Menu a config screen factory that delegates to
 * ScreenshotUtilityClient.createSettingsScreen with the parent screen it receives.
 */
package JP.BrileTec.screenshotutility;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ScreenshotUtilityModMenu implements ModMenuApi {

    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ScreenshotUtilityClient::createSettingsScreen;
    }
}
