/*
 * Displays one screenshot's preview texture inside a fixed-margin viewport, where the image can be
 * zoomed with the scroll wheel and panned by dragging with the primary button. Zoom is a
 * multiplier on the scale that fits the whole image in the viewport, and pan is an offset from the
 * centred position; clampPan keeps a zoomed image from being dragged past its edges and centres
 * any axis that fits. Scrolling zooms around the cursor, R resets zoom and pan, and Escape or a
 * quick second click at about the same spot closes the viewer through method_25419. The viewport
 * bounds are recomputed on every draw, so the layout follows the screen's field_22789 and
 * field_22790 sizes.
 */
package JP.BrileTec.screenshotutility.gui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class ScreenshotViewerScreen extends class_437 {
    private static final float ZOOM_MIN = 0.25F;
    private static final float ZOOM_MAX = 8.0F;
    private static final float ZOOM_STEP = 1.1F;
    /**
     * Two primary clicks count as a double-click only if they are at most 260 ms apart and their
     * squared distance is at most 64, which means within 8 pixels.
     */
    private static final long CLOSE_DOUBLE_CLICK_MILLIS = 260L;
    private static final double CLOSE_DOUBLE_CLICK_DISTANCE_SQ = 8.0D * 8.0D;
    private final class_437 parent;
    private final ScreenshotEntryData entry;
    private final ScreenshotTextureCache textureCache;
    /**
     * 1.0 means the image fits the viewport exactly; panX and panY are pixel offsets from the
     * centred position.
     */
    private float zoom = 1.0F;
    private float panX = 0.0F;
    private float panY = 0.0F;
    private boolean dragging;
    /**
     * Starts at 0, so the first click is always too far from it in time to count as a
     * double-click.
     */
    private long lastPrimaryClickAt;
    private double lastPrimaryClickX;
    private double lastPrimaryClickY;
    /**
     * Set by updateViewportBounds; drawing, hit testing and the zoom math all read these fields.
     */
    private int viewportLeft;
    private int viewportTop;
    private int viewportRight;
    private int viewportBottom;

    public ScreenshotViewerScreen(class_437 parent, ScreenshotEntryData entry, ScreenshotTextureCache textureCache) {
        super(class_2561.method_43470(entry.fileName()));
        this.parent = parent;
        this.entry = entry;
        this.textureCache = textureCache;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        updateViewportBounds();
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        // Recomputed on every frame as well as in method_25426, so a change of screen size takes
        // effect without waiting for method_25426 to run again.
        updateViewportBounds();

        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xEE0B0F14);
        context.method_51433(this.field_22793, this.entry.fileName(), 14, 12, 0xFFEAF0FA, false);
        context.method_51439(this.field_22793, ScreenshotUtilityTranslations.tr("screen.screenshotutility.viewer.hint"),
                14, this.field_22790 - this.field_22793.field_1711 - 10, 0xFF9AA8BE, false);

        context.method_25294(this.viewportLeft, this.viewportTop, this.viewportRight, this.viewportBottom, 0xFF10151E);
        ScreenshotGuiCompat.renderOutline(context, this.viewportLeft, this.viewportTop,
                this.viewportRight - this.viewportLeft, this.viewportBottom - this.viewportTop, 0xFF2E3A4E);

        drawZoomableImage(context);
    }

    private void drawZoomableImage(class_332 context) {
        ScreenshotTextureCache.TextureRef texture = this.textureCache.previewTexture(this.entry.path());
        // Without a texture, only a centred placeholder is drawn and the zoom label is skipped.
        if (texture == null) {
            context.method_27534(this.field_22793, class_2561.method_43470("NO PREVIEW"), (this.viewportLeft + this.viewportRight) / 2,
                    (this.viewportTop + this.viewportBottom) / 2 - this.field_22793.field_1711 / 2, 0xFF8D99AD);
            return;
        }

        int viewportWidth = this.viewportRight - this.viewportLeft;
        int viewportHeight = this.viewportBottom - this.viewportTop;
        // On a screen 28 pixels wide or 62 tall or less, the margins leave no viewport, and this
        // check avoids dividing into an empty area.
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return;
        }

        // Example: a 452×178 viewport with a 1920×1080 image gives min(0.235, 0.165) = 0.165, so
        // at zoom 1 the image is drawn about 316×178 pixels.
        float baseScale = Math.min((float) viewportWidth / texture.width(), (float) viewportHeight / texture.height());
        float drawScale = baseScale * this.zoom;
        float drawWidth = texture.width() * drawScale;
        float drawHeight = texture.height() * drawScale;

        // Clamped here because mouse dragging adds raw deltas to the pan without any limit.
        clampPan(drawWidth, drawHeight, viewportWidth, viewportHeight);

        float drawX = this.viewportLeft + (viewportWidth - drawWidth) * 0.5F + this.panX;
        float drawY = this.viewportTop + (viewportHeight - drawHeight) * 0.5F + this.panY;

        // The call to method_44379 with the viewport shrunk by one pixel on each side must stay
        // paired with the call to method_44380 after the draw.
        context.method_44379(this.viewportLeft + 1, this.viewportTop + 1, this.viewportRight - 1, this.viewportBottom - 1);
        // Position and size are rounded to whole pixels, and the full texture (from 0,0 to its
        // width and height) is scaled into that size.
        context.method_25302(class_10799.field_56883, texture.id(), Math.round(drawX), Math.round(drawY),
                0.0F, 0.0F, Math.round(drawWidth), Math.round(drawHeight), texture.width(), texture.height(), texture.width(), texture.height());
        context.method_44380();

        // Example: a zoom of 1.21 shows "Zoom: 121%".
        String zoomText = String.format("Zoom: %d%%", Math.round(this.zoom * 100.0F));
        int textX = this.viewportRight - this.field_22793.method_1727(zoomText) - 8;
        context.method_51433(this.field_22793, zoomText, textX, this.viewportTop + 6, 0xFFC9D8EE, false);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean insideBounds) {
        // Only primary-button presses inside the viewport are handled here; all other presses go
        // to the superclass.
        if (event.method_74245() == 0 && isInViewport(event.comp_4798(), event.comp_4799())) {
            long now = System.currentTimeMillis();
            double dx = event.comp_4798() - this.lastPrimaryClickX;
            double dy = event.comp_4799() - this.lastPrimaryClickY;
            // The time and position of this click are always recorded afterwards, so each click is
            // compared only with the click just before it.
            boolean isDoubleClick = now - this.lastPrimaryClickAt <= CLOSE_DOUBLE_CLICK_MILLIS
                    && (dx * dx + dy * dy) <= CLOSE_DOUBLE_CLICK_DISTANCE_SQ;

            this.lastPrimaryClickAt = now;
            this.lastPrimaryClickX = event.comp_4798();
            this.lastPrimaryClickY = event.comp_4799();

            if (isDoubleClick) {
                this.dragging = false;
                // Clearing the timestamp stops a third quick click from also counting as a
                // double-click.
                this.lastPrimaryClickAt = 0L;
                method_25419();
                return true;
            }

            // Any single primary click inside the viewport starts a drag, and the press is
            // consumed.
            this.dragging = true;
            return true;
        }

        return super.method_25402(event, insideBounds);
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        if (!this.dragging) {
            return super.method_25403(event, dragX, dragY);
        }

        // The pan is allowed to overshoot here; the next draw brings it back within bounds.
        this.panX += (float) dragX;
        this.panY += (float) dragY;
        return true;
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Cleared on every release, even one outside the viewport, so a drag can never outlast the
        // button press.
        this.dragging = false;
        return super.method_25406(event);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling outside the viewport goes to the superclass; scrolling inside it is always
        // consumed, even when nothing changes.
        if (!isInViewport(mouseX, mouseY)) {
            return super.method_25401(mouseX, mouseY, scrollX, scrollY);
        }

        ScreenshotTextureCache.TextureRef texture = this.textureCache.previewTexture(this.entry.path());
        if (texture == null) {
            return true;
        }

        int viewportWidth = this.viewportRight - this.viewportLeft;
        int viewportHeight = this.viewportBottom - this.viewportTop;
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return true;
        }

        // Each notch zooms by 10%. A step that would leave [0.25, 8] is refused rather than
        // clamped, so from 1.0 the reachable range is 1.1^-14 ≈ 0.263 to 1.1^21 ≈ 7.40. A purely
        // horizontal scroll leaves the zoom as it is.
        if (scrollY == 0.0D) {
            return true;
        }
        float factor = scrollY > 0.0D ? ZOOM_STEP : (1.0F / ZOOM_STEP);
        float nextZoom = this.zoom * factor;
        if (nextZoom < ZOOM_MIN || nextZoom > ZOOM_MAX) {
            return true;
        }

        // Keeps the image point under the cursor in place: it is found in image pixels (u, v) at
        // the current scale and placed back under the cursor at the next scale. Example with a
        // 452-wide viewport at x 14 and a 1920-wide image: at zoom 1 the image's left edge is at
        // 81.8, and a cursor at x 240 gives u ≈ 960; at 1.1 the next left edge is 240 − 960 ×
        // 0.181 ≈ 66, which is the centred position, so panX stays 0.
        float currentBaseScale = Math.min((float) viewportWidth / texture.width(), (float) viewportHeight / texture.height());
        float currentScale = currentBaseScale * this.zoom;
        float nextScale = currentBaseScale * nextZoom;

        float currentWidth = texture.width() * currentScale;
        float currentHeight = texture.height() * currentScale;
        float nextWidth = texture.width() * nextScale;
        float nextHeight = texture.height() * nextScale;

        float currentLeft = this.viewportLeft + (viewportWidth - currentWidth) * 0.5F + this.panX;
        float currentTop = this.viewportTop + (viewportHeight - currentHeight) * 0.5F + this.panY;

        float imageU = (float) ((mouseX - currentLeft) / currentScale);
        float imageV = (float) ((mouseY - currentTop) / currentScale);

        float nextLeft = (float) mouseX - imageU * nextScale;
        float nextTop = (float) mouseY - imageV * nextScale;

        float nextCenterLeft = this.viewportLeft + (viewportWidth - nextWidth) * 0.5F;
        float nextCenterTop = this.viewportTop + (viewportHeight - nextHeight) * 0.5F;

        this.zoom = nextZoom;
        this.panX = nextLeft - nextCenterLeft;
        this.panY = nextTop - nextCenterTop;
        // Clamping can move the image after the anchoring step, so near the edges the point under
        // the cursor may shift.
        clampPan(nextWidth, nextHeight, viewportWidth, viewportHeight);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 keyInput) {
        if (keyInput.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }

        if (keyInput.comp_4795() == GLFW.GLFW_KEY_R) {
            // Returns to the centred fit view; no clamp is needed because a pan of 0 is always
            // within bounds.
            this.zoom = 1.0F;
            this.panX = 0.0F;
            this.panY = 0.0F;
            return true;
        }

        return super.method_25404(keyInput);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    private boolean isInViewport(double mouseX, double mouseY) {
        // All four edges count as inside.
        return mouseX >= this.viewportLeft && mouseX <= this.viewportRight
                && mouseY >= this.viewportTop && mouseY <= this.viewportBottom;
    }

    private void clampPan(float drawWidth, float drawHeight, int viewportWidth, int viewportHeight) {
        // Example: a 633×356 image in a 452×178 viewport allows a pan of ±90.5 by ±89; an axis
        // narrower than the viewport gets a limit of 0, so it stays centred.
        float maxPanX = Math.max(0.0F, (drawWidth - viewportWidth) * 0.5F);
        float maxPanY = Math.max(0.0F, (drawHeight - viewportHeight) * 0.5F);
        this.panX = clamp(this.panX, -maxPanX, maxPanX);
        this.panY = clamp(this.panY, -maxPanY, maxPanY);
    }

    /**
     * The lower bound is checked first; callers always pass min ≤ max, because maxPan is never
     * negative.
     */
    private static float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }

    /**
     * Leaves a 34-pixel top band for the file name drawn at y 12, a 28-pixel bottom band for the
     * hint line, and 14 pixels on each side.
     */
    private void updateViewportBounds() {
        int margin = 14;
        this.viewportLeft = margin;
        this.viewportTop = 34;
        this.viewportRight = this.field_22789 - margin;
        this.viewportBottom = this.field_22790 - 28;
    }
}
