// Stand-in of the game's Font: a monospaced font, 6 pixels per character and 9 per line.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

import net.minecraft.network.chat.Component;

public class Font {
    private static final int ADVANCE = 6;
    private static final java.awt.Font AWT_FONT = new java.awt.Font("DejaVu Sans Mono", java.awt.Font.PLAIN, 10);

    public final int lineHeight = 9;

    public int width(String text) {
        // Each code point counts 6 pixels, so "Wii" is 18 wide, where the game adds up each
        // glyph's own advance.
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    void draw(Graphics2D graphics, String text, int x, int y, int color) {
        graphics.setFont(AWT_FONT);
        graphics.setColor(new Color(color, true));
        int cursor = x;
        for (int codePoint : text.codePoints().toArray()) {
            graphics.drawString(Character.toString(codePoint), cursor, y + 8);
            cursor += ADVANCE;
        }
    }
}
