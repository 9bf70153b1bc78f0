/*
 * Provides a plain Screen with the same two toggles for when the Simple GUI API screen is not
 * used. It copies both config values into fields on construction and flips them with buttons whose
 * labels refreshMessages rebuilds. It writes them to ScreenshotUtilityConfig and saves only when
 * Done is pressed. Cancel and onClose return to the parent without saving. init places the buttons
 * and extractBackground paints the panel, title and notice behind them.
 */
package JP.BrileTec.screenshotutility.gui;

import JP.BrileTec.screenshotutility.config.ScreenshotUtilityConfig;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Compatibility fallback when Simple GUI API is unavailable.
 */
public final class ScreenshotUtilityFallbackConfigScreen extends Screen {
    private final Screen parent;

    /**
     * Pending values live here rather than in the config, so they survive init running again and
     * are discarded on Cancel.
     */
    private boolean enable4kCapture;
    private boolean autoCopyToClipboard;

    /**
     * Kept so refreshMessages can relabel these two buttons after a toggle or reset.
     */
    private ModernActionButton enable4kButton;
    private ModernActionButton autoClipboardButton;

    public ScreenshotUtilityFallbackConfigScreen(Screen parent) {
        super(ScreenshotUtilityTranslations.tr("screen.screenshotutility.settings.title"));
        this.parent = parent;

        this.enable4kCapture = ScreenshotUtilityConfig.enable4kCapture;
        this.autoCopyToClipboard = ScreenshotUtilityConfig.autoCopyToClipboard;
    }

    @Override
    protected void init() {
        super.init();
        // init can run more than once, for example after a resize, so old widgets are removed
        // before new ones are added.
        this.clearWidgets();

        // Capped at 360 pixels with at least 20 pixels of margin on each side; for example, a
        // 300-pixel-wide screen gives 260.
        int panelWidth = Math.min(360, this.width - 40);
        int left = (this.width - panelWidth) / 2;
        int top = Math.max(54, this.height / 2 - 80);

        int buttonHeight = 22;

        this.enable4kButton = this.addRenderableWidget(new ModernActionButton(
            left,
            top,
            panelWidth,
            buttonHeight,
            optionMessage("screen.screenshotutility.settings.option.enable_4k", this.enable4kCapture),
            button -> {
                this.enable4kCapture = !this.enable4kCapture;
                this.refreshMessages();
            }
        ));

        this.autoClipboardButton = this.addRenderableWidget(new ModernActionButton(
            left,
            top + 28,
            panelWidth,
            buttonHeight,
            optionMessage("screen.screenshotutility.settings.option.auto_clipboard", this.autoCopyToClipboard),
            button -> {
                this.autoCopyToClipboard = !this.autoCopyToClipboard;
                this.refreshMessages();
            }
        ));

        // The second toggle ends at top + 50, so the bottom row sits 34 pixels below it.
        int bottomY = top + 84;
        // Three equal buttons with two 6-pixel gaps. For example, a panelWidth of 360 gives 116,
        // with buttons at left, left + 122 and left + 244.
        int third = (panelWidth - 12) / 3;

        this.addRenderableWidget(new ModernActionButton(
            left,
            bottomY,
            third,
            buttonHeight,
            ScreenshotUtilityTranslations.tr("simpleguiapi.button.reset"),
            button -> {
                // Reset only changes the pending values; nothing is saved until Done.
                this.enable4kCapture = false;
                this.autoCopyToClipboard = true;
                this.refreshMessages();
            }
        ));

        this.addRenderableWidget(new ModernActionButton(
            left + third + 6,
            bottomY,
            third,
            buttonHeight,
            Component.translatable("gui.cancel"),
            button -> this.onClose()
        ));

        this.addRenderableWidget(new ModernActionButton(
            left + (third + 6) * 2,
            bottomY,
            third,
            buttonHeight,
            Component.translatable("gui.done"),
            button -> {
                // Saving happens before closing so the parent screen sees the new config.
                this.applyAndSave();
                this.onClose();
            }
        ));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractBackground(context, mouseX, mouseY, delta);

        // The panel is laid out independently of init. For example, a height of 480 puts the panel
        // at 116 to 292, the title at 130, the notice at 146 and the buttons from 160 to 266.
        int panelWidth = Math.min(400, this.width - 28);
        int panelHeight = 176;
        int left = (this.width - panelWidth) / 2;
        int top = Math.max(12, this.height / 2 - 124);
        int right = left + panelWidth;
        int bottom = top + panelHeight;

        context.fill(left, top, right, bottom, 0xE60D1016);
        context.outline(left, top, panelWidth, panelHeight, 0x66323A49);

        context.centeredText(this.font, this.title, this.width / 2, top + 14, 0xFFE8EDF8);
        context.centeredText(this.font, Component.literal("Simple GUI API unavailable; using fallback settings."), this.width / 2, top + 30, 0xFF9CA7B8);
    }

    /**
     * The buttons are null until init has run, so the checks prevent a call before then from
     * failing.
     */
    private void refreshMessages() {
        if (this.enable4kButton != null) {
            this.enable4kButton.setMessage(optionMessage("screen.screenshotutility.settings.option.enable_4k", this.enable4kCapture));
        }

        if (this.autoClipboardButton != null) {
            this.autoClipboardButton.setMessage(optionMessage("screen.screenshotutility.settings.option.auto_clipboard", this.autoCopyToClipboard));
        }
    }

    /**
     * Builds a label such as "name: state" from the translated option name and the translated on
     * or off value.
     */
    private Component optionMessage(String key, boolean value) {
        String state = ScreenshotUtilityTranslations.text(value ? "simpleguiapi.value.on" : "simpleguiapi.value.off");
        return Component.literal(ScreenshotUtilityTranslations.text(key) + ": " + state);
    }

    private void applyAndSave() {
        ScreenshotUtilityConfig.enable4kCapture = this.enable4kCapture;
        ScreenshotUtilityConfig.autoCopyToClipboard = this.autoCopyToClipboard;
        ScreenshotUtilityConfig.save();
    }

    @Override
    public void onClose() {
        // minecraft is unset until the screen has been shown, so there is nothing to switch back
        // with before then.
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }
}
