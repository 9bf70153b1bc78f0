/*
 * Draws a flat GUI button from filled rectangles and outlines. The factories and the public
 * constructor produce three forms: a text button, a red danger button and a square icon-only
 * button whose icon comes from IconType. Each frame takes its background and border colours from
 * active, hovered-or-focused and danger, adds a light strip on hover, then draws either the icon
 * or the message shortened with an ellipsis. A click on an active button plays the click sound and
 * then calls OnPress. Narration always reads the message, which gives icon buttons a spoken label.
 */
package JP.BrileTec.screenshotutility.gui;

import JP.BrileTec.screenshotutility.ScreenshotUtility;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ModernActionButton extends AbstractWidget {

    private static final Identifier SETTINGS_ICON_TEXTURE = Identifier.fromNamespaceAndPath(
            ScreenshotUtility.MOD_ID,
            "textures/gui/settings.png"
    );
    private static final Identifier PHOTO_LIST_ICON_TEXTURE = Identifier.fromNamespaceAndPath(
            ScreenshotUtility.MOD_ID,
            "textures/gui/photo_list.png"
    );

    /**
     * Called on each accepted click; when it is null, clicks do nothing.
     */
    private final OnPress onPress;
    /**
     * Selects the red palette in both colour resolvers; it has no effect while the button is
     * inactive.
     */
    private final boolean danger;
    /**
     * When true, the message is never drawn and iconType decides what fills the button.
     */
    private final boolean iconOnly;
    private final IconType iconType;

    /**
     * GEAR and PICTURE draw PNG textures; SEARCH is drawn from fills in the text colour.
     */
    public enum IconType {
        PICTURE,
        SEARCH,
        GEAR
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(ModernActionButton button);
    }

    public ModernActionButton(
            int x,
            int y,
            int width,
            int height,
            Component message,
            OnPress onPress
    ) {
        // Plain text button; iconType is not used because iconOnly is false.
        this(x, y, width, height, message, onPress, false, false, IconType.PICTURE);
    }

    /**
     * Same layout as the text constructor but with the danger palette.
     */
    public static ModernActionButton dangerButton(
            int x,
            int y,
            int width,
            int height,
            Component message,
            OnPress onPress
    ) {
        return new ModernActionButton(x, y, width, height, message, onPress, true, false, IconType.PICTURE);
    }

    /**
     * Defaults to PICTURE, which draws the photo_list texture.
     */
    public static ModernActionButton iconButton(
            int x,
            int y,
            int size,
            Component narrationMessage,
            OnPress onPress
    ) {
        return iconButton(x, y, size, narrationMessage, onPress, IconType.PICTURE);
    }

    /**
     * Width and height both take size; the message serves only narration, because icon buttons
     * never draw text.
     */
    public static ModernActionButton iconButton(
            int x,
            int y,
            int size,
            Component narrationMessage,
            OnPress onPress,
            IconType iconType
    ) {
        return new ModernActionButton(x, y, size, size, narrationMessage, onPress, false, true, iconType);
    }

    private ModernActionButton(
            int x,
            int y,
            int width,
            int height,
            Component message,
            OnPress onPress,
            boolean danger,
            boolean iconOnly,
            IconType iconType
    ) {
        super(x, y, width, height, message);
        this.onPress = onPress;
        this.danger = danger;
        this.iconOnly = iconOnly;
        this.iconType = iconType;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        if (!this.visible) {
            return;
        }

        // Keyboard focus counts as hover, so a focused button gets the hover colours and strip.
        boolean hovered = this.isHoveredOrFocused();
        int background = resolveBackgroundColor(hovered);
        int border = resolveBorderColor(hovered);
        // Only the text and the SEARCH icon use this colour; the textured icons are drawn without
        // a tint.
        int textColor = this.active ? 0xFFEAF1FF : 0xFF8D97AB;

        int x = this.getX();
        int y = this.getY();
        int width = this.getWidth();
        int height = this.getHeight();

        context.fill(x, y, x + width, y + height, background);
        context.outline(x, y, width, height, border);

        if (hovered && this.active) {
            // Two-pixel strip inside the top border, on rows y+1 and y+2, in white at alpha 0x30.
            context.fill(x + 1, y + 1, x + width - 1, y + 3, 0x30FFFFFF);
        }

        if (this.iconOnly) {
            switch (this.iconType) {
                case SEARCH -> drawSearchIcon(context, x, y, width, height, textColor);
                case GEAR -> drawGearTextureIcon(context, x, y, width, height);
                case PICTURE -> drawPhotoListTextureIcon(context, x, y, width, height);
            }
            return;
        }

        Minecraft client = Minecraft.getInstance();
        if (client == null || client.font == null) {
            return;
        }

        // Leaves 4 pixels on each side but never less than 8 pixels of room, so a 100-wide button
        // allows 92 pixels and a 10-wide button allows 8.
        String text = trimToWidth(client.font, this.getMessage().getString(), Math.max(8, width - 8));
        // Integer centring: a height of 20 with a 9-pixel line puts the text at y + 5.
        int textY = y + (height - client.font.lineHeight) / 2;
        context.centeredText(client.font, text, x + (width / 2), textY, textColor);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // An inactive button, or one without a callback, plays no sound and runs nothing.
        if (!this.active || this.onPress == null) {
            return;
        }

        // The sound comes first, so it still plays if the callback then throws.
        SoundManager soundManager = Minecraft.getInstance() == null
                ? null
                : Minecraft.getInstance().getSoundManager();
        if (soundManager != null) {
            playButtonClickSound(soundManager);
        }

        this.onPress.onPress(this);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narration) {
        narration.add(NarratedElementType.TITLE, this.getMessage());
    }

    /**
     * Colours are ARGB. The inactive check comes first, so a disabled danger button looks like any
     * other disabled button.
     */
    private int resolveBackgroundColor(boolean hovered) {
        if (!this.active) {
            return 0x66323B47;
        }
        if (this.danger) {
            return hovered ? 0xDD5A2C35 : 0xCC48242B;
        }
        return hovered ? 0xDD27384F : 0xCC1C2A3B;
    }

    private int resolveBorderColor(boolean hovered) {
        if (!this.active) {
            return 0x66505A68;
        }
        if (this.danger) {
            return hovered ? 0xFFFF8B9D : 0xFFCA6C78;
        }
        return hovered ? 0xFF66B4FF : 0xFF4F95DA;
    }

    private static void drawPictureIcon(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
        int pad = Math.max(3, Math.min(width, height) / 4);
        int ix = x + pad;
        int iy = y + pad;
        int iw = Math.max(8, width - (pad * 2));
        int ih = Math.max(8, height - (pad * 2));

        context.outline(ix, iy, iw, ih, color);
        context.fill(ix + iw - 4, iy + 2, ix + iw - 2, iy + 4, color); // sun
        int baseY = iy + ih - 2;
        context.fill(ix + 2, baseY - 3, ix + 4, baseY - 1, color); // mountain left
        context.fill(ix + 4, baseY - 5, ix + 7, baseY - 1, color); // mountain peak
        context.fill(ix + 7, baseY - 2, ix + iw - 2, baseY - 1, color);
    }

    /**
     * Draws a square ring of half-size r around a centre moved 2 pixels up and left, leaving the
     * ring's corner pixels empty. Two squares stepping down and to the right form the handle. For
     * a 20x20 button, r is 5 and the ring spans cx-5 to cx+5.
     */
    private static void drawSearchIcon(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
        int cx = x + (width / 2) - 2;
        int cy = y + (height / 2) - 2;
        int r = Math.max(3, Math.min(width, height) / 4);

        context.fill(cx - r + 1, cy - r, cx + r - 1, cy - r + 1, color);
        context.fill(cx - r, cy - r + 1, cx - r + 1, cy + r - 1, color);
        context.fill(cx + r - 1, cy - r + 1, cx + r, cy + r - 1, color);
        context.fill(cx - r + 1, cy + r - 1, cx + r - 1, cy + r, color);
        context.fill(cx + r - 1, cy + r - 1, cx + r + 1, cy + r + 1, color);
        context.fill(cx + r + 1, cy + r + 1, cx + r + 4, cy + r + 4, color);
    }

    private static void drawPhotoListTextureIcon(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        drawMaterialIconTexture(context, PHOTO_LIST_ICON_TEXTURE, x, y, width, height);
    }

    private static void drawGearTextureIcon(GuiGraphicsExtractor context, int x, int y, int width, int height) {
        drawMaterialIconTexture(context, SETTINGS_ICON_TEXTURE, x, y, width, height);
    }

    private static void drawMaterialIconTexture(
            GuiGraphicsExtractor context,
            Identifier texture,
            int x,
            int y,
            int width,
            int height
    ) {
        // The icon side is the shorter button side minus 6, with a minimum of 10, so a 20x20
        // button gets a 14-pixel icon with 3 pixels all round. Below 16 pixels the minimum shrinks
        // that margin, and under 10 pixels the icon is larger than the button and extends past its
        // edges.
        int iconSize = Math.max(10, Math.min(width, height) - 6);
        int iconX = x + ((width - iconSize) / 2);
        int iconY = y + ((height - iconSize) / 2);

        // Samples the whole 24x24 texture and scales it into the iconSize square.
        context.blit(
                RenderPipelines.GUI_TEXTURED,
                texture,
                iconX,
                iconY,
                0.0F,
                0.0F,
                iconSize,
                iconSize,
                24,
                24,
                24,
                24
        );
    }

    private static void drawGearIcon(GuiGraphicsExtractor context, int x, int y, int width, int height, int color) {
        int cx = x + (width / 2);
        int cy = y + (height / 2);
        int rOuter = Math.max(5, Math.min(width, height) / 3);
        int rInner = Math.max(2, rOuter / 2);

        // teeth
        context.fill(cx - 1, cy - rOuter - 2, cx + 1, cy - rOuter, color);
        context.fill(cx - 1, cy + rOuter, cx + 1, cy + rOuter + 2, color);
        context.fill(cx - rOuter - 2, cy - 1, cx - rOuter, cy + 1, color);
        context.fill(cx + rOuter, cy - 1, cx + rOuter + 2, cy + 1, color);

        context.fill(cx - rOuter, cy - rOuter, cx - rOuter + 2, cy - rOuter + 2, color);
        context.fill(cx + rOuter - 2, cy - rOuter, cx + rOuter, cy - rOuter + 2, color);
        context.fill(cx - rOuter, cy + rOuter - 2, cx - rOuter + 2, cy + rOuter, color);
        context.fill(cx + rOuter - 2, cy + rOuter - 2, cx + rOuter, cy + rOuter, color);

        context.outline(cx - rOuter + 1, cy - rOuter + 1, (rOuter * 2) - 1, (rOuter * 2) - 1, color);
        context.fill(cx - rInner, cy - rInner, cx + rInner, cy + rInner, color);
    }

    /**
     * Removes characters from the end until the prefix plus "..." fits. If even "..." alone is too
     * wide, the loop reaches 0 and the result is just "...".
     */
    private static String trimToWidth(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        int end = text.length();
        while (end > 0 && font.width(text.substring(0, end)) + ellipsisWidth > maxWidth) {
            end--;
        }
        return text.substring(0, Math.max(0, end)) + ellipsis;
    }
}
