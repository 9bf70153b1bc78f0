/*
 * Full-screen viewer for one screenshot that draws the cached preview texture inside a viewport
 * sized to the window. The scroll wheel zooms toward the cursor, dragging with the primary button
 * pans, R resets the view, and Escape or a quick double click returns to the parent screen. zoom,
 * panX and panY are the shared view state: drawing derives the image rectangle from them and
 * clamps the pan, while the input handlers only change them. Viewport bounds are recomputed on
 * init and on every background pass, so a window resize takes effect on the next frame.
 */
package JP.BrileTec.screenshotutility.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class ScreenshotViewerScreen extends Screen {
    private static final float ZOOM_MIN = 0.25F;
    private static final float ZOOM_MAX = 8.0F;
    private static final float ZOOM_STEP = 1.1F;
    private static final long CLOSE_DOUBLE_CLICK_MILLIS = 260L;
    /**
     * Two primary clicks count as a double click only if they are at most 260 ms and at most 8
     * pixels apart, compared as a squared distance so no square root is needed.
     */
    private static final double CLOSE_DOUBLE_CLICK_DISTANCE_SQ = 8.0 * 8.0;

    private final Screen parent;
    private final ScreenshotEntryData entry;
    private final ScreenshotTextureCache textureCache;

    /**
     * zoom multiplies the scale that fits the whole image into the viewport, so 1.0 shows the full
     * image. panX and panY offset the image from its centered position in screen pixels.
     */
    private float zoom = 1.0F;
    private float panX = 0.0F;
    private float panY = 0.0F;
    private boolean dragging;
    private long lastPrimaryClickAt;
    private double lastPrimaryClickX;
    private double lastPrimaryClickY;

    private int viewportLeft;
    private int viewportTop;
    private int viewportRight;
    private int viewportBottom;

    public ScreenshotViewerScreen(Screen parent, ScreenshotEntryData entry, ScreenshotTextureCache textureCache) {
        super(Component.literal(entry.fileName()));
        this.parent = parent;
        this.entry = entry;
        this.textureCache = textureCache;
    }

    @Override
    protected void init() {
        super.init();
        updateViewportBounds();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        super.extractBackground(context, mouseX, mouseY, delta);
        updateViewportBounds();
        context.fill(0, 0, width, height, 0xEE0B0F14);

        context.text(font, entry.fileName(), 14, 12, 0xFFEAF0FA, false);
        context.text(
                font,
                Component.translatable("screen.screenshotutility.viewer.hint"),
                14,
                height - font.lineHeight - 10,
                0xFF9AA8BE,
                false
        );

        context.fill(viewportLeft, viewportTop, viewportRight, viewportBottom, 0xFF10151E);
        context.outline(viewportLeft, viewportTop, viewportRight - viewportLeft, viewportBottom - viewportTop, 0xFF2E3A4E);

        drawZoomableImage(context);
    }

    private void drawZoomableImage(GuiGraphicsExtractor context) {
        ScreenshotTextureCache.TextureRef texture = textureCache.previewTexture(entry.path());
        if (texture == null) {
            context.centeredText(font, Component.literal("NO PREVIEW"), (viewportLeft + viewportRight) / 2, (viewportTop + viewportBottom) / 2 - font.lineHeight / 2, 0xFF8D99AD);
            return;
        }

        int viewportWidth = viewportRight - viewportLeft;
        int viewportHeight = viewportBottom - viewportTop;
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return;
        }

        // For example, a 1920x1080 preview in an 826x418 viewport gives baseScale min(0.430,
        // 0.387) = 0.387, which draws a 743x418 image at zoom 1.0 with about 41 pixels free on
        // each side.
        float baseScale = Math.min((float) viewportWidth / texture.width(), (float) viewportHeight / texture.height());
        float drawScale = baseScale * zoom;
        float drawWidth = texture.width() * drawScale;
        float drawHeight = texture.height() * drawScale;
        // Clamped here, before the position is computed, because drags add to the pan with no
        // limit.
        clampPan(drawWidth, drawHeight, viewportWidth, viewportHeight);

        float drawX = viewportLeft + (viewportWidth - drawWidth) * 0.5F + panX;
        float drawY = viewportTop + (viewportHeight - drawHeight) * 0.5F + panY;

        // The scissor is inset by one pixel so the zoomed image never covers the viewport outline.
        context.enableScissor(viewportLeft + 1, viewportTop + 1, viewportRight - 1, viewportBottom - 1);
        context.blit(
                RenderPipelines.GUI_TEXTURED,
                texture.id(),
                Math.round(drawX),
                Math.round(drawY),
                0.0F,
                0.0F,
                Math.round(drawWidth),
                Math.round(drawHeight),
                texture.width(),
                texture.height(),
                texture.width(),
                texture.height()
        );
        context.disableScissor();

        String zoomText = String.format("Zoom: %d%%", Math.round(zoom * 100.0F));
        int textX = viewportRight - font.width(zoomText) - 8;
        context.text(font, zoomText, textX, viewportTop + 6, 0xFFC9D8EE, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean insideBounds) {
        if (event.button() == 0 && isInViewport(event.x(), event.y())) {
            long now = System.currentTimeMillis();
            double dx = event.x() - lastPrimaryClickX;
            double dy = event.y() - lastPrimaryClickY;
            // lastPrimaryClickAt starts at 0, so the first click can never be taken as the second
            // half of a double click.
            boolean isDoubleClick = now - lastPrimaryClickAt <= CLOSE_DOUBLE_CLICK_MILLIS
                    && (dx * dx + dy * dy) <= CLOSE_DOUBLE_CLICK_DISTANCE_SQ;
            lastPrimaryClickAt = now;
            lastPrimaryClickX = event.x();
            lastPrimaryClickY = event.y();

            if (isDoubleClick) {
                dragging = false;
                // Cleared so that a further quick click is not paired with this one.
                lastPrimaryClickAt = 0L;
                onClose();
                return true;
            }

            // A single primary click inside the viewport starts a drag; clicks elsewhere or with
            // other buttons go to the base screen.
            dragging = true;
            return true;
        }
        return super.mouseClicked(event, insideBounds);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (!dragging) {
            return super.mouseDragged(event, dragX, dragY);
        }
        // Drag deltas go straight into the pan; the limits are applied on the next draw or scroll.
        panX += (float) dragX;
        panY += (float) dragY;
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isInViewport(mouseX, mouseY)) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        ScreenshotTextureCache.TextureRef texture = textureCache.previewTexture(entry.path());
        if (texture == null) {
            // Scrolls inside the viewport are consumed even when nothing changes, so the base
            // screen never sees them.
            return true;
        }

        int viewportWidth = viewportRight - viewportLeft;
        int viewportHeight = viewportBottom - viewportTop;
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return true;
        }

        // Each notch changes zoom by 10%; a purely horizontal scroll leaves it as it is.
        if (scrollY == 0.0) {
            return true;
        }
        float factor = scrollY > 0.0 ? ZOOM_STEP : (1.0F / ZOOM_STEP);
        float nextZoom = zoom * factor;
        // Steps past the limits are refused rather than clamped, so starting from 1.0 the
        // reachable range is about 1.1^-14 ≈ 0.26 to 1.1^21 ≈ 7.40, and ZOOM_MIN and ZOOM_MAX
        // themselves are never reached.
        if (nextZoom < ZOOM_MIN || nextZoom > ZOOM_MAX) {
            return true;
        }

        float currentBaseScale = Math.min((float) viewportWidth / texture.width(), (float) viewportHeight / texture.height());
        float currentScale = currentBaseScale * zoom;
        float nextScale = currentBaseScale * nextZoom;

        float currentWidth = texture.width() * currentScale;
        float currentHeight = texture.height() * currentScale;
        float nextWidth = texture.width() * nextScale;
        float nextHeight = texture.height() * nextScale;

        float currentLeft = viewportLeft + (viewportWidth - currentWidth) * 0.5F + panX;
        float currentTop = viewportTop + (viewportHeight - currentHeight) * 0.5F + panY;

        // Keep the image point under the cursor fixed while zooming
        float imageU = (float) ((mouseX - currentLeft) / currentScale);
        float imageV = (float) ((mouseY - currentTop) / currentScale);

        // For example, with currentScale 0.5 and the cursor 100 pixels right of the image's left
        // edge, imageU is 200. At nextScale 0.55 the left edge moves to 110 pixels left of the
        // cursor, so the same image pixel stays under it.
        float nextLeft = (float) mouseX - imageU * nextScale;
        float nextTop = (float) mouseY - imageV * nextScale;

        float nextCenterLeft = viewportLeft + (viewportWidth - nextWidth) * 0.5F;
        float nextCenterTop = viewportTop + (viewportHeight - nextHeight) * 0.5F;

        zoom = nextZoom;
        // Stored as an offset from the centered position because drawZoomableImage adds the pan to
        // that position.
        panX = nextLeft - nextCenterLeft;
        panY = nextTop - nextCenterTop;
        // Clamping can pull the image off the cursor anchor when zooming near an edge, or when
        // zooming out to a size smaller than the viewport.
        clampPan(nextWidth, nextHeight, viewportWidth, viewportHeight);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }

        if (event.key() == GLFW.GLFW_KEY_R) {
            // Restores the default view, with the whole image fitted and centered.
            zoom = 1.0F;
            panX = 0.0F;
            panY = 0.0F;
            return true;
        }

        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // Shows the parent screen again; the shared texture cache is not cleared here.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    private boolean isInViewport(double mouseX, double mouseY) {
        return mouseX >= viewportLeft && mouseX <= viewportRight
                && mouseY >= viewportTop && mouseY <= viewportBottom;
    }

    private void clampPan(float drawWidth, float drawHeight, int viewportWidth, int viewportHeight) {
        // The image may shift by at most half of the amount it exceeds the viewport, so its edge
        // never moves inside the viewport. A 1000 pixel wide image in an 826 wide viewport allows
        // a pan of ±87, and an image narrower than the viewport is held centered at 0.
        float maxPanX = Math.max(0.0F, (drawWidth - viewportWidth) * 0.5F);
        float maxPanY = Math.max(0.0F, (drawHeight - viewportHeight) * 0.5F);
        panX = clamp(panX, -maxPanX, maxPanX);
        panY = clamp(panY, -maxPanY, maxPanY);
    }

    private static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    private void updateViewportBounds() {
        // For an 854x480 window this gives a viewport from (14, 34) to (840, 452), 826x418 in
        // size, leaving room for the title above and the hint line below.
        int margin = 14;
        viewportLeft = margin;
        viewportTop = 34;
        viewportRight = width - margin;
        viewportBottom = height - 28;
    }
}
