// Stand-in of the game's NativeImage: ARGB pixels held in a BufferedImage.
package com.mojang.blaze3d.platform;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private BufferedImage image;

    /**
     * The useCalloc argument is ignored here, and a new BufferedImage always starts zeroed,
     * whereas the game's NativeImage allocates native memory and zeroes it only when useCalloc is
     * true.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage decoded = ImageIO.read(stream);
        if (decoded == null) {
            throw new IOException("Not a readable image");
        }
        NativeImage result = new NativeImage(decoded.getWidth(), decoded.getHeight(), false);
        draw(result.image, decoded, 0, 0, decoded.getWidth(), decoded.getHeight());
        return result;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The pixels, for the stand-in's own drawing code. */
    public BufferedImage image() {
        if (image == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return image;
    }

    /** Scales the given region of this image to fill the whole target. */
    public void resizeSubRectTo(int x, int y, int width, int height, NativeImage target) {
        draw(target.image(), image(), x, y, width, height);
    }

    public void writeToFile(File file) throws IOException {
        if (!ImageIO.write(image(), "png", file)) {
            throw new IOException("No PNG writer");
        }
    }

    @Override
    public void close() {
        image = null;
    }

    private static void draw(BufferedImage target, BufferedImage source, int x, int y, int width, int height) {
        Graphics2D graphics = target.createGraphics();
        graphics.setComposite(AlphaComposite.Src);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(source, 0, 0, target.getWidth(), target.getHeight(), x, y, x + width, y + height, null);
        graphics.dispose();
    }
}
