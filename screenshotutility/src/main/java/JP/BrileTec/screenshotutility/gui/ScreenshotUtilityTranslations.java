/*
 * Builds translated text components and falls back to built-in English strings when the active
 * language has no entry for a key. tr first creates a normal translatable component; only if its
 * rendered text equals the key itself does it look in the fallback table and, on a hit, format the
 * English text with the arguments into a literal component. The text variants render the same
 * result to a plain string. Keys absent from both the language and the table return the
 * translatable component, which renders as the raw key.
 */
package JP.BrileTec.screenshotutility.gui;

import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class ScreenshotUtilityTranslations {
    /**
     * English strings keyed by translation key; entries containing %s are filled by
     * formatFallback. Map.ofEntries rejects duplicate keys, so adding a key that already exists
     * makes class initialization fail.
     */
    private static final Map<String, String> FALLBACKS = Map.ofEntries(
        Map.entry("screen.screenshotutility.title", "ScreenshotUtility Gallery"),
        Map.entry("screen.screenshotutility.settings.title", "ScreenshotUtility Settings"),
        Map.entry("screen.screenshotutility.settings.desc", "Settings options can be configured here."),
        Map.entry("screen.screenshotutility.settings.open_gallery", "Open Picture List"),
        Map.entry("screen.screenshotutility.settings.tab.general", "General"),
        Map.entry("screen.screenshotutility.settings.tab.keys", "Keys"),
        Map.entry("screen.screenshotutility.settings.option.enable_4k", "Safe screenshot capture (current resolution)"),
        Map.entry("screen.screenshotutility.settings.option.auto_clipboard", "Auto-copy screenshot to clipboard"),
        Map.entry("screen.screenshotutility.open_settings", "Open Settings"),
        Map.entry("screen.screenshotutility.header", "Picture Browser"),
        Map.entry("screen.screenshotutility.tabs", "All"),
        Map.entry("screen.screenshotutility.search.placeholder", "Search by filename or dimension"),
        Map.entry("screen.screenshotutility.search.tooltip", "Type a search query"),
        Map.entry("screen.screenshotutility.search.button", "Search"),
        Map.entry("screen.screenshotutility.search.no_results", "No search results."),
        Map.entry("screen.screenshotutility.empty", "No screenshots were found."),
        Map.entry("screen.screenshotutility.detail_empty", "Select a screenshot to view metadata."),
        Map.entry("screen.screenshotutility.detail.no_selection", "Select a screenshot."),
        Map.entry("screen.screenshotutility.detail.section", "Details"),
        Map.entry("screen.screenshotutility.viewer.hint", "Wheel: Zoom  Drag: Pan  Double-click: Close  R: Reset  Esc: Back"),
        Map.entry("screen.screenshotutility.hint_open", "Open with F8"),
        Map.entry("screen.screenshotutility.action.refresh", "Refresh"),
        Map.entry("screen.screenshotutility.action.open_folder", "Open Folder"),
        Map.entry("screen.screenshotutility.action.open_file", "Open File"),
        Map.entry("screen.screenshotutility.action.copy_path", "Copy Path"),
        Map.entry("screen.screenshotutility.action.copy_tp", "Copy /tp"),
        Map.entry("screen.screenshotutility.action.delete", "Delete"),
        Map.entry("screen.screenshotutility.deleted", "Deleted: %s"),
        Map.entry("screen.screenshotutility.copy_tp_unavailable", "No coordinate metadata in this screenshot."),
        Map.entry("screen.screenshotutility.operation_failed", "Operation failed: %s"),
        Map.entry("screen.screenshotutility.detail.file", "File"),
        Map.entry("screen.screenshotutility.detail.saved_at", "Saved"),
        Map.entry("screen.screenshotutility.detail.size", "Size"),
        Map.entry("screen.screenshotutility.detail.dimension", "Dimension"),
        Map.entry("screen.screenshotutility.detail.position", "Position"),
        Map.entry("screen.screenshotutility.detail.rotation", "Rotation"),
        Map.entry("screen.screenshotutility.detail.session", "Session"),
        Map.entry("screen.screenshotutility.detail.graphics", "Graphics"),
        Map.entry("screen.screenshotutility.detail.render_distance", "Render Distance"),
        Map.entry("screen.screenshotutility.detail.sim_distance", "Simulation Distance"),
        Map.entry("screen.screenshotutility.detail.fov", "FOV"),
        Map.entry("screen.screenshotutility.detail.gui_scale", "GUI Scale"),
        Map.entry("screen.screenshotutility.detail.vsync", "VSync"),
        Map.entry("screen.screenshotutility.detail.fullscreen", "Fullscreen"),
        Map.entry("screen.screenshotutility.detail.framerate", "FPS Limit"),
        Map.entry("screen.screenshotutility.detail.captured_at", "Captured"),
        Map.entry("screen.screenshotutility.detail.no_metadata", "No embedded ScreenshotUtility metadata."),
        Map.entry("screen.screenshotutility.clipboard.copied_path", "Path copied."),
        Map.entry("screen.screenshotutility.clipboard.copied_tp", "/tp command copied."),
        Map.entry("screen.screenshotutility.clipboard.image_copied", "Screenshot copied to clipboard."),
        Map.entry("button.screenshotutility.open_gallery", "Photo List"),
        Map.entry("key.screenshotutility.open_gallery", "Open Picture List"),
        Map.entry("key.screenshotutility.open_settings", "Open Settings"),
        Map.entry("key.categories.screenshotutility.general", "ScreenshotUtility"),
        Map.entry("simpleguiapi.tab.all", "All"),
        Map.entry("simpleguiapi.button.reset", "Reset"),
        Map.entry("simpleguiapi.tooltip.reset_setting", "Reset this setting"),
        Map.entry("simpleguiapi.hint.key_capture", "Press a key to bind (Esc to unbind)"),
        Map.entry("simpleguiapi.value.on", "ON"),
        Map.entry("simpleguiapi.value.off", "OFF"),
        Map.entry("simpleguiapi.value.press_key", "Press key...")
    );

    private ScreenshotUtilityTranslations() {
    }

    /**
     * The explicit empty array makes this call bind to the varargs overload rather than recursing
     * into itself.
     */
    public static Component tr(String key) {
        return tr(key, new Object[0]);
    }

    public static Component tr(String key, Object... args) {
        Component translated = Component.translatable(key, args);
        // Missing translations are detected by comparing rendered text with the key, so a language
        // entry whose value is exactly its own key also counts as missing.
        if (!isMissingTranslation(translated, key)) {
            return translated;
        }

        String fallback = FALLBACKS.get(key);
        // A key with no fallback returns the translatable component unchanged, so the raw key is
        // still shown instead of empty text.
        if (fallback == null) {
            return translated;
        }
        return Component.literal(formatFallback(fallback, args));
    }

    /**
     * Goes through the no-argument tr, so a fallback containing %s comes back with the specifier
     * unformatted.
     */
    public static String text(String key) {
        return tr(key).getString();
    }

    public static String text(String key, Object... args) {
        return tr(key, args).getString();
    }

    private static boolean isMissingTranslation(Component translated, String key) {
        return translated.getString().equals(key);
    }

    /**
     * Each argument is turned into text first: components render through getString, anything else
     * through String.valueOf, so a null argument becomes "null". For example, "Deleted: %s" with a
     * component rendering as shot.png gives "Deleted: shot.png".
     */
    private static String formatFallback(String text, Object... args) {
        // Without arguments the text is returned untouched, so a literal % in a fallback is never
        // parsed as a format specifier.
        if (args == null || args.length == 0) {
            return text;
        }

        Object[] normalizedArgs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            normalizedArgs[i] = arg instanceof Component component ? component.getString() : String.valueOf(arg);
        }

        try {
            // Locale.ROOT keeps number output independent of the user's locale. A malformed
            // pattern or an argument that does not fit its specifier, such as a string for %d,
            // throws an IllegalArgumentException subtype, and the unformatted text is returned
            // instead.
            return String.format(Locale.ROOT, text, normalizedArgs);
        } catch (IllegalArgumentException ignored) {
            return text;
        }
    }
}
