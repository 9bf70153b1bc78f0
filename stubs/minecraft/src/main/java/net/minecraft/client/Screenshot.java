// Stand-in of the game's Screenshot: saves the render target's pixels as a PNG, synchronously.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

public class Screenshot {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss");

    public static void grab(File gameDirectory, RenderTarget target, Consumer<Component> messageConsumer) {
        grab(gameDirectory, null, target, 1, messageConsumer);
    }

    public static void grab(File gameDirectory, String fileName, RenderTarget target, int downscale, Consumer<Component> messageConsumer) {
        int scale = Math.max(1, downscale);
        NativeImage image = new NativeImage(target.width / scale, target.height / scale, false);
        target.getColorImage().resizeSubRectTo(0, 0, target.width, target.height, image);
        File folder = new File(gameDirectory, "screenshots");
        folder.mkdirs();
        File file = fileName == null ? getFile(folder) : new File(folder, fileName);
        // The message consumer runs on the calling thread before grab returns, whereas the game
        // writes the file on a worker thread and reports afterwards.
        lambda$grab$1(image, file, messageConsumer);
    }

    /** Writes the image and reports the outcome; named as the game's own writing step. */
    private static void lambda$grab$1(NativeImage image, File file, Consumer<Component> messageConsumer) {
        try {
            image.writeToFile(file);
            messageConsumer.accept(Component.translatable("screenshot.success", Component.literal(file.getName())));
        } catch (Exception exception) {
            LOGGER.warn("Couldn't save screenshot", exception);
            messageConsumer.accept(Component.translatable("screenshot.failure", exception.getMessage()));
        } finally {
            image.close();
        }
    }

    private static File getFile(File folder) {
        String base = LocalDateTime.now().format(FILE_TIME);
        File file = new File(folder, base + ".png");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, base + "_" + i + ".png");
        }
        return file;
    }
}
