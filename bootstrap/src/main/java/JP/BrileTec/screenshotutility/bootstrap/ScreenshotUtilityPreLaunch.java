/*
 * Sets up the runtime at pre-launch, before any main or client entrypoint runs, through
 * ensureConfigured.
 */
package JP.BrileTec.screenshotutility.bootstrap;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

public final class ScreenshotUtilityPreLaunch implements PreLaunchEntrypoint {
    @Override
    public void onPreLaunch() {
        ScreenshotUtilityRuntime.ensureConfigured();
    }
}
