// Stand-in of the game's TextureManager: registered textures, else images from assets/<ns>/<path>.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

public class TextureManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }

    public AbstractTexture getTexture(Identifier id) {
        return textures.computeIfAbsent(id, TextureManager::load);
    }

    /** A missing image becomes a magenta and black checker, as the game shows it. */
    private static AbstractTexture load(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        // Reads only from the class path, not the game's resource manager, so resource packs never
        // apply.
        try (InputStream stream = TextureManager.class.getClassLoader().getResourceAsStream(path)) {
            if (stream != null) {
                return new DynamicTexture(id::toString, NativeImage.read(stream));
            }
            LOGGER.warn("Missing texture {}", id);
        } catch (Exception exception) {
            LOGGER.warn("Couldn't load texture {}", id, exception);
        }
        // The game's missing texture is 16 by 16; this one is 2 by 2.
        NativeImage missing = new NativeImage(2, 2, false);
        missing.image().setRGB(0, 0, 0xFFF800F8);
        missing.image().setRGB(1, 1, 0xFFF800F8);
        missing.image().setRGB(1, 0, 0xFF000000);
        missing.image().setRGB(0, 1, 0xFF000000);
        return new DynamicTexture(() -> "missing", missing);
    }
}
