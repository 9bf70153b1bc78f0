package JP.BrileTec.screenshotutility.bootstrap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Starts the runtime under loaders that load the bundled runtime jar themselves, so nothing is
 * extracted here. The loader's own types are resolved reflectively, as the bootstrap does.
 */
final class ScreenshotUtilityUniversalRuntime {
    enum LoaderKind {
        NEOFORGE
    }

    /**
     * Set on the first client tick, so later ticks never create the entrypoint again, even when
     * creating it failed.
     */
    private static boolean launched;

    private ScreenshotUtilityUniversalRuntime() {
    }

    /**
     * Subscribes to the client tick event on the loader's bus. The runtime entrypoint is created
     * with its no-arg constructor on the first tick, when the game is ready.
     */
    static void launch(LoaderKind kind, String entrypointClassName, Object eventBus, Class<?> clientTickPostEventClass) {
        Consumer<Object> onClientTick = event -> launchOnce(entrypointClassName);
        try {
            Method addListener = eventBus.getClass().getMethod("addListener", Class.class, Consumer.class);
            addListener.invoke(eventBus, clientTickPostEventClass, onClientTick);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to subscribe ScreenshotUtility to the " + kind + " client tick.", exception);
        }
    }

    /**
     * The mod list calls className.methodName(Screen parent), which must be public and static.
     */
    static void registerConfigScreen(LoaderKind kind, String className, String methodName) {
        ModLoadingContext.get().getActiveContainer().registerExtensionPoint(
                IConfigScreenFactory.class,
                () -> (IConfigScreenFactory) (container, parent) -> createScreen(className, methodName, parent)
        );
    }

    private static synchronized void launchOnce(String className) {
        if (launched) {
            return;
        }
        launched = true;

        try {
            Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException exception) {
            throw ScreenshotUtilityRuntime.entrypointFailure(exception, className);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("ScreenshotUtility runtime entrypoint not found: " + className, exception);
        }
    }

    private static Screen createScreen(String className, String methodName, Screen parent) {
        try {
            Method factory = Class.forName(className).getMethod(methodName, Screen.class);
            return (Screen) factory.invoke(null, parent);
        } catch (InvocationTargetException exception) {
            throw ScreenshotUtilityRuntime.entrypointFailure(exception, className + "#" + methodName);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("ScreenshotUtility runtime entrypoint not found: " + className + "#" + methodName, exception);
        }
    }
}
