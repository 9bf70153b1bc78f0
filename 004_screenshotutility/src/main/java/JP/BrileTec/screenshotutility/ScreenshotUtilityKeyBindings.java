/*
 * Declares a gallery key (F8 by default) and a settings key (F7 by default) in one shared
 * category, and passes both to SimpleGuiKeyBindingRegistry.registerAll when bootstrap is called.
 */
package JP.BrileTec.screenshotutility;

import JP.BrileTec.simpleguiapi.api.SimpleGuiKeyBindingRegistry;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class ScreenshotUtilityKeyBindings {

    /**
     * Created during class initialization from MOD_ID and the path "general"; both mappings below
     * share it.
     */
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath(ScreenshotUtility.MOD_ID, "general")
    );

    public static final KeyMapping OPEN_GALLERY = new KeyMapping(
            "key.screenshotutility.open_gallery",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_F8,
            CATEGORY
    );

    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
            "key.screenshotutility.open_settings",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_F7,
            CATEGORY
    );

    private ScreenshotUtilityKeyBindings() {
    }

    /**
     * Calling this loads the class, so the category and both mappings already exist when
     * registerAll receives them.
     */
    public static void bootstrap() {
        SimpleGuiKeyBindingRegistry.registerAll(OPEN_GALLERY, OPEN_SETTINGS);
    }
}
