/*
 * Shows a settings screen with two on/off options that edit local copies of the flags read from
 * ScreenshotUtilityConfig when the screen is built. Each toggle flips its copy and relabels both
 * option buttons through refreshMessages, and Reset puts the copies back to 4K off and clipboard
 * on. Only Done writes the copies back to ScreenshotUtilityConfig and calls save(). Cancel and
 * Done both end in method_25419, which hands the parent screen to field_22787.method_1507.
 */
package JP.BrileTec.screenshotutility.gui;

import JP.BrileTec.screenshotutility.config.ScreenshotUtilityConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ScreenshotUtilityFallbackConfigScreen extends class_437 {
    /**
     * Screen handed to field_22787.method_1507 when this one closes; it may be null.
     */
    private final class_437 parent;

    /**
     * Working copies of the config flags; the static config fields stay unchanged until
     * applyAndSave runs.
     */
    private boolean enable4kCapture;
    private boolean autoCopyToClipboard;

    /**
     * Kept so refreshMessages can relabel the option buttons; both stay null until method_25426
     * has run.
     */
    private ModernActionButton enable4kButton;
    private ModernActionButton autoClipboardButton;

    public ScreenshotUtilityFallbackConfigScreen(class_437 parent) {
        super(ScreenshotUtilityTranslations.tr("screen.screenshotutility.settings.title"));
        this.parent = parent;
        this.enable4kCapture = ScreenshotUtilityConfig.enable4kCapture;
        this.autoCopyToClipboard = ScreenshotUtilityConfig.autoCopyToClipboard;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        method_37067();

        // Example: a width of 480 gives panelWidth min(360, 440) = 360 and left = 60; a height of
        // 240 gives top = max(54, 40) = 54.
        int panelWidth = Math.min(360, this.field_22789 - 40);
        int left = (this.field_22789 - panelWidth) / 2;
        int top = Math.max(54, this.field_22790 / 2 - 80);
        int buttonHeight = 22;

        this.enable4kButton = method_37063(new ModernActionButton(left, top, panelWidth, buttonHeight,
                optionMessage("screen.screenshotutility.settings.option.enable_4k", this.enable4kCapture),
                button -> {
                    this.enable4kCapture = !this.enable4kCapture;
                    refreshMessages();
                }
        ));

        this.autoClipboardButton = method_37063(new ModernActionButton(left, top + 28, panelWidth, buttonHeight,
                optionMessage("screen.screenshotutility.settings.option.auto_clipboard", this.autoCopyToClipboard),
                button -> {
                    this.autoCopyToClipboard = !this.autoCopyToClipboard;
                    refreshMessages();
                }
        ));

        int bottomY = top + 84;
        // Three buttons with two 6px gaps share the row: for panelWidth 360, third = 116, so the
        // buttons start at 60, 182 and 304 and the last ends at 420 = left + 360.
        int third = (panelWidth - 12) / 3;

        method_37063(new ModernActionButton(left, bottomY, third, buttonHeight,
                ScreenshotUtilityTranslations.tr("simpleguiapi.button.reset"),
                button -> {
                    // Only the working copies are reset; nothing is saved unless Done is pressed
                    // afterwards.
                    this.enable4kCapture = false;
                    this.autoCopyToClipboard = true;
                    refreshMessages();
                }
        ));

        // Cancel skips applyAndSave, so any toggles made on this screen are discarded.
        method_37063(new ModernActionButton(left + third + 6, bottomY, third, buttonHeight,
                class_2561.method_43471("gui.cancel"),
                button -> method_25419()
        ));

        method_37063(new ModernActionButton(left + (third + 6) * 2, bottomY, third, buttonHeight,
                class_2561.method_43471("gui.done"),
                button -> {
                    // The copies are written and saved before the screen closes, so the config
                    // already holds the new values when the parent screen is shown.
                    applyAndSave();
                    method_25419();
                }
        ));
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);

        // This panel geometry is computed separately from the button layout in method_25426, so
        // changing one does not move the other.
        int panelWidth = Math.min(400, this.field_22789 - 28);
        int panelHeight = 176;
        int left = (this.field_22789 - panelWidth) / 2;
        int top = Math.max(12, this.field_22790 / 2 - 124);
        int right = left + panelWidth;
        int bottom = top + panelHeight;

        context.method_25294(left, top, right, bottom, 0xE60D1016);
        ScreenshotGuiCompat.renderOutline(context, left, top, panelWidth, panelHeight, 0x66323A49);

        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, top + 14, 0xFFE8EDF8);

        context.method_27534(this.field_22793,
                class_2561.method_43470("Simple GUI API unavailable; using fallback settings."),
                this.field_22789 / 2, top + 30, 0xFF9CA7B8);
    }

    /**
     * The null checks cover calls made before method_25426 has created the buttons.
     */
    private void refreshMessages() {
        if (this.enable4kButton != null) {
            this.enable4kButton.method_25355(optionMessage("screen.screenshotutility.settings.option.enable_4k", this.enable4kCapture));
        }

        if (this.autoClipboardButton != null) {
            this.autoClipboardButton.method_25355(optionMessage("screen.screenshotutility.settings.option.auto_clipboard", this.autoCopyToClipboard));
        }
    }

    private class_2561 optionMessage(String key, boolean value) {
        // Builds a literal label from two translated strings, e.g. "<option text>: <on text>", so
        // the label is fixed when this method runs rather than resolved again later.
        String state = ScreenshotUtilityTranslations.text(value ? "simpleguiapi.value.on" : "simpleguiapi.value.off");
        return class_2561.method_43470(ScreenshotUtilityTranslations.text(key) + ": " + state);
    }

    /**
     * Copies both flags into the static config fields before save(), so the values saved are the
     * ones shown on this screen.
     */
    private void applyAndSave() {
        ScreenshotUtilityConfig.enable4kCapture = this.enable4kCapture;
        ScreenshotUtilityConfig.autoCopyToClipboard = this.autoCopyToClipboard;
        ScreenshotUtilityConfig.save();
    }

    @Override
    public void method_25419() {
        // With no field_22787 set, closing does nothing and this screen stays in place.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }
}
