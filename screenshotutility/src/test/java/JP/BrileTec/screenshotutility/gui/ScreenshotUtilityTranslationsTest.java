/*
 * Checks the order in which ScreenshotUtilityTranslations.text finds a string: the game's Language
 * table first, then the class's own fallback text, and last the key unchanged, with %s filled from
 * the arguments wherever a text is found. The test writes a one-key language file and builds a
 * fresh loader over that file and the test class path. It then calls everything reflectively
 * through that loader.
 */
package JP.BrileTec.screenshotutility.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The game's Language reads every en_us.json its class loader sees, and the mod's own file has all
 * the keys. So the game and the mod are loaded again in a loader that hides the mod's language
 * files and adds one test file that translates only one key.
 */
class ScreenshotUtilityTranslationsTest {
    private static final String HIDDEN = "assets/screenshotutility/lang/";

    @TempDir
    Path dir;

    @Test
    void realTranslationWinsThenFallbackThenKey() throws Exception {
        Path lang = dir.resolve("assets/testlang/lang/en_us.json");
        Files.createDirectories(lang.getParent());
        Files.writeString(lang, "{\"screen.screenshotutility.operation_failed\": \"Fehlgeschlagen: %s\"}");

        List<URL> urls = new ArrayList<>(List.of(dir.toUri().toURL()));
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        // With the platform loader as parent, game and mod classes are defined again here instead
        // of being shared with the test's loader, so Language builds its table only from what this
        // loader can see.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader()) {
            @Override
            public URL findResource(String name) {
                return name.startsWith(HIDDEN) ? null : super.findResource(name);
            }

            @Override
            public Enumeration<URL> findResources(String name) throws IOException {
                return name.startsWith(HIDDEN) ? Collections.emptyEnumeration() : super.findResources(name);
            }
        }) {
            Class<?> language = Class.forName("net.minecraft.locale.Language", true, loader);
            Object instance = language.getMethod("getInstance").invoke(null);
            assertEquals("screen.screenshotutility.deleted",
                language.getMethod("getOrDefault", String.class).invoke(instance, "screen.screenshotutility.deleted"),
                "the mod's language file is hidden");

            // The class is taken by name through the new loader, because the class literal alone
            // names the test loader's copy, whose Language still has the real translations.
            Class<?> translations = Class.forName(ScreenshotUtilityTranslations.class.getName(), true, loader);
            var plain = translations.getMethod("text", String.class);
            var withArgs = translations.getMethod("text", String.class, Object[].class);

            // The test file's translation wins, and its %s takes the argument.
            assertEquals("Fehlgeschlagen: disk full",
                withArgs.invoke(null, "screen.screenshotutility.operation_failed", new Object[] {"disk full"}));

            // These keys are missing from the table, so the fallback English text is used.
            assertEquals("Deleted: a.png", withArgs.invoke(null, "screen.screenshotutility.deleted", new Object[] {"a.png"}));
            assertEquals("Refresh", plain.invoke(null, "screen.screenshotutility.action.refresh"));

            // An unknown key comes back as the key itself, and any arguments are then ignored.
            assertEquals("screen.screenshotutility.nope", plain.invoke(null, "screen.screenshotutility.nope"));
            assertEquals("screen.screenshotutility.nope",
                withArgs.invoke(null, "screen.screenshotutility.nope", new Object[] {"x"}));
        }
    }
}
