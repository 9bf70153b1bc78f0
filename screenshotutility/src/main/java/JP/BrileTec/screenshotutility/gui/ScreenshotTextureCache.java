/*
 * Loads screenshot files from disk into registered textures and draws them scaled to fit a box. It
 * keeps two separate caches keyed by path: thumbnails, whose longest edge is at most 512 with up
 * to 240 kept, and previews, whose longest edge is at most 4096 with up to 24 kept. Every public
 * lookup goes through getOrLoad, which returns a cached handle or reads, downscales, registers and
 * uploads a new texture. It then evicts the least recently used entries past the limit and
 * releases their textures. A file that cannot be read yields null and is not cached, so each later
 * call reads it again.
 */
package JP.BrileTec.screenshotutility.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

final class ScreenshotTextureCache {
    private static final int MAX_THUMBNAIL_SIZE = 512;
    private static final int MAX_PREVIEW_SIZE = 4096;
    private static final int MAX_THUMBNAIL_CACHE = 240;
    private static final int MAX_PREVIEW_CACHE = 24;
    /**
     * Shared by all instances so every loaded texture gets a distinct identifier such as thumb/1
     * or preview/2, even when the same path is loaded again after eviction.
     */
    private static final AtomicLong ID_COUNTER = new AtomicLong();

    private final Minecraft client;
    /**
     * The true argument puts the map in access order, so get moves an entry to the end and the
     * first entry is always the least recently used.
     */
    private final LinkedHashMap<Path, TextureHandle> thumbnails = new LinkedHashMap<>(32, 0.75F, true);
    private final LinkedHashMap<Path, TextureHandle> previews = new LinkedHashMap<>(16, 0.75F, true);

    ScreenshotTextureCache(Minecraft client) {
        this.client = client;
    }

    boolean drawThumbnail(GuiGraphicsExtractor context, Path path, int x, int y, int width, int height) {
        TextureHandle handle = getOrLoad(thumbnails, path, MAX_THUMBNAIL_SIZE, "thumb", MAX_THUMBNAIL_CACHE);
        if (handle == null) {
            return false;
        }
        drawFitted(context, handle, x, y, width, height);
        return true;
    }

    boolean drawPreview(GuiGraphicsExtractor context, Path path, int x, int y, int width, int height) {
        TextureHandle handle = getOrLoad(previews, path, MAX_PREVIEW_SIZE, "preview", MAX_PREVIEW_CACHE);
        if (handle == null) {
            return false;
        }
        drawFitted(context, handle, x, y, width, height);
        return true;
    }

    TextureRef previewTexture(Path path) {
        TextureHandle handle = getOrLoad(previews, path, MAX_PREVIEW_SIZE, "preview", MAX_PREVIEW_CACHE);
        // Exposes only the identifier and pixel size, which is enough for callers to blit the
        // texture themselves.
        return handle == null ? null : new TextureRef(handle.id, handle.width, handle.height);
    }

    void clear() {
        releaseAll(thumbnails);
        releaseAll(previews);
    }

    private static void drawFitted(GuiGraphicsExtractor context, TextureHandle handle, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0 || handle.width <= 0 || handle.height <= 0) {
            return;
        }

        // Keeps the aspect ratio and centers the result in the box. For example, a 512x288 texture
        // in a 100x100 box gives scale 100/512 ≈ 0.195, a 100x56 draw size and a top offset of 22.
        float scale = Math.min((float) width / handle.width, (float) height / handle.height);
        int drawWidth = Math.max(1, Math.round(handle.width * scale));
        int drawHeight = Math.max(1, Math.round(handle.height * scale));
        int drawX = x + (width - drawWidth) / 2;
        int drawY = y + (height - drawHeight) / 2;

        context.blit(
                RenderPipelines.GUI_TEXTURED,
                handle.id,
                drawX,
                drawY,
                0.0F,
                0.0F,
                drawWidth,
                drawHeight,
                handle.width,
                handle.height,
                handle.width,
                handle.height
        );
    }

    private TextureHandle getOrLoad(LinkedHashMap<Path, TextureHandle> cache,
                                    Path path,
                                    int maxImageSize,
                                    String namePrefix,
                                    int maxEntries) {
        TextureHandle existing = cache.get(path);
        if (existing != null) {
            return existing;
        }

        TextureHandle loaded = loadTexture(path, maxImageSize, namePrefix);
        if (loaded == null) {
            return null;
        }

        cache.put(path, loaded);
        // The entry just inserted is the most recent, so with a limit of at least one this loop
        // removes only older entries, closing each one so its texture is released.
        while (cache.size() > maxEntries) {
            Iterator<Map.Entry<Path, TextureHandle>> iterator = cache.entrySet().iterator();
            if (!iterator.hasNext()) {
                break;
            }
            Map.Entry<Path, TextureHandle> eldest = iterator.next();
            iterator.remove();
            eldest.getValue().close(client);
        }
        return loaded;
    }

    private TextureHandle loadTexture(Path path, int maxImageSize, String namePrefix) {
        if (path == null || !Files.isRegularFile(path)) {
            return null;
        }

        try {
            NativeImage image = readScaledImage(path, maxImageSize);
            if (image == null) {
                return null;
            }

            Identifier id = Identifier.fromNamespaceAndPath(
                    "screenshotutility",
                    String.format(Locale.ROOT, "%s/%d", namePrefix, ID_COUNTER.incrementAndGet())
            );
            // The image is not closed here; it goes to the DynamicTexture, which
            // TextureHandle.close later closes.
            DynamicTexture texture = new DynamicTexture(() -> "screenshotutility_" + namePrefix, image);
            client.getTextureManager().register(id, texture);
            texture.upload();
            return new TextureHandle(id, texture, image.getWidth(), image.getHeight());
        } catch (Exception ignored) {
            return null;
        }
    }

    private static NativeImage readScaledImage(Path path, int maxImageSize) {
        try (InputStream stream = Files.newInputStream(path)) {
            NativeImage original = NativeImage.read(stream);
            int originalWidth = original.getWidth();
            int originalHeight = original.getHeight();
            int largestEdge = Math.max(originalWidth, originalHeight);
            // Images that already fit are returned unchanged. Larger ones are scaled so the
            // longest edge equals the limit: 3840x2160 with a limit of 512 uses scale 512/3840 ≈
            // 0.133 and becomes 512x288.
            if (largestEdge <= maxImageSize) {
                return original;
            }

            float scale = (float) maxImageSize / largestEdge;
            int scaledWidth = Math.max(1, Math.round(originalWidth * scale));
            int scaledHeight = Math.max(1, Math.round(originalHeight * scale));
            NativeImage scaled = new NativeImage(scaledWidth, scaledHeight, true);
            original.resizeSubRectTo(0, 0, originalWidth, originalHeight, scaled);
            // The full-size image is closed once its pixels have been copied into the smaller one,
            // so only the scaled image is left open.
            original.close();
            return scaled;
        } catch (Exception ignored) {
            return null;
        }
    }

    private void releaseAll(LinkedHashMap<Path, TextureHandle> cache) {
        for (TextureHandle handle : cache.values()) {
            handle.close(client);
        }
        cache.clear();
    }

    private record TextureHandle(Identifier id, DynamicTexture texture, int width, int height) {
        /**
         * Release and close each sit in their own try block, so a failure in the first still lets
         * the texture close.
         */
        private void close(Minecraft client) {
            try {
                client.getTextureManager().release(id);
            } catch (Exception ignored) {
            }
            try {
                texture.close();
            } catch (Exception ignored) {
            }
        }
    }

    record TextureRef(Identifier id, int width, int height) {
    }
}
