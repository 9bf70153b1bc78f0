package JP.BrileTec.screenshotutility;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class ScreenshotUtilityKeyBindings {
	/**
	 * Must stay above the bindings, because static fields initialize in textual order and they
	 * read CATEGORY.
	 */
	private static final class_304.class_11900 CATEGORY = category(class_2960.method_60655("screenshotutility", "general"));

	public static final class_304 OPEN_GALLERY = new class_304(
		"key.screenshotutility.open_gallery",
		class_3675.class_307.field_1668,
		GLFW.GLFW_KEY_F8,
		CATEGORY
	);

	public static final class_304 OPEN_SETTINGS = new class_304(
		"key.screenshotutility.open_settings",
		class_3675.class_307.field_1668,
		GLFW.GLFW_KEY_F7,
		CATEGORY
	);

	private ScreenshotUtilityKeyBindings() {}

	public static void bootstrap() {
		// Calling this method ensures the static key binding initializers run during client startup.
	}

	private static class_304.class_11900 category(class_2960 id) {
		// Serializes registration attempts made through this method for the same id.
		synchronized (class_304.class_11900.class) {
			try {
				return class_304.class_11900.method_74698(id);
			} catch (IllegalArgumentException duplicate) {
				// The category id is already registered; use an unregistered instance with the same id.
				return new class_304.class_11900(id);
			}
		}
	}
}
