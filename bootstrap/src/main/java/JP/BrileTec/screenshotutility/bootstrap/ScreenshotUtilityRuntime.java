/*
 * Chooses a runtime variant from the loaded Minecraft version and copies that variant's bundled
 * jar from the mod's resources into a per-variant cache folder under the game directory. It then
 * adds the jar to the launcher class path and registers the client mixin config. ensureConfigured
 * does this setup once, under the class lock. invokeNoArg calls it first and then creates the
 * named class by reflection and calls the named method. The jar lookup tries the fixed jar name
 * first; if that is absent, it scans the code source and the class loader's resource locations,
 * whether folders or jar files, for any .jar under the variant folder.
 */
package JP.BrileTec.screenshotutility.bootstrap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.FabricLauncherBase;

import org.spongepowered.asm.mixin.Mixins;

final class ScreenshotUtilityRuntime {
    private static final String MOD_ID = "screenshotutility";
    private static final String RUNTIME_ROOT = "META-INF/screenshotutility/runtime";
    private static final String RUNTIME_JAR_NAME = "screenshotutility-runtime.jar";

    /**
     * Set only after the jar is added and the mixin config is registered, so a failed attempt
     * leaves it false and the next call tries the whole setup again.
     */
    private static boolean configured;
    /**
     * Assigned by ensureConfigured before addBundledJar runs, because addBundledJar reads it to
     * pick the resource folder.
     */
    private static RuntimeVariant selectedVariant;

    private ScreenshotUtilityRuntime() {
    }

    /**
     * The lock makes concurrent first calls wait, so after one success the others return at the
     * flag check without copying the jar again.
     */
    static synchronized void ensureConfigured() {
        if (configured) {
            return;
        }

        // Uses the friendly version of the loaded minecraft mod; for example, "1.21.4" selects the
        // 1_21 variant.
        String minecraftVersion = FabricLoader.getInstance()
                .getModContainer("minecraft")
                .map(container -> container.getMetadata().getVersion().getFriendlyString())
                .orElse("");

        // An unsupported version throws here, before any folder is created or jar copied.
        selectedVariant = RuntimeVariant.select(minecraftVersion);

        try {
            // For the 1_21 variant this resolves to
            // gameDir/.fabric/screenshotutility-universal/mc-1_21, so each variant keeps its own
            // copy of the jar.
            Path cacheDir = FabricLoader.getInstance().getGameDir()
                    .resolve(".fabric")
                    .resolve("screenshotutility-universal")
                    .resolve(selectedVariant.cacheKey());
            Files.createDirectories(cacheDir);

            // addBundledJar reports failure as IllegalStateException rather than IOException, so
            // that failure skips the catch below and leaves configured false.
            addBundledJar(cacheDir);
            Mixins.addConfiguration("screenshotutility.client.mixins.json");
            configured = true;
            System.out.println("[ScreenshotUtility] Selected runtime " + selectedVariant.directory() + " for Minecraft " + minecraftVersion + ".");
        } catch (IOException exception) {
            throw new IllegalStateException("Failed to prepare ScreenshotUtility runtime for " + minecraftVersion + ".", exception);
        }
    }

    /**
     * Configures first so the runtime jar is already on the launcher class path when Class.forName
     * looks up the class.
     */
    static void invokeNoArg(String className, String methodName) {
        ensureConfigured();

        try {
            Class<?> type = Class.forName(className);
            // Needs an accessible no-arg constructor, and getMethod finds only public methods; a
            // failure in either becomes the "not found" IllegalStateException below.
            Object instance = type.getDeclaredConstructor().newInstance();
            Method method = type.getMethod(methodName);
            method.invoke(instance);
        } catch (InvocationTargetException exception) {
            // entrypointFailure returns the exception to throw, or throws an Error itself, so this
            // throw keeps the method's exit visible to the compiler.
            throw entrypointFailure(exception, className + "#" + methodName);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("ScreenshotUtility runtime entrypoint not found: " + className + "#" + methodName, exception);
        }
    }

    /**
     * Returns the failure to throw for a runtime entrypoint that threw; errors are thrown here.
     */
    static RuntimeException entrypointFailure(InvocationTargetException exception, String target) {
        // Rethrow unchecked failures from the runtime entrypoint unchanged.
        Throwable cause = exception.getCause();
        if (cause instanceof RuntimeException runtimeException) {
            return runtimeException;
        }
        if (cause instanceof Error error) {
            throw error;
        }
        // A checked cause, such as an IOException, is wrapped with the target written as
        // "Class#method".
        return new IllegalStateException("ScreenshotUtility runtime entrypoint failed: " + target, cause);
    }

    /**
     * Writes to the fixed file name in the cache folder and replaces any earlier copy, so every
     * setup copies the chosen jar afresh.
     */
    private static Path extractRuntimeJar(String directory, Path cacheDir) throws IOException {
        String resourceName = resolveRuntimeResource(directory);
        Path output = cacheDir.resolve(RUNTIME_JAR_NAME);

        try (InputStream input = ScreenshotUtilityRuntime.class.getClassLoader().getResourceAsStream(resourceName)) {
            if (input == null) {
                throw new IOException("Missing bundled runtime jar: " + resourceName);
            }

            Files.copy(input, output, StandardCopyOption.REPLACE_EXISTING);
        }

        return output;
    }

    /**
     * For directory "1_21", this first tries
     * "META-INF/screenshotutility/runtime/1_21/screenshotutility-runtime.jar".
     */
    private static String resolveRuntimeResource(String directory) throws IOException {
        String runtimeDirectory = RUNTIME_ROOT + "/" + directory;
        String stableResource = runtimeDirectory + "/" + RUNTIME_JAR_NAME;
        if (resourceExists(stableResource)) {
            return stableResource;
        }

        // Fall back to any jar bundled in the variant directory.
        List<String> candidates = listRuntimeJarResources(runtimeDirectory);
        if (!candidates.isEmpty()) {
            // The list is already sorted, so the first entry is the fixed name if found, otherwise
            // the alphabetically smallest path, for example "a.jar" before "b.jar".
            return candidates.get(0);
        }

        throw new IOException("Missing bundled runtime jar under "
                + runtimeDirectory + " (expected " + stableResource + " or any *.jar).");
    }

    /**
     * Opens and closes the stream only to test whether the loader can find the resource.
     */
    private static boolean resourceExists(String resourceName) throws IOException {
        try (InputStream input = ScreenshotUtilityRuntime.class.getClassLoader().getResourceAsStream(resourceName)) {
            return input != null;
        }
    }

    /**
     * Scans this class's own code source first, then every location the loader reports for the
     * folder; distinct drops names seen twice. In the sort, false orders before true, which puts
     * names ending in the fixed jar name first.
     */
    private static List<String> listRuntimeJarResources(String runtimeDirectory) throws IOException {
        List<String> candidates = new ArrayList<>();

        scanRuntimeLocation(ScreenshotUtilityRuntime.class.getProtectionDomain().getCodeSource().getLocation(), runtimeDirectory, candidates);

        Enumeration<URL> resources = ScreenshotUtilityRuntime.class.getClassLoader().getResources(runtimeDirectory);
        while (resources.hasMoreElements()) {
            scanRuntimeLocation(resources.nextElement(), runtimeDirectory, candidates);
        }

        // Prefer the stable jar name, then sort the rest alphabetically.
        return candidates.stream()
                .distinct()
                .sorted(Comparator
                        .comparing((String name) -> !name.endsWith("/" + RUNTIME_JAR_NAME))
                        .thenComparing(Comparator.naturalOrder()))
                .toList();
    }

    /**
     * A file URL is either a jar file or a folder, and a jar URL is reduced to its outer jar; any
     * other protocol adds nothing.
     */
    private static void scanRuntimeLocation(URL location, String runtimeDirectory, List<String> candidates) throws IOException {
        if (location == null) {
            return;
        }

        try {
            if ("file".equals(location.getProtocol())) {
                Path path = Path.of(location.toURI());
                if (Files.isRegularFile(path)) {
                    scanRuntimeJarFile(path, runtimeDirectory, candidates);
                } else {
                    scanRuntimeDirectory(resolveRuntimeDirectory(path, runtimeDirectory), runtimeDirectory, candidates);
                }
                return;
            }

            if ("jar".equals(location.getProtocol())) {
                String spec = location.getFile();
                // For example, "file:/mods/x.jar!/META-INF/…" yields the outer jar URL
                // "file:/mods/x.jar".
                int separator = spec.indexOf("!/");
                if (separator >= 0) {
                    URL jarUrl = new URL(spec.substring(0, separator));
                    scanRuntimeJarFile(Path.of(jarUrl.toURI()), runtimeDirectory, candidates);
                }
            }
        } catch (URISyntaxException | IllegalArgumentException exception) {
            // Path.of throws IllegalArgumentException for URIs it cannot map, so callers only need
            // to handle IOException.
            throw new IOException("Failed to inspect bundled runtime resources at " + location + ".", exception);
        }
    }

    /**
     * The code source gives a root folder, while getResources gives the variant folder itself;
     * checking the end of the path stops the relative path being added twice. Backslashes are
     * turned into slashes so the check also works with Windows paths.
     */
    private static Path resolveRuntimeDirectory(Path path, String runtimeDirectory) {
        String normalizedPath = path.toAbsolutePath().normalize().toString().replace('\\', '/');
        if (normalizedPath.endsWith(runtimeDirectory)) {
            return path;
        }
        return path.resolve(runtimeDirectory);
    }

    /**
     * Lists only direct children, and rebuilds each name as a resource path under runtimeDirectory
     * so that extractRuntimeJar can load it through the class loader.
     */
    private static void scanRuntimeDirectory(Path directory, String runtimeDirectory, List<String> candidates) throws IOException {
        if (!Files.isDirectory(directory)) {
            return;
        }

        try (var stream = Files.list(directory)) {
            stream.filter(Files::isRegularFile)
                    .map(path -> path.getFileName().toString())
                    .filter(name -> name.endsWith(".jar"))
                    .map(name -> runtimeDirectory + "/" + name)
                    .forEach(candidates::add);
        }
    }

    /**
     * The prefix test matches any depth, so a nested entry such as "…/1_21/sub/x.jar" is also a
     * candidate; a jar path that is not a regular file is skipped.
     */
    private static void scanRuntimeJarFile(Path jarPath, String runtimeDirectory, List<String> candidates) throws IOException {
        if (!Files.isRegularFile(jarPath)) {
            return;
        }

        String prefix = runtimeDirectory + "/";
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!entry.isDirectory() && name.startsWith(prefix) && name.endsWith(".jar")) {
                    candidates.add(name);
                }
            }
        }
    }

    /**
     * Wraps an extraction IOException in IllegalStateException and keeps it as the cause; a jar
     * that cannot be found anywhere ends up here.
     */
    private static void addBundledJar(Path cacheDir) {
        try {
            Path jarPath = extractRuntimeJar(selectedVariant.directory(), cacheDir);
            FabricLauncherBase.getLauncher().addToClassPath(jarPath);
        } catch (IOException exception) {
            throw new IllegalStateException("Missing bundled runtime jar: " + RUNTIME_JAR_NAME, exception);
        }
    }

    /**
     * directory names the resource folder under RUNTIME_ROOT, and cacheKey names the cache folder
     * under the game directory.
     */
    private record RuntimeVariant(String directory, String cacheKey) {
        /**
         * Prefixes are checked in this order. "1.21" is taken alone or before a dot, so "1.210" is
         * rejected, while "26.1" also matches e.g. "26.10".
         */
        private static RuntimeVariant select(String minecraftVersion) {
            // Lowercasing with ROOT keeps the match independent of the default locale; for
            // example, "26.2.1" selects 26_2 and "26.1" selects 26_1.
            String normalized = minecraftVersion == null ? "" : minecraftVersion.toLowerCase(Locale.ROOT);
            if (normalized.equals("1.21") || normalized.startsWith("1.21.")) {
                return new RuntimeVariant("1_21", "mc-1_21");
            }
            if (normalized.startsWith("26.2")) {
                return new RuntimeVariant("26_2", "mc-26_2");
            }
            if (normalized.startsWith("26.1")) {
                return new RuntimeVariant("26_1", "mc-26_1");
            }

            // Null input also reaches this point, and the message then shows "null".
            throw new IllegalStateException(
                    "screenshotutility supports Minecraft 1.21.x, 26.1.x, and 26.2.x, but found " + minecraftVersion + "."
            );
        }
    }
}
