/*
 * Settings screen used when the main one cannot be built. It copies both options from
 * ScreenshotUtilityConfig into local fields on construction, and its toggle buttons flip only
 * those copies. Done writes the copies back and saves them, while Cancel returns to parent without
 * touching the config, so unsaved toggles are dropped. method_25426 lays the buttons out from
 * field_22789 and field_22790, and method_25420 draws a separately sized panel behind them.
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
    private final class_437 parent;
    /**
     * Working copies of the config options; they differ from ScreenshotUtilityConfig until
     * applyAndSave runs.
     */
    private boolean enable4kCapture;
    private boolean autoCopyToClipboard;
    /**
     * Kept so refreshMessages can relabel them; they are null until method_25426 first runs, which
     * is why refreshMessages checks them.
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

        // The button column is at most 360 wide with a 20 px margin on each side, and its top is
        // not above y 54; e.g. width 300 and height 240 give panelWidth 260, left 20 and top
        // max(54, 40) = 54.
        int panelWidth = Math.min(360, field_22789 - 40);
        int left = (field_22789 - panelWidth) / 2;
        int top = Math.max(54, field_22790 / 2 - 80);
        int buttonHeight = 22;

        enable4kButton = method_37063(new ModernActionButton(
            left,
            top,
            panelWidth,
            buttonHeight,
            optionMessage("screen.screenshotutility.settings.option.enable_4k", enable4kCapture),
            button -> {
                enable4kCapture = !enable4kCapture;
                refreshMessages();
            }
        ));

        autoClipboardButton = method_37063(new ModernActionButton(
            left,
            top + 28,
            panelWidth,
            buttonHeight,
            optionMessage("screen.screenshotutility.settings.option.auto_clipboard", autoCopyToClipboard),
            button -> {
                autoCopyToClipboard = !autoCopyToClipboard;
                refreshMessages();
            }
        ));

        // The second toggle spans top + 28 to top + 50, so the bottom row at top + 84 leaves a gap
        // below it.
        int bottomY = top + 84;
        // Three equal buttons with two 6 px gaps; for panelWidth 360, third is 116, so the buttons
        // start at offsets 0, 122 and 244, and the last ends at 360.
        int third = (panelWidth - 12) / 3;
        method_37063(new ModernActionButton(left, bottomY, third, buttonHeight, ScreenshotUtilityTranslations.tr("simpleguiapi.button.reset"), button -> {
            // Reset sets only the local copies, to the same defaults ScreenshotUtilityConfig uses;
            // nothing is saved unless Done is pressed.
            enable4kCapture = false;
            autoCopyToClipboard = true;
            refreshMessages();
        }));
        method_37063(new ModernActionButton(left + third + 6, bottomY, third, buttonHeight, class_2561.method_43471("gui.cancel"), button -> method_25419()));
        // The values are written and saved before method_25419 hands control back to parent.
        method_37063(new ModernActionButton(left + (third + 6) * 2, bottomY, third, buttonHeight, class_2561.method_43471("gui.done"), button -> {
            applyAndSave();
            method_25419();
        }));
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        // The background panel is sized separately from the buttons: up to 400 wide, 176 tall, top
        // never above y 12.
        int panelWidth = Math.min(400, field_22789 - 28);
        int panelHeight = 176;
        int left = (field_22789 - panelWidth) / 2;
        int top = Math.max(12, field_22790 / 2 - 124);
        int right = left + panelWidth;
        int bottom = top + panelHeight;
        context.method_25294(left, top, right, bottom, 0xE60D1016);
        context.method_73198(left, top, panelWidth, panelHeight, 0x66323A49);
        context.method_27534(field_22793, field_22785, field_22789 / 2, top + 14, 0xFFE8EDF8);
        context.method_27534(
            field_22793,
            class_2561.method_43470("Simple GUI API unavailable; using fallback settings."),
            field_22789 / 2,
            top + 30,
            0xFF9CA7B8
        );
    }

    private void refreshMessages() {
        if (enable4kButton != null) {
            enable4kButton.method_25355(optionMessage("screen.screenshotutility.settings.option.enable_4k", enable4kCapture));
        }
        if (autoClipboardButton != null) {
            autoClipboardButton.method_25355(optionMessage("screen.screenshotutility.settings.option.auto_clipboard", autoCopyToClipboard));
        }
    }

    private class_2561 optionMessage(String key, boolean value) {
        // The label is built as literal text at call time, so it does not follow later changes on
        // its own; refreshMessages rebuilds it after each toggle or reset.
        String state = ScreenshotUtilityTranslations.text(value ? "simpleguiapi.value.on" : "simpleguiapi.value.off");
        return class_2561.method_43470(ScreenshotUtilityTranslations.text(key) + ": " + state);
    }

    /**
     * This is the only place the screen writes to ScreenshotUtilityConfig, and save persists both
     * fields together.
     */
    private void applyAndSave() {
        ScreenshotUtilityConfig.enable4kCapture = enable4kCapture;
        ScreenshotUtilityConfig.autoCopyToClipboard = autoCopyToClipboard;
        ScreenshotUtilityConfig.save();
    }

    @Override
    public void method_25419() {
        // The null check skips the switch when field_22787 is unset; parent is passed through as
        // it is, even if null.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }
}
