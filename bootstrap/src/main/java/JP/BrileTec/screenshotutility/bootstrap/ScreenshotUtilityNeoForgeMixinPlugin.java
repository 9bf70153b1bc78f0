/*
 * Binds the shared mixin plugin logic to the NeoForge loader kind.
 */
package JP.BrileTec.screenshotutility.bootstrap;

public final class ScreenshotUtilityNeoForgeMixinPlugin extends AbstractScreenshotUtilityMixinPlugin {
    public ScreenshotUtilityNeoForgeMixinPlugin() {
        super(ScreenshotUtilityUniversalRuntime.LoaderKind.NEOFORGE);
    }
}
