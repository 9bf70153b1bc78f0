/*
 * Forge entry point that runs the common initializer, then the client initializer, on
 * construction.
 */
package JP.BrileTec.screenshotutility;

import net.minecraftforge.fml.common.Mod;

@Mod("screenshotutility")
public final class ScreenshotUtilityForge {
    public ScreenshotUtilityForge() {
        new ScreenshotUtility().onInitialize();
        new ScreenshotUtilityClient().onInitializeClient();
    }
}
