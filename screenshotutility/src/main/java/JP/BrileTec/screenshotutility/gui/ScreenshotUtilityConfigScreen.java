/*
 * Builds the mod's settings screen by describing it to SimpleGuiConfigScreen: tabs, two on/off
 * options and two key binding entries, with keys resolved through
 * ScreenshotUtilityTranslations.tr. The toggles edit a draft copied from ScreenshotUtilityConfig
 * when the screen is created. Changes reach the live config only when the first callback copies
 * the draft back and saves. The second callback resets the draft and the third does nothing. The
 * key binding entries act on the shared binding objects rather than on the draft.
 */
package JP.BrileTec.screenshotutility.gui;

import JP.BrileTec.screenshotutility.ScreenshotUtilityKeyBindings;
import JP.BrileTec.screenshotutility.config.ScreenshotUtilityConfig;
import JP.BrileTec.simpleguiapi.api.SimpleGuiCallbacks;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;
import JP.BrileTec.simpleguiapi.api.SimpleGuiTab;
import JP.BrileTec.simpleguiapi.client.SimpleGuiConfigScreen;

import net.minecraft.client.gui.screens.Screen;

/**
 * Mod settings entry point.
 * Actual UI behavior is implemented in SimpleGUI-API.
 */
public final class ScreenshotUtilityConfigScreen {
    /**
     * Holds only static factories and is never instantiated.
     */
    private ScreenshotUtilityConfigScreen() {
    }

    /**
     * Each call takes a fresh draft, so a reopened screen starts from the saved values.
     */
    public static Screen create(Screen parent) {
        return new SimpleGuiConfigScreen(
            parent,
            createDefinition(),
            ScreenshotUtilityTranslations::tr
        );
    }

    private static SimpleGuiDefinition createDefinition() {
        EditableConfig draft = EditableConfig.fromCurrent();

        SimpleGuiCallbacks callbacks = SimpleGuiCallbacks.of(
            () -> {
                // The draft is applied before saving, so the file receives the edited values.
                draft.apply();
                ScreenshotUtilityConfig.save();
            },
            draft::resetDefaults,
            () -> {
            }
        );

        // Each entry's first argument names the tab it appears under; the all tab is expected to
        // list every entry.
        return SimpleGuiDefinition.builder("screen.screenshotutility.settings.title")
            .addTab(SimpleGuiTab.allTab("all", "simpleguiapi.tab.all"))
            .addTab(SimpleGuiTab.of("general", "screen.screenshotutility.settings.tab.general"))
            .addTab(SimpleGuiTab.of("keys", "screen.screenshotutility.settings.tab.keys"))
            .addEntry(new SimpleGuiDefinition.BooleanSetting(
                "general",
                "screen.screenshotutility.settings.option.enable_4k",
                () -> draft.enable4kCapture,
                value -> draft.enable4kCapture = value
            ))
            .addEntry(new SimpleGuiDefinition.BooleanSetting(
                "general",
                "screen.screenshotutility.settings.option.auto_clipboard",
                () -> draft.autoCopyToClipboard,
                value -> draft.autoCopyToClipboard = value
            ))
            .addEntry(new SimpleGuiDefinition.KeyBindSetting(
                "keys",
                "key.screenshotutility.open_gallery",
                ScreenshotUtilityKeyBindings.OPEN_GALLERY
            ))
            .addEntry(new SimpleGuiDefinition.KeyBindSetting(
                "keys",
                "key.screenshotutility.open_settings",
                ScreenshotUtilityKeyBindings.OPEN_SETTINGS
            ))
            .callbacks(callbacks)
            .build();
    }

    /**
     * Snapshot of the two toggles, edited while the screen is open and discarded unless apply
     * runs.
     */
    private static final class EditableConfig {
        private boolean enable4kCapture;
        private boolean autoCopyToClipboard;

        private static EditableConfig fromCurrent() {
            EditableConfig editable = new EditableConfig();
            editable.enable4kCapture = ScreenshotUtilityConfig.enable4kCapture;
            editable.autoCopyToClipboard = ScreenshotUtilityConfig.autoCopyToClipboard;
            return editable;
        }

        private void apply() {
            ScreenshotUtilityConfig.enable4kCapture = this.enable4kCapture;
            ScreenshotUtilityConfig.autoCopyToClipboard = this.autoCopyToClipboard;
        }

        /**
         * Defaults are 4K capture off and clipboard copy on, the same pair the fallback screen's
         * reset button uses.
         */
        private void resetDefaults() {
            this.enable4kCapture = false;
            this.autoCopyToClipboard = true;
        }
    }
}
