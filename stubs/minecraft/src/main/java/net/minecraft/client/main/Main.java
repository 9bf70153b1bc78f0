// Stand-in of the game's Main: starts the client and plays a player's input from console commands.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

/**
 * The game's Main parses many launch options and runs a continuous game loop, while this stub
 * drives the client from lines read on standard input.
 */
public final class Main {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<String, Consumer<String>> COMMANDS = new ConcurrentHashMap<>();
    private static final List<Runnable> TICK_LISTENERS = new CopyOnWriteArrayList<>();

    private Main() {
    }

    /** Adds a console command; the handler gets the rest of the line. */
    public static void addConsoleCommand(String name, Consumer<String> handler) {
        COMMANDS.put(name, handler);
    }

    /** Runs at every client tick, after the work queued with Minecraft.execute. */
    public static void addTickListener(Runnable listener) {
        TICK_LISTENERS.add(listener);
    }

    /** Prints one line of what the player sees. */
    public static void show(String line) {
        System.out.println("[game] " + line);
    }

    public static void main(String[] args) throws IOException {
        File gameDirectory = new File(".");
        // Reads only --gameDir and ignores every other launch option that the game's Main accepts.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDirectory = new File(args[i + 1]);
            }
        }
        gameDirectory.mkdirs();
        Minecraft minecraft = new Minecraft(gameDirectory, 1280, 720);
        minecraft.setScreen(new TitleScreen());
        tick(minecraft);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Ticks advance only after each command, unlike the game, which ticks twenty times a
        // second on a clock; "tick 3" runs two ticks in its case and a third after the command, so
        // three in all.
        for (String line; minecraft.isRunning() && (line = input.readLine()) != null; System.out.flush()) {
            line = line.strip();
            if (line.equals("quit")) {
                break;
            }
            try {
                if (!line.isEmpty()) {
                    run(minecraft, line.split("\\s+"), line.substring(line.split("\\s+")[0].length()).strip());
                    tick(minecraft);
                }
            } catch (RuntimeException | IOException exception) {
                LOGGER.error("Command failed: {}", line, exception);
                show("error: " + exception);
            }
        }
        show("stopped");
        System.out.flush();
    }

    /** One client tick, then one frame. */
    private static void tick(Minecraft minecraft) {
        minecraft.tick();
        TICK_LISTENERS.forEach(Runnable::run);
        minecraft.renderFrame();
    }

    private static void run(Minecraft minecraft, String[] words, String rest) throws IOException {
        long window = minecraft.getWindow().handle();
        MouseHandler mouse = minecraft.mouseHandler;
        switch (words[0]) {
            case "size" -> {
                minecraft.resizeDisplay(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                show("window: " + words[1] + "x" + words[2]);
            }
            case "world" -> minecraft.joinWorld(Identifier.parse(words[1]), number(words, 2), number(words, 3),
                number(words, 4), (float) number(words, 5), (float) number(words, 6), null);
            case "server" -> minecraft.joinWorld(Identifier.parse(words[3]), number(words, 4), number(words, 5),
                number(words, 6), (float) number(words, 7), (float) number(words, 8), new ServerData(words[1], words[2]));
            case "leave" -> minecraft.disconnect();
            case "key" -> {
                KeyEvent event = new KeyEvent(InputConstants.getKey("key.keyboard." + words[1].toLowerCase(Locale.ROOT)).getValue(), 0, 0);
                String action = words.length > 2 ? words[2] : "tap";
                if (!List.of("tap", "press", "repeat", "release").contains(action)) {
                    throw new IllegalArgumentException("key action must be press, repeat or release: " + action);
                }
                if (!action.equals("release")) {
                    minecraft.keyboardHandler.keyPress(window, action.equals("repeat") ? InputConstants.REPEAT : InputConstants.PRESS, event);
                }
                if (action.equals("tap") || action.equals("release")) {
                    minecraft.keyboardHandler.keyPress(window, InputConstants.RELEASE, event);
                }
            }
            case "type" -> rest.codePoints().forEach(codePoint -> minecraft.keyboardHandler.charTyped(window, new CharacterEvent(codePoint, 0)));
            case "click", "doubleclick" -> {
                for (int i = words[0].equals("click") ? 1 : 2; i > 0; i--) {
                    mouse.onMove(window, number(words, 1), number(words, 2));
                    mouse.onButton(window, 0, InputConstants.PRESS);
                    mouse.onButton(window, 0, InputConstants.RELEASE);
                }
            }
            case "drag" -> {
                mouse.onMove(window, number(words, 1), number(words, 2));
                mouse.onButton(window, 0, InputConstants.PRESS);
                for (int step = 1; step <= 4; step++) {
                    mouse.onMove(window, number(words, 1) + (number(words, 3) - number(words, 1)) * step / 4.0,
                        number(words, 2) + (number(words, 4) - number(words, 2)) * step / 4.0);
                }
                mouse.onButton(window, 0, InputConstants.RELEASE);
            }
            case "scroll" -> {
                mouse.onMove(window, number(words, 1), number(words, 2));
                mouse.onScroll(window, 0.0, number(words, 3));
            }
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 1; i--) {
                    tick(minecraft);
                }
            }
            case "frame" -> {
                File file = new File(rest.isEmpty() ? "frame.png" : rest).getAbsoluteFile();
                file.getParentFile().mkdirs();
                minecraft.renderFrame();
                minecraft.getMainRenderTarget().getColorImage().writeToFile(file);
                show("frame: " + file + " (" + minecraft.getMainRenderTarget().width + "x" + minecraft.getMainRenderTarget().height + ")");
            }
            case "text" -> minecraft.gameRenderer.guiState().texts().forEach(text -> show("text: " + text));
            case "clipboard" -> show("clipboard: " + clipboard(minecraft));
            default -> {
                if (COMMANDS.containsKey(words[0])) {
                    COMMANDS.get(words[0]).accept(rest);
                } else {
                    show("error: unknown command: " + words[0]);
                }
            }
        }
    }

    /** The system clipboard's image or text; without a display, the game's own text clipboard. */
    private static String clipboard(Minecraft minecraft) {
        if (!GraphicsEnvironment.isHeadless()) {
            try {
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                if (clipboard.isDataFlavorAvailable(DataFlavor.imageFlavor)) {
                    Image image = (Image) clipboard.getData(DataFlavor.imageFlavor);
                    return "image " + image.getWidth(null) + "x" + image.getHeight(null);
                }
            } catch (Exception exception) {
                LOGGER.warn("Couldn't read the clipboard", exception);
            }
        }
        String text = minecraft.keyboardHandler.getClipboard();
        return text.isEmpty() ? "empty" : text;
    }

    private static double number(String[] words, int index) {
        return Double.parseDouble(words[index]);
    }
}
