/*
 * Shows a settings screen for two boolean options held in ScreenshotUtilityConfig. The constructor
 * copies both values into fields. The toggle and reset buttons change only those copies and then
 * relabel the two option buttons. Done writes the copies back and saves the config; Cancel and
 * closing go back to the parent screen without writing. The background draws a framed panel with
 * the title and a notice line.
 */
package JP.BrileTec.screenshotutility.gui;

import JP.BrileTec.screenshotutility.config.ScreenshotUtilityConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ScreenshotUtilityFallbackConfigScreen extends Screen {
    private final Screen parent;

    /**
     * Working copies taken at construction; the config sees them only when Done runs applyAndSave.
     */
    private boolean enable4kCapture;
    private boolean autoCopyToClipboard;
    /**
     * Kept so refreshMessages can relabel them; they are null until init has run.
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
        // Removes existing widgets so a repeated init does not stack a second set of buttons.
        clearWidgets();

        // Width 300 gives panelWidth 260 and left 20; height 240 gives 120 - 80 = 40, raised to
        // top 54.
        int panelWidth = Math.min(360, width - 40);
        int left = (width - panelWidth) / 2;
        int top = Math.max(54, height / 2 - 80);
        int buttonHeight = 22;

        enable4kButton = addRenderableWidget(new ModernActionButton(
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

        autoClipboardButton = addRenderableWidget(new ModernActionButton(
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

        int bottomY = top + 84;
        // Three buttons share the width with two 6-pixel gaps: panelWidth 360 gives third 116 at x
        // offsets 0, 122 and 244, ending at 360.
        int third = (panelWidth - 12) / 3;
        addRenderableWidget(new ModernActionButton(
                left,
                bottomY,
                third,
                buttonHeight,
                ScreenshotUtilityTranslations.tr("simpleguiapi.button.reset"),
                button -> {
                    // Resets only the working copies; nothing is saved unless Done is pressed
                    // afterwards.
                    enable4kCapture = false;
                    autoCopyToClipboard = true;
                    refreshMessages();
                }
        ));
        addRenderableWidget(new ModernActionButton(
                left + third + 6,
                bottomY,
                third,
                buttonHeight,
                Component.translatable("gui.cancel"),
                button -> onClose()
        ));
        addRenderableWidget(new ModernActionButton(
                left + (third + 6) * 2,
                bottomY,
                third,
                buttonHeight,
                Component.translatable("gui.done"),
                button -> {
                    // Applies before onClose, which switches to the parent screen.
                    applyAndSave();
                    onClose();
                }
        ));
    }

    @Override
    public void renderBackground(GuiGraphics context, int mouseX, int mouseY, float delta) {
        super.renderBackground(context, mouseX, mouseY, delta);
        // Sized apart from the button layout in init: up to 400 wide against 360 for the buttons,
        // and placed higher.
        int panelWidth = Math.min(400, width - 28);
        int panelHeight = 176;
        int left = (width - panelWidth) / 2;
        int top = Math.max(12, height / 2 - 124);
        int right = left + panelWidth;
        int bottom = top + panelHeight;
        context.fill(left, top, right, bottom, 0xE60D1016);
        ScreenshotGuiCompat.renderOutline(context, left, top, panelWidth, panelHeight, 0x6632A349);
        context.drawCenteredString(font, title, width / 2, top + 14, 0xFFE8EDF8);
        context.drawCenteredString(font, Component.literal("Simple GUI API unavailable; using fallback settings."), width / 2, top + 30, 0xFF9CA7B8);
    }

    private void refreshMessages() {
        // Guards calls made before init has assigned the buttons.
        if (enable4kButton != null) {
            enable4kButton.setMessage(optionMessage("screen.screenshotutility.settings.option.enable_4k", enable4kCapture));
        }
        if (autoClipboardButton != null) {
            autoClipboardButton.setMessage(optionMessage("screen.screenshotutility.settings.option.auto_clipboard", autoCopyToClipboard));
        }
    }

    /**
     * Builds the label as the translated option text, a colon and the translated on/off text.
     */
    private Component optionMessage(String key, boolean value) {
        String state = ScreenshotUtilityTranslations.text(value ? "simpleguiapi.value.on" : "simpleguiapi.value.off");
        return Component.literal(ScreenshotUtilityTranslations.text(key) + ": " + state);
    }

    private void applyAndSave() {
        ScreenshotUtilityConfig.enable4kCapture = enable4kCapture;
        ScreenshotUtilityConfig.autoCopyToClipboard = autoCopyToClipboard;
        ScreenshotUtilityConfig.save();
    }

    @Override
    public void onClose() {
        // minecraft can be null before the screen is initialized, in which case closing does
        // nothing.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }
}
