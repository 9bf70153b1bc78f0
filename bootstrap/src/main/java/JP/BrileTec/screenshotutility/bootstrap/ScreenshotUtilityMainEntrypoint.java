/*
 * Bridges Fabric's main entrypoint to the runtime's main class, which is created and called by
 * reflection once the runtime is configured.
 */
package JP.BrileTec.screenshotutility.bootstrap;

import net.fabricmc.api.ModInitializer;

public final class ScreenshotUtilityMainEntrypoint implements ModInitializer {
    @Override
    public void onInitialize() {
        ScreenshotUtilityRuntime.invokeNoArg(
                "JP.BrileTec.screenshotutility.ScreenshotUtility",
                "onInitialize"
        );
    }
}
