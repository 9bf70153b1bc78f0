/*
 * Serves as the NeoForge mod entry point and passes startup to a shared runtime. The constructor
 * launches the runtime with a class name, the NeoForge event bus and the client tick post event
 * class, then registers a settings screen by class and method name.
 */
package JP.BrileTec.screenshotutility.bootstrap;

import net.neoforged.fml.common.Mod;

@Mod("screenshotutility")
public final class ScreenshotUtilityNeoForgeBootstrap {
    public ScreenshotUtilityNeoForgeBootstrap() {
        ScreenshotUtilityUniversalRuntime.launch(
                ScreenshotUtilityUniversalRuntime.LoaderKind.NEOFORGE,
                "JP.BrileTec.screenshotutility.ScreenshotUtilityNeoForge",
                neoForgeEventBus(),
                neoForgeClientTickPostEventClass()
        );
        ScreenshotUtilityUniversalRuntime.registerConfigScreen(
                ScreenshotUtilityUniversalRuntime.LoaderKind.NEOFORGE,
                "JP.BrileTec.screenshotutility.ScreenshotUtilityClient",
                "createSettingsScreen"
        );
    }

    /**
     * Reads the static EVENT_BUS field reflectively; any lookup failure becomes an
     * IllegalStateException, which aborts mod construction.
     */
    private static Object neoForgeEventBus() {
        try {
            Class<?> neoForgeClass = Class.forName("net.neoforged.neoforge.common.NeoForge");
            return neoForgeClass.getField("EVENT_BUS").get(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to resolve NeoForge event bus.", exception);
        }
    }

    private static Class<?> neoForgeClientTickPostEventClass() {
        try {
            // The nested Post class is named by its binary name, so $ separates it from
            // ClientTickEvent.
            return Class.forName("net.neoforged.neoforge.client.event.ClientTickEvent$Post");
        } catch (ClassNotFoundException exception) {
            throw new IllegalStateException("Failed to resolve NeoForge client tick event class.", exception);
        }
    }
}
