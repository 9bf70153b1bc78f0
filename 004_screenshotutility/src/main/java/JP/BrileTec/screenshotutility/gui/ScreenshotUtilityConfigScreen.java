/*
 * Builds the screenshot utility's settings screen: a definition with an all tab, a general tab
 * holding two boolean options and a keys tab holding two key bindings, passed to
 * SimpleGuiConfigScreen with Component::translatable to turn the translation keys into text. The
 * boolean options read and write a private draft that is copied from ScreenshotUtilityConfig when
 * the definition is built. The live static settings change only when the first callback runs. The
 * key binding entries get the binding objects from ScreenshotUtilityKeyBindings directly, with no
 * drafted copy.
 */
package JP.BrileTec.screenshotutility.gui;

import JP.BrileTec.screenshotutility.ScreenshotUtilityKeyBindings;
import JP.BrileTec.screenshotutility.config.ScreenshotUtilityConfig;
import JP.BrileTec.simpleguiapi.api.SimpleGuiCallbacks;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;
import JP.BrileTec.simpleguiapi.api.SimpleGuiTab;
import JP.BrileTec.simpleguiapi.client.SimpleGuiConfigScreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ScreenshotUtilityConfigScreen {
    private ScreenshotUtilityConfigScreen() {
    }

    public static Screen create(Screen parent) {
        // Each call builds a fresh definition, so the draft starts from the config values current
        // at that moment.
        return new SimpleGuiConfigScreen(parent, createDefinition(), Component::translatable);
    }

    private static SimpleGuiDefinition createDefinition() {
        EditableConfig draft = EditableConfig.fromCurrent();
        // The callbacks come in this order: the first copies the draft into
        // ScreenshotUtilityConfig and then saves, the second restores the draft's defaults, and
        // the third does nothing.
        SimpleGuiCallbacks callbacks = SimpleGuiCallbacks.of(
                () -> {
                    // apply has to come before save so the static fields already hold the edited
                    // values when save is called.
                    draft.apply();
                    ScreenshotUtilityConfig.save();
                },
                draft::resetDefaults,
                () -> {
                }
        );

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
     * Holds edits apart from ScreenshotUtilityConfig; the getters and setters in the boolean
     * entries touch only these two fields.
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
            ScreenshotUtilityConfig.enable4kCapture = enable4kCapture;
            ScreenshotUtilityConfig.autoCopyToClipboard = autoCopyToClipboard;
        }

        /**
         * Changes only the draft; these defaults reach the live config through a later apply.
         */
        private void resetDefaults() {
            enable4kCapture = false;
            autoCopyToClipboard = true;
        }
    }
}
