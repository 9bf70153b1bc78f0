/*
 * Drives ScreenshotViewerScreen through its mouse and key handlers in an 800x600 Minecraft and
 * checks zoom, pan and closing. Zoom is read from the Zoom label of one extracted frame. panX,
 * panY and zoom are read from private fields by reflection, so renaming those fields breaks these
 * tests at run time. Each test gets a new window and viewer over a fresh 400x200 PNG.
 */
package JP.BrileTec.screenshotutility.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import javax.imageio.ImageIO;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * An 800x600 window gives the viewport (14, 34)-(786, 572), 772x538 centred on (400, 303). The
 * 400x200 image fits it at 772x386, so at zoom 1 it has no overflow.
 */
class ScreenshotViewerScreenTest {
    private static final double CX = 400;
    private static final double CY = 303;

    @TempDir
    Path dir;

    private Minecraft minecraft;
    private ScreenshotViewerScreen viewer;

    @BeforeEach
    void open() throws Exception {
        Path png = dir.resolve("view.png");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
        minecraft = new Minecraft(dir.toFile(), 800, 600);
        ScreenshotEntryData entry = new ScreenshotEntryData(png, "view.png", Files.size(png), Instant.EPOCH, null);
        viewer = new ScreenshotViewerScreen(null, entry, new ScreenshotTextureCache(minecraft));
        minecraft.setScreen(viewer);
    }

    private String zoomText() {
        minecraft.gameRenderer.extract(DeltaTracker.ONE, true);
        return minecraft.gameRenderer.guiState().texts().stream()
            .filter(text -> text.startsWith("Zoom: ")).findFirst().orElseThrow();
    }

    /**
     * Sends one mouseScrolled call per notch, with a vertical amount of plus or minus one; zero
     * notches sends nothing.
     */
    private void scroll(double x, double y, int notches) {
        for (int i = 0; i < Math.abs(notches); i++) {
            viewer.mouseScrolled(x, y, 0, Math.signum(notches));
        }
    }

    private float field(String name) throws Exception {
        var field = ScreenshotViewerScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(viewer);
    }

    /**
     * Sends a press, one drag event carrying the whole delta, and a release at the end point.
     */
    private void drag(double x, double y, double dx, double dy) {
        viewer.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        viewer.mouseDragged(new MouseButtonEvent(x + dx, y + dy, 0), dx, dy);
        viewer.mouseReleased(new MouseButtonEvent(x + dx, y + dy, 0));
        // Two clicks at one spot would close the viewer; a frame clamps the pan.
        minecraft.gameRenderer.extract(DeltaTracker.ONE, true);
    }

    @Test
    void zoomStepsAreRefusedOutsideTheLimitsAndRResets() {
        assertEquals("Zoom: 100%", zoomText());
        scroll(CX, CY, 1);
        assertEquals("Zoom: 110%", zoomText());

        // Only 20 more steps are taken, because a step past the upper limit is refused rather than
        // clamped to 8, so the zoom stays a power of 1.1.
        scroll(CX, CY, 40);
        assertEquals("Zoom: 740%", zoomText()); // 1.1^21; 1.1^22 would exceed 8

        // (5, 5) lies above and to the left of the viewport, which starts at (14, 34).
        scroll(5, 5, -3);
        assertEquals("Zoom: 740%", zoomText(), "the wheel outside the viewport does not zoom");

        // From 1.1^21, only 35 of the 60 steps down are taken.
        scroll(CX, CY, -60);
        assertEquals("Zoom: 26%", zoomText()); // 1.1^-14; 1.1^-15 would be under 0.25

        viewer.keyPressed(new KeyEvent(GLFW.GLFW_KEY_R, 0, 0));
        assertEquals("Zoom: 100%", zoomText());
    }

    @Test
    void panIsLimitedToHalfTheOverflow() throws Exception {
        // Zooming keeps the point under the cursor: one notch at x=200 moves the image by 20 px.
        scroll(200, CY, 1);
        // The cursor is 200 px left of the centre. At zoom 1.1 the point under it would move from
        // 200 to 220 px left, so the image shifts right by 200 * 0.1 = 20 px.
        assertEquals(20.0F, field("panX"), 0.01F);
        assertEquals(0.0F, field("panY"), 0.01F, "386*1.1 px still fits the height");

        scroll(CX, CY, 4); // 1.1^5: 772*1.61051 x 386*1.61051 = 1243.31 x 621.66
        // Worked: maxX = (1243.31 - 772) / 2 = 235.66 and maxY = (621.66 - 538) / 2 = 41.83.
        float maxX = (772 * 1.61051F - 772) / 2;
        float maxY = (386 * 1.61051F - 538) / 2;
        drag(CX, CY, 5000, 5000);
        assertEquals(maxX, field("panX"), 0.05F);
        assertEquals(maxY, field("panY"), 0.05F);
        // Starting 100 px away keeps this press from pairing with the last one as a double click.
        drag(CX + 100, CY, -9000, -9000);
        assertEquals(-maxX, field("panX"), 0.05F);
        assertEquals(-maxY, field("panY"), 0.05F);

        viewer.keyPressed(new KeyEvent(GLFW.GLFW_KEY_R, 0, 0));
        assertEquals(0.0F, field("panX"));
        assertEquals(1.0F, field("zoom"));
    }

    @Test
    void imageSmallerThanTheViewportCannotBePanned() throws Exception {
        drag(CX, CY, 60, 40);
        assertEquals(0.0F, field("panX"), 0.001F);
        assertEquals(0.0F, field("panY"), 0.001F);

        // At zoom 1/1.1 the image is still smaller than the viewport both ways, so there is still
        // nothing to pan.
        scroll(CX, CY, -1);
        drag(CX + 100, CY, -60, -40);
        assertEquals(0.0F, field("panX"), 0.001F);
        assertEquals(0.0F, field("panY"), 0.001F);
    }

    @Test
    void dragOnlyPansWhilePressedInsideTheViewport() throws Exception {
        // 1.1^10 is about 2.59, which gives overflow on both axes, so a zero pan below comes from
        // the press rule and not from the clamp.
        scroll(CX, CY, 10);
        viewer.mouseClicked(new MouseButtonEvent(5, 5, 0), false);
        viewer.mouseDragged(new MouseButtonEvent(15, 5, 0), 10, 0);
        assertEquals(0.0F, field("panX"), 0.01F, "press outside the viewport");

        viewer.mouseClicked(new MouseButtonEvent(CX, CY, 0), false);
        // (900, 900) is outside the 800x600 window, yet the release still ends the drag.
        viewer.mouseReleased(new MouseButtonEvent(900, 900, 0));
        viewer.mouseDragged(new MouseButtonEvent(CX + 10, CY, 0), 10, 0);
        assertEquals(0.0F, field("panX"), 0.01F, "after release, even outside the viewport");
    }

    @Test
    void quickSecondClickNearTheFirstClosesTheViewer() {
        viewer.mouseClicked(new MouseButtonEvent(CX, CY, 0), false);
        viewer.mouseClicked(new MouseButtonEvent(CX + 20, CY, 0), false);
        assertSame(viewer, minecraft.screen, "20 px apart is not a double click");

        // This click is about 6.4 px from the second click but 24.5 px from the first, so nearness
        // is judged against the click just before it.
        viewer.mouseClicked(new MouseButtonEvent(CX + 24, CY + 5, 0), false);
        assertNotSame(viewer, minecraft.screen);
    }
}
