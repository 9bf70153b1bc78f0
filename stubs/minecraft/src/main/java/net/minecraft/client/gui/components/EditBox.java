// Stand-in of the game's EditBox: a one-line text field that takes typing while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value);
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text, cut to the maximum length, and tells the responder. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    /** Typing appends at the end of the text. */
    @Override
    public boolean charTyped(CharacterEvent event) {
        // Always appends at the end, while the game's EditBox inserts at its cursor and replaces
        // any selection; the game also rejects the section sign, which this stub accepts.
        if (!visible || !active || !isFocused() || event.codepoint() < 32 || event.codepoint() == 127) {
            return false;
        }
        String typed = Character.toString(event.codepoint());
        if (value.length() + typed.length() <= maxLength) {
            setValue(value + typed);
        }
        return true;
    }

    /** Backspace deletes the last character. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Only Backspace is handled here, while the game's EditBox also moves the cursor with the
        // arrow keys, Home and End, deletes forward, and handles select-all, copy, cut and paste.
        if (!visible || !active || !isFocused() || event.key() != GLFW.GLFW_KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        }
        return true;
    }

    /** Shows the end of the text, or the hint while empty and unfocused. */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int textY = getY() + (height - 8) / 2;
        graphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        boolean showHint = value.isEmpty() && hint != null && !isFocused();
        String text = showHint ? hint.getString() : value;
        int fits = Math.max(0, (width - 8) / font.width("_"));
        if (text.length() > fits) {
            text = showHint ? text.substring(0, fits) : text.substring(text.length() - fits);
        }
        graphics.text(font, text, getX() + 4, textY, showHint ? 0xFF707070 : 0xFFE0E0E0, !showHint);
        if (isFocused()) {
            int cursorX = getX() + 4 + font.width(text);
            graphics.fill(cursorX, textY - 1, cursorX + 1, textY + 10, 0xFFD0D0D0);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, getMessage());
    }
}
