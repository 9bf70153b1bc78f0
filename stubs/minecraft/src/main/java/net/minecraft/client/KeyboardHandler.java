// Stand-in of the game's KeyboardHandler: key presses, typed characters and the clipboard.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.main.Main;

import org.slf4j.Logger;

public class KeyboardHandler {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Minecraft minecraft;
    private String memoryClipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * The window handle is ignored, where the game's handler acts only on events from its own
     * window; F3 combinations and the game's other built-in keys are not handled here.
     */
    public void keyPress(long window, int action, KeyEvent event) {
        if (action == InputConstants.PRESS && minecraft.options.keyScreenshot.matches(event)) {
            Screenshot.grab(minecraft.gameDirectory, minecraft.getMainRenderTarget(),
                message -> minecraft.execute(() -> Main.show("chat: " + message.getString())));
            return;
        }
        Screen screen = minecraft.screen;
        if (screen != null) {
            boolean handled = action == InputConstants.RELEASE ? screen.keyReleased(event) : screen.keyPressed(event);
            if (handled) {
                return;
            }
        } else if (action == InputConstants.PRESS && event.key() == InputConstants.KEY_ESCAPE && minecraft.level != null) {
            minecraft.setScreen(new PauseScreen(true));
        }
    }

    public void charTyped(long window, CharacterEvent event) {
        if (minecraft.screen != null) {
            minecraft.screen.charTyped(event);
        }
    }

    /** Uses the system clipboard; without a display only an in-memory one is kept. */
    public void setClipboard(String text) {
        memoryClipboard = text;
        // The game's handler goes through GLFW's clipboard for its window rather than AWT.
        if (!GraphicsEnvironment.isHeadless()) {
            try {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
            } catch (RuntimeException exception) {
                LOGGER.warn("Couldn't set the clipboard", exception);
            }
        }
    }

    public String getClipboard() {
        if (!GraphicsEnvironment.isHeadless()) {
            try {
                var clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                return clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)
                    ? (String) clipboard.getData(DataFlavor.stringFlavor) : "";
            } catch (Exception exception) {
                LOGGER.warn("Couldn't read the clipboard", exception);
            }
        }
        return memoryClipboard;
    }
}
