/*
 * Loads screenshot image files into GPU textures and keeps them in two bounded least-recently-used
 * caches, one for small thumbnails and one for larger previews. drawThumbnail, drawPreview and
 * previewTexture all go through getOrLoad. getOrLoad returns a cached handle, or reads the file,
 * shrinks it so its longest edge fits that cache's limit, registers it with the texture manager
 * and evicts the oldest entries beyond the cap. drawFitted then centres the texture inside the
 * requested box. Textures stay registered until eviction or clear releases them. Load failures
 * come back as null or false rather than exceptions.
 */
package JP.BrileTec.screenshotutility.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Texture cache for thumbnails and full previews.
 */
final class ScreenshotTextureCache {
    /**
     * Longest edge, in pixels, that a thumbnail keeps; a 1920x1080 file is scaled by 512/1920 to
     * 512x288.
     */
    private static final int MAX_THUMBNAIL_SIZE = 512;
    private static final int MAX_PREVIEW_SIZE = 4096;
    /**
     * Entry caps for the two caches; a load that pushes a cache past its cap evicts its least
     * recently used textures.
     */
    private static final int MAX_THUMBNAIL_CACHE = 240;
    private static final int MAX_PREVIEW_CACHE = 24;
    /**
     * Static, so every instance draws from one counter and each registered identifier gets its own
     * suffix, such as thumb/1 and then preview/2.
     */
    private static final AtomicLong ID_COUNTER = new AtomicLong();

    private final Minecraft client;
    /**
     * The third constructor argument turns on access order, so every get moves an entry to the
     * tail; getOrLoad depends on this for least-recently-used eviction.
     */
    private final LinkedHashMap<Path, TextureHandle> thumbnails = new LinkedHashMap<>(32, 0.75f, true);
    private final LinkedHashMap<Path, TextureHandle> previews = new LinkedHashMap<>(16, 0.75f, true);

    ScreenshotTextureCache(Minecraft client) {
        this.client = client;
    }

    /**
     * Returns false when the file cannot be loaded, which lets the caller draw its own
     * placeholder.
     */
    boolean drawThumbnail(GuiGraphicsExtractor context, Path path, int x, int y, int width, int height) {
        TextureHandle handle = this.getOrLoad(this.thumbnails, path, MAX_THUMBNAIL_SIZE, "thumb", MAX_THUMBNAIL_CACHE);
        if (handle == null) {
            return false;
        }

        drawFitted(context, handle, x, y, width, height);
        return true;
    }

    boolean drawPreview(GuiGraphicsExtractor context, Path path, int x, int y, int width, int height) {
        TextureHandle handle = this.getOrLoad(this.previews, path, MAX_PREVIEW_SIZE, "preview", MAX_PREVIEW_CACHE);
        if (handle == null) {
            return false;
        }

        drawFitted(context, handle, x, y, width, height);
        return true;
    }

    /**
     * The width and height are those of the possibly downscaled texture, not the file. Because
     * this uses the same preview cache as drawPreview, one path yields one shared texture.
     */
    TextureRef previewTexture(Path path) {
        TextureHandle handle = this.getOrLoad(this.previews, path, MAX_PREVIEW_SIZE, "preview", MAX_PREVIEW_CACHE);
        if (handle == null) {
            return null;
        }
        return new TextureRef(handle.id, handle.width, handle.height);
    }

    void clear() {
        this.releaseAll(this.thumbnails);
        this.releaseAll(this.previews);
    }

    private static void drawFitted(GuiGraphicsExtractor context, TextureHandle handle, int x, int y, int width, int height) {
        // Stops a zero-sized box or texture from reaching the divisions below.
        if (width <= 0 || height <= 0 || handle.width <= 0 || handle.height <= 0) {
            return;
        }

        // The smaller ratio keeps the aspect ratio. For example, a 512x288 texture in a 200x150
        // box gives scale 0.390625, which draws 200x113 (112.5 rounded) offset 18 pixels down.
        float scale = Math.min((float) width / handle.width, (float) height / handle.height);
        int drawWidth = Math.max(1, Math.round(handle.width * scale));
        int drawHeight = Math.max(1, Math.round(handle.height * scale));
        int drawX = x + (width - drawWidth) / 2;
        int drawY = y + (height - drawHeight) / 2;

        // The scissor keeps drawing inside the requested box.
        context.enableScissor(x, y, x + width, y + height);
        // The source region is the whole texture, from u and v 0 at its full size, stretched to
        // drawWidth by drawHeight.
        context.blit(
            RenderPipelines.GUI_TEXTURED,
            handle.id,
            drawX,
            drawY,
            0.0f,
            0.0f,
            drawWidth,
            drawHeight,
            handle.width,
            handle.height,
            handle.width,
            handle.height
        );
        context.disableScissor();
    }

    private TextureHandle getOrLoad(LinkedHashMap<Path, TextureHandle> cache,
                                    Path path,
                                    int maxImageSize,
                                    String namePrefix,
                                    int maxEntries) {
        // The access-ordered get also marks this entry as most recently used.
        TextureHandle existing = cache.get(path);
        if (existing != null) {
            return existing;
        }

        // Failures are never stored, so a missing or unreadable file is retried on every call.
        TextureHandle loaded = this.loadTexture(path, maxImageSize, namePrefix);
        if (loaded == null) {
            return null;
        }

        cache.put(path, loaded);
        // Access-ordered map: the first entry is the least recently used one
        while (cache.size() > maxEntries) {
            // The newest entry sits at the tail, so eviction takes older ones first; each is
            // removed from the map before its texture is released.
            var iterator = cache.entrySet().iterator();
            if (!iterator.hasNext()) {
                break;
            }

            var eldest = iterator.next();
            iterator.remove();
            eldest.getValue().close(this.client);
        }

        return loaded;
    }

    private TextureHandle loadTexture(Path path, int maxImageSize, String namePrefix) {
        // Directories and missing paths return null without attempting a read.
        if (path == null || !Files.isRegularFile(path)) {
            return null;
        }

        try {
            NativeImage image = readScaledImage(path, maxImageSize);
            if (image == null) {
                return null;
            }

            // The identifier is new on every load, so a path that is reloaded after eviction is
            // registered under a different id.
            Identifier id = Identifier.fromNamespaceAndPath(
                "screenshotutility",
                String.format(Locale.ROOT, "%s/%d", namePrefix, ID_COUNTER.incrementAndGet())
            );

            DynamicTexture texture = new DynamicTexture(() -> "screenshotutility_" + namePrefix, image);
            this.client.getTextureManager().register(id, texture);
            // Registration happens before upload; the recorded size comes from the image, which is
            // the scaled one when downscaling applied.
            texture.upload();
            return new TextureHandle(id, texture, image.getWidth(), image.getHeight());
        } catch (Exception ignored) {
            return null;
        }
    }

    private static NativeImage readScaledImage(Path path, int maxImageSize) {
        try (var stream = Files.newInputStream(path)) {
            NativeImage original = NativeImage.read(stream);
            int originalWidth = original.getWidth();
            int originalHeight = original.getHeight();
            int largestEdge = Math.max(originalWidth, originalHeight);

            // Images already within the limit are returned at their original size; for example a
            // 3840x2160 file fits the 4096 preview limit.
            if (largestEdge <= maxImageSize) {
                return original;
            }

            // For example 3840x2160 with the 512 thumbnail limit gives scale 0.1333 and 512x288;
            // Math.max keeps very thin images at least 1 pixel wide.
            float scale = (float) maxImageSize / largestEdge;
            int scaledWidth = Math.max(1, Math.round(originalWidth * scale));
            int scaledHeight = Math.max(1, Math.round(originalHeight * scale));

            NativeImage scaled = new NativeImage(scaledWidth, scaledHeight, true);
            original.resizeSubRectTo(0, 0, originalWidth, originalHeight, scaled);
            // The full-size original is freed once copied; the caller owns the scaled image.
            original.close();
            return scaled;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Releases each texture before emptying the map, so no registered texture is left without a
     * handle.
     */
    private void releaseAll(LinkedHashMap<Path, TextureHandle> cache) {
        for (TextureHandle handle : cache.values()) {
            handle.close(this.client);
        }

        cache.clear();
    }

    private record TextureHandle(Identifier id, DynamicTexture texture, int width, int height) {
        /**
         * Each step has its own try, so a failed release still lets the texture close.
         */
        private void close(Minecraft client) {
            try {
                client.getTextureManager().release(this.id);
            } catch (Exception ignored) {
                // No-op.
            }

            try {
                this.texture.close();
            } catch (Exception ignored) {
                // No-op.
            }
        }
    }

    /**
     * Gives callers only the identifier and size, not the DynamicTexture, so they cannot close it.
     */
    record TextureRef(Identifier id, int width, int height) {
    }
}
