package JP.BrileTec.screenshotutility;

/**
 * The runtime's NeoForge entry, created by the universal bootstrap on the first client tick.
 */
public final class ScreenshotUtilityNeoForge {
    /**
     * Runs common initialization before client initialization.
     */
    public ScreenshotUtilityNeoForge() {
        new ScreenshotUtility().onInitialize();
        new ScreenshotUtilityClient().onInitializeClient();
    }
}
