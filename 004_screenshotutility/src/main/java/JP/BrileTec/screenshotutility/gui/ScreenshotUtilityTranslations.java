/*
 * Resolves UI strings by key with an English safety net: tr asks class_2561.method_43469 for a
 * result built from the key and args, and treats that result as untranslated when its string
 * equals the key. In that case it looks the key up in a fixed fallback table, formats the template
 * with the same args and wraps it with method_43470. The text overloads run the same path and
 * return the plain string. Keys absent from the table keep the unresolved result, and the class
 * holds no mutable state.
 */
package JP.BrileTec.screenshotutility.gui;

import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public final class ScreenshotUtilityTranslations {
	/**
	 * Map.ofEntries builds an immutable map and throws during class initialisation if any key is
	 * repeated, so every key here must stay unique; templates containing %s expect one argument.
	 */
	private static final Map<String, String> FALLBACKS = Map.ofEntries(
		Map.entry("screen.screenshotutility.title", "ScreenshotUtility Gallery"),
		Map.entry("screen.screenshotutility.settings.title", "ScreenshotUtility Settings"),
		Map.entry("screen.screenshotutility.settings.desc", "Settings options can be configured here."),
		Map.entry("screen.screenshotutility.settings.open_gallery", "Open Picture List"),
		Map.entry("screen.screenshotutility.settings.tab.general", "General"),
		Map.entry("screen.screenshotutility.settings.tab.keys", "Keys"),
		Map.entry("screen.screenshotutility.settings.option.enable_4k", "4K capture (temporarily render at 4K)"),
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

	/**
	 * The private constructor keeps this a static-only holder.
	 */
	private ScreenshotUtilityTranslations() {
	}

	public static class_2561 tr(String key) {
		// An empty argument array makes formatFallback return the template untouched, so a %s
		// placeholder would show literally.
		return tr(key, new Object[0]);
	}

	public static class_2561 tr(String key, Object... args) {
		class_2561 translated = class_2561.method_43469(key, args);
		// The check compares the resolved string with the key. A real translation whose text is
		// exactly the key would also be treated as missing.
		if (!isMissingTranslation(translated, key)) {
			return translated;
		}

		String fallback = FALLBACKS.get(key);
		// An unknown key has no fallback, so the caller gets the lookup result as it came back,
		// whose string equals the key.
		if (fallback == null) {
			return translated;
		}

		return class_2561.method_43470(formatFallback(fallback, args));
	}

	public static String text(String key) {
		// This gives the same string as tr, so a missing key without a fallback yields the key
		// itself.
		return tr(key).getString();
	}

	public static String text(String key, Object... args) {
		return tr(key, args).getString();
	}

	private static boolean isMissingTranslation(class_2561 translated, String key) {
		// getString is called on every tr call, so each lookup renders the result once just for
		// this comparison.
		return translated.getString().equals(key);
	}

	private static String formatFallback(String text, Object... args) {
		// Null or empty args skip formatting entirely; for example, "Deleted: %s" with no args is
		// returned as "Deleted: %s".
		if (args == null || args.length == 0) {
			return text;
		}

		Object[] normalizedArgs = new Object[args.length];
		for (int i = 0; i < args.length; i += 1) {
			Object arg = args[i];
			// class_2561 arguments are flattened through getString so the text shows their
			// rendered content rather than their toString. Any other argument goes through
			// String.valueOf, so null prints as "null".
			normalizedArgs[i] = arg instanceof class_2561 component ? component.getString() : String.valueOf(arg);
		}

		try {
			// Locale.ROOT keeps number formatting independent of the player's locale. For example,
			// "Operation failed: %s" with {"disk full"} gives "Operation failed: disk full", and
			// extra args are ignored.
			return String.format(Locale.ROOT, text, normalizedArgs);
		} catch (IllegalArgumentException ignored) {
			// Bad or missing format arguments raise IllegalArgumentException subclasses, for
			// example "%d" given a string. In that case the raw template is shown instead of
			// failing the screen.
			return text;
		}
	}
}
