// Stand-in launcher: plays the mod loader's part for the stand-in game. It builds the game class
// loader over the game and the mods, starts mixin, then hands over to the loader logic.
package stubs.launcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    private static final String USAGE = "usage: java -jar loaders.jar --loader fabric|neoforge|forge"
            + " --game <game jar> --mods <jar>[,<jar>...] --gameDir <folder> [--version <game version>]";

    static GameClassLoader gameLoader;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        String loader = options.get("--loader");
        if (args.length % 2 != 0 || !Set.of("fabric", "neoforge", "forge").contains(loader)
                || !options.containsKey("--game") || !options.containsKey("--mods") || !options.containsKey("--gameDir")) {
            System.err.println(USAGE);
            System.exit(2);
        }
        List<Path> mods = new ArrayList<>();
        for (String mod : options.get("--mods").split(",")) {
            if (!mod.isBlank()) {
                mods.add(Path.of(mod.trim()).toAbsolutePath());
            }
        }
        Path game = Path.of(options.get("--game")).toAbsolutePath();
        // Mods come only from the --mods list, and nothing is scanned from the mods folder under
        // the game directory, unlike Fabric Loader, NeoForge and Forge, which find mod jars there.
        for (Path jar : concat(game, mods)) {
            if (!Files.isRegularFile(jar)) {
                System.err.println("[loader] No such jar: " + jar);
                System.exit(2);
            }
        }
        Path gameDir = Path.of(options.get("--gameDir")).toAbsolutePath().normalize();
        // Without --version, the game version is a fixed default rather than read from the game
        // jar as Fabric Loader does; Loader.fabricMod reports this value for minecraft.
        String version = options.getOrDefault("--version", "26.1");

        List<URL> urls = new ArrayList<>();
        for (Path jar : concat(game, mods)) {
            urls.add(GameClassLoader.toUrl(jar));
        }
        urls.add(Launcher.class.getProtectionDomain().getCodeSource().getLocation());
        gameLoader = new GameClassLoader(urls.toArray(URL[]::new), Launcher.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(gameLoader);

        // The event bus logs through log4j's API; its simple logger avoids a missing-backend warning.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinBootstrap.init();
        @SuppressWarnings("unchecked")
        List<String> configs = (List<String>) call("stubs.loader.Mods", "read",
                new Class<?>[] {String.class, List.class, Path.class, String.class}, loader, mods, gameDir, version);
        for (String config : configs) {
            System.out.println("[loader] Mixin config " + config);
            Mixins.addConfiguration(config);
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        call("stubs.loader.Loader", "start", new Class<?>[0]);
    }

    private static List<Path> concat(Path first, List<Path> rest) {
        List<Path> all = new ArrayList<>(List.of(first));
        all.addAll(rest);
        return all;
    }

    private static Object call(String className, String methodName, Class<?>[] types, Object... args) throws Exception {
        Method method = Class.forName(className, true, gameLoader).getMethod(methodName, types);
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException exception) {
            throw exception.getCause() instanceof Exception cause ? cause : exception;
        }
    }
}
