// Stand-in of the game's GuiGraphicsExtractor: records GUI drawing, then paints it into a target.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    private final TextureManager textures;
    private final int guiWidth;
    private final int guiHeight;
    private final List<Consumer<Graphics2D>> operations = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private Consumer<Graphics2D> tooltip;

    public GuiGraphicsExtractor(TextureManager textures, int guiWidth, int guiHeight) {
        this.textures = textures;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    /** Fills the rectangle between two corners, blending by the colour's alpha. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        int left = Math.min(x1, x2);
        int top = Math.min(y1, y2);
        int width = Math.abs(x2 - x1);
        int height = Math.abs(y2 - y1);
        if (width == 0 || height == 0 || color >>> 24 == 0) {
            return;
        }
        Color awtColor = new Color(color, true);
        operations.add(graphics -> {
            graphics.setColor(awtColor);
            graphics.fillRect(left, top, width, height);
        });
    }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Text whose colour has no alpha is not drawn. */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || color >>> 24 == 0) {
            return;
        }
        if (shadow) {
            int shadowColor = color & 0xFF000000 | (color & 0xFCFCFC) >> 2;
            operations.add(graphics -> font.draw(graphics, text, x + 1, y + 1, shadowColor));
        }
        operations.add(graphics -> font.draw(graphics, text, x, y, color));
        texts.add(text);
    }

    /** The text taken for this frame, in drawing order: what a player reads on the screen. */
    public List<String> texts() {
        return texts;
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        centeredText(font, text.getString(), centerX, y, color);
    }

    /** Draws the region (u, v, regionWidth, regionHeight) of a textureWidth x textureHeight texture at width x height. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        AbstractTexture found = textures.getTexture(texture);
        // Only DynamicTexture pixels can be drawn, so any other texture draws nothing, and the
        // pipeline argument is ignored; the game draws any registered texture through the given
        // pipeline.
        if (!(found instanceof DynamicTexture dynamic) || dynamic.getPixels() == null || width <= 0 || height <= 0) {
            return;
        }
        BufferedImage image = dynamic.getPixels().image();
        double scaleX = (double) image.getWidth() / textureWidth;
        double scaleY = (double) image.getHeight() / textureHeight;
        int sourceX1 = (int) Math.round(u * scaleX);
        int sourceY1 = (int) Math.round(v * scaleY);
        int sourceX2 = (int) Math.round((u + regionWidth) * scaleX);
        int sourceY2 = (int) Math.round((v + regionHeight) * scaleY);
        operations.add(graphics -> graphics.drawImage(image, x, y, x + width, y + height, sourceX1, sourceY1, sourceX2, sourceY2, null));
    }

    /** Limits drawing to the rectangle, within any scissor already enabled. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Rectangle area = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) {
            area = area.intersection(scissors.peek());
        }
        Rectangle clip = area.isEmpty() ? new Rectangle(x1, y1, 0, 0) : area;
        scissors.push(clip);
        operations.add(graphics -> graphics.setClip(clip));
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
        Rectangle clip = scissors.peek();
        operations.add(graphics -> graphics.setClip(clip));
    }

    /** A tooltip drawn over everything else, beside the given point. */
    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        String line = text.getString();
        int width = font.width(line) + 8;
        int height = font.lineHeight + 6;
        int left = x + 12 + width > guiWidth ? Math.max(0, x - 12 - width) : x + 12;
        int top = Math.max(0, Math.min(y - 12, guiHeight - height));
        tooltip = graphics -> {
            graphics.setColor(new Color(0xF0100010, true));
            graphics.fillRect(left, top, width, height);
            graphics.setColor(new Color(0xFF5000A0, true));
            graphics.drawRect(left, top, width - 1, height - 1);
            font.draw(graphics, line, left + 4, top + 3, 0xFFFFFFFF);
        };
    }

    /** Paints everything recorded, in order, into the graphics of a render target. */
    public void draw(Graphics2D graphics) {
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        for (Consumer<Graphics2D> operation : operations) {
            operation.accept(graphics);
        }
        graphics.setClip(null);
        if (tooltip != null) {
            tooltip.accept(graphics);
        }
    }
}
