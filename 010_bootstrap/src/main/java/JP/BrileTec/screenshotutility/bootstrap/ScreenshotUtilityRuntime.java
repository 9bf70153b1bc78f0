/*
 * Picks a Minecraft-version-specific runtime jar bundled inside this mod, copies it into a
 * per-version cache folder under the game directory, adds it to the Fabric launcher classpath and
 * registers the client mixin config. ensureConfigured does this at most once per process behind a
 * flag. invokeNoArg calls it first, then reflectively builds a class from that jar and runs one of
 * its methods, so entrypoints can name classes that only resolve once the jar is on the classpath.
 */
package JP.BrileTec.screenshotutility.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.FabricLauncherBase;

import org.spongepowered.asm.mixin.Mixins;

final class ScreenshotUtilityRuntime {
    private static final String MOD_ID = "screenshotutility";
    private static final String RUNTIME_ROOT = "META-INF/screenshotutility/runtime";
    private static final String RUNTIME_JAR_NAME = "screenshotutility-runtime.jar";

    /**
     * Set only after the jar is added and the mixins are registered, so a failed attempt leaves it
     * false and the next call tries again.
     */
    private static boolean configured;
    /**
     * addBundledJar reads this, so it must be assigned before that call.
     */
    private static RuntimeVariant selectedVariant;

    private ScreenshotUtilityRuntime() {
    }

    /**
     * Synchronized so concurrent callers cannot extract and add the jar twice.
     */
    static synchronized void ensureConfigured() {
        if (configured) {
            return;
        }

        // If no minecraft container is found, this yields an empty string, which select rejects
        // with an IllegalStateException.
        String minecraftVersion = FabricLoader.getInstance()
                .getModContainer("minecraft")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("");
        selectedVariant = RuntimeVariant.select(minecraftVersion);

        try {
            // For example, version 1.21.4 selects cache key mc-1_21, giving the folder
            // .fabric/screenshotutility-universal/mc-1_21 inside the game directory.
            Path cacheDir = FabricLoader.getInstance().getGameDir()
                    .resolve(".fabric")
                    .resolve("screenshotutility-universal")
                    .resolve(selectedVariant.cacheKey());
            Files.createDirectories(cacheDir);

            addBundledJar(cacheDir);
            Mixins.addConfiguration("screenshotutility.client.mixins.json");

            configured = true;
            System.out.println("[ScreenshotUtility] Selected runtime " + selectedVariant.directory()
                    + " for Minecraft " + minecraftVersion + ".");
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to prepare ScreenshotUtility runtime for "
                    + minecraftVersion + ".", exception);
        }
    }

    static void invokeNoArg(String className, String methodName) {
        ensureConfigured();
        try {
            Class<?> type = Class.forName(className);
            // The target class needs an accessible no-argument constructor, and getMethod only
            // finds a public method with no parameters.
            Object instance = type.getDeclaredConstructor().newInstance();
            Method method = type.getMethod(methodName);
            method.invoke(instance);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("ScreenshotUtility runtime entrypoint failed: "
                    + className + "#" + methodName, cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("ScreenshotUtility runtime entrypoint not found: "
                    + className + "#" + methodName, exception);
        }
    }

    private static Path extractRuntimeJar(String directory, Path cacheDir) throws IOException {
        // For directory 1_21 this looks up
        // META-INF/screenshotutility/runtime/1_21/screenshotutility-runtime.jar through this
        // class's loader.
        String resourceName = RUNTIME_ROOT + "/" + directory + "/" + RUNTIME_JAR_NAME;
        Path output = cacheDir.resolve(RUNTIME_JAR_NAME);
        try (InputStream input = ScreenshotUtilityRuntime.class.getClassLoader().getResourceAsStream(resourceName)) {
            if (input == null) {
                throw new IOException("Missing bundled runtime jar: " + resourceName);
            }
            // REPLACE_EXISTING overwrites any jar left in the cache by an earlier launch, so the
            // copied jar matches the bundled one.
            Files.copy(input, output, StandardCopyOption.REPLACE_EXISTING);
        }
        return output;
    }

    private static void addBundledJar(Path cacheDir) {
        try {
            Path jarPath = extractRuntimeJar(selectedVariant.directory(), cacheDir);
            FabricLauncherBase.getLauncher().addToClassPath(jarPath);
        } catch (IOException exception) {
            // Copy failures reach this branch too, not only a missing resource, under the same
            // message.
            throw new IllegalStateException("Missing bundled runtime jar: " + RUNTIME_JAR_NAME, exception);
        }
    }

    private record RuntimeVariant(String directory, String cacheKey) {
        private static RuntimeVariant select(String minecraftVersion) {
            // Lowercasing with the root locale keeps matching independent of the user's default
            // locale.
            String normalized = minecraftVersion == null ? "" : minecraftVersion.toLowerCase(Locale.ROOT);
            // "1.21" itself or a "1.21." prefix, so "1.210" matches neither branch and is rejected.
            // A "26.1" prefix also accepts any version beginning with those characters.
            if (normalized.equals("1.21") || normalized.startsWith("1.21.")) {
                return new RuntimeVariant("1_21", "mc-1_21");
            }
            if (normalized.startsWith("26.1")) {
                return new RuntimeVariant("26_1", "mc-26_1");
            }
            throw new IllegalStateException("screenshotutility supports Minecraft 1.21.x and 26.1.x, "
                    + "but found " + minecraftVersion + ".");
        }
    }
}
