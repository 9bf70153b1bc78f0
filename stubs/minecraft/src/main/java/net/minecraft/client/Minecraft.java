// Stand-in of Minecraft's client: screens, world state, rendering and the task queue.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.slf4j.Logger;

public class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Identifier DIMENSION_REGISTRY = Identifier.fromNamespaceAndPath("minecraft", "dimension");
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    public final GameRenderer gameRenderer;
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;

    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ServerData currentServer;
    private boolean localServer;
    private volatile boolean running = true;

    public Minecraft(File gameDirectory, int width, int height) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.window = new Window(width, height);
        this.mainRenderTarget = new RenderTarget(width, height);
        this.keyboardHandler = new KeyboardHandler(this);
        this.mouseHandler = new MouseHandler(this);
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Without a world, closing the screen brings back the title screen. */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        // Unlike the game, a null screen while the player is dying does not become a death screen
        // here.
        if (screen == null && level == null) {
            screen = new TitleScreen();
        }
        this.screen = screen;
        if (screen == null) {
            Main.show("screen: none");
            return;
        }
        String name = screen.getClass().getSimpleName().isEmpty() ? screen.getClass().getName() : screen.getClass().getSimpleName();
        Main.show("screen: " + name + " \"" + screen.getTitle().getString() + "\"");
        screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Queues work for the client thread; it runs on the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (int count = tasks.size(); count > 0; count--) {
            Runnable task = tasks.poll();
            try {
                task.run();
            } catch (RuntimeException exception) {
                LOGGER.error("Error executing task", exception);
            }
        }
    }

    public void renderFrame() {
        // DeltaTracker.ONE gives a partial tick of 1 on every frame, where the game's tracker
        // reports how far the frame really is between two ticks.
        gameRenderer.update(DeltaTracker.ONE, true);
        gameRenderer.extract(DeltaTracker.ONE, true);
        gameRenderer.render(DeltaTracker.ONE, true);
    }

    public void resizeDisplay(int width, int height) {
        window.setWidth(width);
        window.setHeight(height);
        mainRenderTarget.resize(width, height);
        gameRenderer.resize(width, height);
        resizeGui();
    }

    /**
     * The game's version first recomputes the GUI scale from the options and the window size and
     * sets it on the window; here the scale stays 1, so screens get the window size itself.
     */
    public void resizeGui() {
        if (screen != null) {
            screen.resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Joins a world: a local one when server is null, otherwise that server's. */
    public void joinWorld(Identifier dimension, double x, double y, double z, float yRot, float xRot, ServerData server) {
        level = new ClientLevel(ResourceKey.create(DIMENSION_REGISTRY, dimension));
        player = new LocalPlayer(x, y, z, yRot, xRot);
        currentServer = server;
        localServer = server == null;
        Main.show("world: " + dimension + (server == null ? " (singleplayer)" : " on " + server.name + " (" + server.ip + ")"));
        setScreen(null);
    }

    public void disconnect() {
        level = null;
        player = null;
        currentServer = null;
        localServer = false;
        setScreen(new TitleScreen());
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public boolean isLocalServer() {
        return localServer;
    }
}
