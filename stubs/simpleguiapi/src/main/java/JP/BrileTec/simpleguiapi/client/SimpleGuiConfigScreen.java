// Replacement of the Simple GUI API's SimpleGuiConfigScreen, written for running the mod here: a
// settings screen with tabs, one button row per entry, and Reset, Cancel and Done.
package JP.BrileTec.simpleguiapi.client;

import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;
import JP.BrileTec.simpleguiapi.api.SimpleGuiTab;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Layout, in GUI pixels: title centred at y 15; tabs 100 wide and 20 high at y 32, 4 apart and
 * centred; entry rows up to 400 wide and 20 high from y 64, every 24 pixels; Reset, Cancel and Done
 * share a row as wide as the entries, 20 high, 30 pixels above the bottom edge.
 */
public class SimpleGuiConfigScreen extends Screen {
    private static final int TAB_WIDTH = 100;
    private static final int TAB_GAP = 4;
    private static final int TAB_Y = 32;
    private static final int ROW_Y = 64;
    private static final int ROW_STEP = 24;
    private static final int BUTTON_HEIGHT = 20;

    private final Screen parent;
    private final SimpleGuiDefinition definition;
    private final Function<String, Component> translator;
    private final List<Row> rows = new ArrayList<>();
    private SimpleGuiTab selectedTab;
    private Row capturing;

    public SimpleGuiConfigScreen(Screen parent, SimpleGuiDefinition definition, Function<String, Component> translator) {
        super(translator.apply(definition.titleKey()));
        this.parent = parent;
        this.definition = definition;
        this.translator = translator;
        this.selectedTab = definition.tabs().isEmpty() ? null : definition.tabs().get(0);
    }

    @Override
    protected void init() {
        rows.clear();
        capturing = null;

        List<SimpleGuiTab> tabs = definition.tabs();
        int tabX = (width - (tabs.size() * (TAB_WIDTH + TAB_GAP) - TAB_GAP)) / 2;
        for (SimpleGuiTab tab : tabs) {
            SimpleButton tabButton = addRenderableWidget(new SimpleButton(tabX, TAB_Y, TAB_WIDTH,
                translator.apply(tab.labelKey()), () -> selectTab(tab)));
            // The open tab is drawn greyed out and takes no clicks.
            tabButton.active = tab != selectedTab;
            tabX += TAB_WIDTH + TAB_GAP;
        }

        int panelWidth = Math.min(400, width - 40);
        int left = (width - panelWidth) / 2;
        int y = ROW_Y;
        for (SimpleGuiDefinition.Entry entry : definition.entries()) {
            if (selectedTab != null && !selectedTab.shows(entry)) {
                continue;
            }
            Row row = new Row(entry);
            row.button = addRenderableWidget(new SimpleButton(left, y, panelWidth, Component.empty(), row::click));
            rows.add(row);
            y += ROW_STEP;
        }
        refreshRows();

        int third = (panelWidth - 12) / 3;
        int bottomY = height - 30;
        addRenderableWidget(new SimpleButton(left, bottomY, third, translator.apply("simpleguiapi.button.reset"), this::reset));
        addRenderableWidget(new SimpleButton(left + third + 6, bottomY, third, Component.translatable("gui.cancel"), this::onClose));
        addRenderableWidget(new SimpleButton(left + (third + 6) * 2, bottomY, third, Component.translatable("gui.done"), this::done));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
        if (capturing != null) {
            int hintY = ROW_Y + rows.size() * ROW_STEP + 4;
            graphics.centeredText(font, translator.apply("simpleguiapi.hint.key_capture"), width / 2, hintY, 0xFFFFFF55);
        }
    }

    /** While a key row waits, the next key binds it and Esc unbinds it; otherwise Esc cancels. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (capturing != null) {
            KeyMapping mapping = ((SimpleGuiDefinition.KeyBindSetting) capturing.entry).mapping();
            mapping.setKey(event.key() == InputConstants.KEY_ESCAPE ? InputConstants.UNKNOWN : InputConstants.getKey(event));
            capturing = null;
            refreshRows();
            return true;
        }
        return super.keyPressed(event);
    }

    /** A click anywhere stops a key capture without changing the key, then acts as usual. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (capturing != null) {
            capturing = null;
            refreshRows();
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** Esc and Cancel: runs the cancel callback and goes back. */
    @Override
    public void onClose() {
        definition.callbacks().cancel().run();
        back();
    }

    private void done() {
        definition.callbacks().save().run();
        back();
    }

    private void reset() {
        definition.callbacks().reset().run();
        capturing = null;
        refreshRows();
    }

    private void back() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    private void selectTab(SimpleGuiTab tab) {
        selectedTab = tab;
        clearWidgets();
        setFocused(null);
        init();
    }

    private void refreshRows() {
        for (Row row : rows) {
            row.button.setMessage(row.message());
        }
    }

    private final class Row {
        private final SimpleGuiDefinition.Entry entry;
        private SimpleButton button;

        private Row(SimpleGuiDefinition.Entry entry) {
            this.entry = entry;
        }

        private void click() {
            if (entry instanceof SimpleGuiDefinition.BooleanSetting setting) {
                setting.setter().accept(!setting.getter().getAsBoolean());
            } else {
                capturing = this;
            }
            refreshRows();
        }

        private Component message() {
            String value;
            if (entry instanceof SimpleGuiDefinition.BooleanSetting setting) {
                value = text(setting.getter().getAsBoolean() ? "simpleguiapi.value.on" : "simpleguiapi.value.off");
            } else if (capturing == this) {
                value = "> " + text("simpleguiapi.value.press_key") + " <";
            } else {
                value = ((SimpleGuiDefinition.KeyBindSetting) entry).mapping().getTranslatedKeyMessage().getString();
            }
            return Component.literal(text(entry.labelKey()) + ": " + value);
        }

        private String text(String key) {
            return translator.apply(key).getString();
        }
    }

    /** A flat button; an inactive one is drawn dark and takes no clicks. */
    private final class SimpleButton extends AbstractWidget {
        private final Runnable action;

        private SimpleButton(int x, int y, int width, Component message, Runnable action) {
            super(x, y, width, BUTTON_HEIGHT, message);
            this.action = action;
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            action.run();
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean lit = active && isHovered;
            graphics.fill(getX(), getY(), getX() + width, getY() + height, !active ? 0xFF2C2C2C : lit ? 0xFF7C7CA8 : 0xFF5A5A5A);
            graphics.outline(getX(), getY(), width, height, lit ? 0xFFFFFFFF : 0xFF000000);
            graphics.centeredText(font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            output.add(NarratedElementType.TITLE, getMessage());
        }
    }
}
