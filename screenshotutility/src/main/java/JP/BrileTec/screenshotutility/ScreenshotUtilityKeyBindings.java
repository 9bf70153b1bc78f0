/*
 * Declares two key mappings, F8 and F7, under one shared category, and offers them to an optional
 * external key registry looked up by reflection. The mappings are built during class
 * initialization, so the category exists before bootstrap runs; when the registry is absent or
 * throws, bootstrap only prints a note and returns.
 */
package JP.BrileTec.screenshotutility;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class ScreenshotUtilityKeyBindings {
    private static final KeyMapping.Category CATEGORY = category(
        Identifier.fromNamespaceAndPath("screenshotutility", "general")
    );

    public static final KeyMapping OPEN_GALLERY = new KeyMapping(
        "key.screenshotutility.open_gallery",
        InputConstants.KEY_F8,
        CATEGORY
    );

    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
        "key.screenshotutility.open_settings",
        InputConstants.KEY_F7,
        CATEGORY
    );

    private ScreenshotUtilityKeyBindings() {
    }

    public static void bootstrap() {
        try {
            Class<?> registry = Class.forName("JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry");
            Method registerAll = registry.getMethod("registerAll", KeyMapping[].class);
            // The cast to Object passes the whole array as the single varargs argument instead of
            // spreading its elements as separate arguments.
            registerAll.invoke(null, (Object) new KeyMapping[]{
                OPEN_GALLERY,
                OPEN_SETTINGS
            });
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | LinkageError exception) {
            System.out.println("[ScreenshotUtility] Simple GUI API key registry is unavailable; using direct key handling.");
        } catch (InvocationTargetException exception) {
            System.out.println("[ScreenshotUtility] Simple GUI API key registry failed; using direct key handling.");
        }
    }

    /**
     * Registration is serialized on the category class; if register throws
     * IllegalArgumentException for an already used id, an unregistered category with the same id
     * is returned, so a duplicate id does not stop class initialization.
     */
    private static KeyMapping.Category category(Identifier id) {
        synchronized (KeyMapping.Category.class) {
            try {
                return KeyMapping.Category.register(id);
            } catch (IllegalArgumentException duplicate) {
                return new KeyMapping.Category(id);
            }
        }
    }
}
