// Stand-in of the game's Language: English text from every assets/<namespace>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import org.slf4j.Logger;

public final class Language {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Language instance;

    /**
     * Fixed English for game keys; a lang file with the same key replaces one.
     */
    private final Map<String, String> entries = new HashMap<>(Map.ofEntries(
        Map.entry("gui.done", "Done"),
        Map.entry("gui.cancel", "Cancel"),
        Map.entry("screenshot.success", "Saved screenshot as %s"),
        Map.entry("screenshot.failure", "Couldn't save screenshot: %s"),
        Map.entry("narrator.screen.title", "Title Screen"),
        Map.entry("menu.singleplayer", "Singleplayer"),
        Map.entry("menu.quit", "Quit Game"),
        Map.entry("menu.game", "Game Menu"),
        Map.entry("menu.paused", "Game Paused"),
        Map.entry("menu.returnToGame", "Back to Game"),
        Map.entry("menu.returnToMenu", "Save and Quit to Title"),
        Map.entry("key.screenshot", "Take Screenshot")));

    /** Read on first use, from the class path of the game's class loader. */
    public static synchronized Language getInstance() {
        // Only English is loaded, once; the game loads the selected language and reloads it with
        // resources.
        if (instance == null) {
            instance = new Language();
            ClassLoader loader = Language.class.getClassLoader();
            try {
                List<String> namespaces = new ArrayList<>();
                // Every class path root named assets is scanned, in place of the game's resource
                // packs.
                for (URL root : Collections.list(loader.getResources("assets"))) {
                    namespaces.addAll(namespaces(root));
                }
                for (String namespace : namespaces.stream().distinct().toList()) {
                    for (URL file : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                        try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
                            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                                instance.entries.put(entry.getKey(), entry.getValue().getAsString());
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                LOGGER.warn("Couldn't read the language files", exception);
            }
        }
        return instance;
    }

    private static List<String> namespaces(URL root) throws Exception {
        List<String> names = new ArrayList<>();
        if ("file".equals(root.getProtocol())) {
            File[] folders = new File(root.toURI()).listFiles(File::isDirectory);
            for (File folder : folders == null ? new File[0] : folders) {
                names.add(folder.getName());
            }
        } else if (root.openConnection() instanceof JarURLConnection connection) {
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                jar.stream().map(entry -> entry.getName().split("/"))
                    .filter(parts -> parts.length == 4 && parts[2].equals("lang") && parts[3].equals("en_us.json"))
                    .forEach(parts -> names.add(parts[1]));
            }
        }
        return names;
    }

    /** An unknown key reads as the key itself. */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
