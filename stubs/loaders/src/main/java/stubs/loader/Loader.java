// Stand-in loader logic: starts the mods as Fabric Loader, NeoForge or Forge would, then runs the
// game with a "modconfig" console command that opens a mod's settings like a mod list does.
package stubs.loader;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

public final class Loader {
    /** What Fabric reports for one mod: the container, its metadata and its version at once. */
    private record FabricMod(String version) implements ModContainer, ModMetadata, Version {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public Version getVersion() {
            return this;
        }

        @Override
        public String getFriendlyString() {
            return version;
        }
    }

    private static final Map<String, net.neoforged.fml.ModContainer> CONTAINERS = new LinkedHashMap<>();
    private static net.neoforged.fml.ModContainer activeContainer;

    private Loader() {
    }

    public static void start() throws Exception {
        try {
            switch (Mods.loader) {
                case "fabric" -> {
                    for (String kind : List.of("preLaunch", "main", "client")) {
                        for (Mods.Mod mod : Mods.MODS) {
                            for (String className : mod.entrypoints().getOrDefault(kind, List.of())) {
                                System.out.println("[loader] Entrypoint " + kind + ": " + className);
                                // Each entrypoint is built only through a public no-argument
                                // constructor; Fabric Loader also accepts static method and field
                                // references, and entrypoints that name a language adapter.
                                Object entrypoint = create(className);
                                switch (kind) {
                                    case "preLaunch" -> ((PreLaunchEntrypoint) entrypoint).onPreLaunch();
                                    case "main" -> ((ModInitializer) entrypoint).onInitialize();
                                    default -> ((ClientModInitializer) entrypoint).onInitializeClient();
                                }
                            }
                        }
                    }
                }
                case "neoforge" -> {
                    constructAnnotated();
                    // Only ClientTickEvent.Post is posted, on the game bus at each tick;
                    // NeoForge's mod-bus lifecycle events, such as FMLClientSetupEvent, are never
                    // fired here.
                    Main.addTickListener(() -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()));
                }
                // For Forge, the @Mod classes are constructed, but no events are posted
                // afterwards.
                default -> constructAnnotated();
            }
        } catch (Throwable failure) {
            String message = failure.getMessage() != null ? failure.getMessage() : failure.toString();
            System.err.println("[loader] Mod loading failed: " + message);
            failure.printStackTrace();
            System.exit(1);
        }
        Main.addConsoleCommand("modconfig", Loader::openConfig);
        System.out.println("[loader] Starting the game in " + Mods.gameDir());
        Main.main(new String[] {"--gameDir", Mods.gameDir().toString()});
    }

    /** Constructs each mod's @Mod class while its container is the active one. */
    private static void constructAnnotated() {
        for (Mods.Mod mod : Mods.MODS) {
            net.neoforged.fml.ModContainer container = new net.neoforged.fml.ModContainer(mod.id());
            CONTAINERS.put(mod.id(), container);
            if (mod.modClass() == null) {
                continue;
            }
            System.out.println("[loader] Constructing " + mod.modClass() + " for " + mod.id());
            activeContainer = container;
            try {
                // Only a no-argument constructor is used, whereas NeoForge can pass the mod's
                // event bus, container and dist to the constructor; code in the constructor
                // reaches its container through activeContainer().
                create(mod.modClass());
            } finally {
                activeContainer = null;
            }
        }
    }

    private static Object create(String className) {
        try {
            return Class.forName(className, true, Loader.class.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException exception) {
            if (exception.getCause() instanceof RuntimeException cause) {
                throw cause;
            }
            if (exception.getCause() instanceof Error cause) {
                throw cause;
            }
            throw new IllegalStateException(exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create " + className, exception);
        }
    }

    /** Opens the first settings screen a mod offers, over the current screen, as a mod list would. */
    private static void openConfig(String argument) {
        Minecraft minecraft = Minecraft.getInstance();
        for (Mods.Mod mod : Mods.MODS) {
            Screen screen;
            try {
                screen = configScreen(mod, minecraft.screen);
            } catch (RuntimeException | LinkageError exception) {
                // A mod list keeps running when one mod's config entry is broken.
                System.out.println("[loader] The config screen of " + mod.id() + " failed: " + exception);
                continue;
            }
            if (screen != null) {
                System.out.println("[loader] Opening the config screen of " + mod.id());
                minecraft.setScreen(screen);
                return;
            }
            System.out.println("[loader] " + mod.id() + " has no config screen entry");
        }
    }

    private static Screen configScreen(Mods.Mod mod, Screen parent) {
        switch (Mods.loader) {
            case "fabric" -> {
                List<String> menus = mod.entrypoints().getOrDefault("modmenu", List.of());
                return menus.isEmpty() ? null : ((ModMenuApi) create(menus.get(0))).getModConfigScreenFactory().create(parent);
            }
            case "neoforge" -> {
                net.neoforged.fml.ModContainer container = CONTAINERS.get(mod.id());
                return container.getCustomExtension(IConfigScreenFactory.class)
                        .map(factory -> factory.createScreen(container, parent))
                        .orElse(null);
            }
            // Forge mods never get a screen here, though Forge's own mod list offers one through
            // its config screen factory extension.
            default -> {
                return null;
            }
        }
    }

    public static Optional<ModContainer> fabricMod(String id) {
        // Only minecraft is answered as a built-in id; Fabric Loader also reports built-in mods
        // such as java and fabricloader.
        if (id.equals("minecraft")) {
            return Optional.of(new FabricMod(Mods.gameVersion()));
        }
        return Mods.MODS.stream().filter(mod -> mod.id().equals(id)).findFirst().map(mod -> new FabricMod(mod.version()));
    }

    public static net.neoforged.fml.ModContainer activeContainer() {
        return activeContainer;
    }
}
