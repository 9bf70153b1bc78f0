/*
 * Bridges Fabric's client entrypoint to the runtime client class, which is created and run by
 * reflection once the runtime is configured.
 */
package JP.BrileTec.screenshotutility.bootstrap;

import net.fabricmc.api.ClientModInitializer;

public final class ScreenshotUtilityClientEntrypoint implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ScreenshotUtilityRuntime.invokeNoArg(
                "JP.BrileTec.screenshotutility.ScreenshotUtilityClient",
                "onInitializeClient"
        );
    }
}
