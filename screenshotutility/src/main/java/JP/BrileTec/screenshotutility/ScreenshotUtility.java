/*
 * Mod entry point holding the shared MOD_ID; onInitialize does no work.
 */
package JP.BrileTec.screenshotutility;

import net.fabricmc.api.ModInitializer;

public final class ScreenshotUtility implements ModInitializer {

    public static final String MOD_ID = "screenshotutility";

    public void onInitialize() {
    }

}
