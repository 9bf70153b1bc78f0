// Stand-in of the game's GameRenderer: a plain world picture with the GUI drawn over it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class GameRenderer {
    private final Minecraft minecraft;
    private GuiGraphicsExtractor guiState;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** GUI state taken at the old size no longer fits, so it is dropped. */
    public void resize(int width, int height) {
        guiState = null;
    }

    public GuiGraphicsExtractor guiState() {
        return guiState;
    }

    /** Nothing in this world moves between frames. */
    public void update(DeltaTracker deltaTracker, boolean advanceGameTime) {
    }

    /** Takes what the GUI will draw: the open screen, or the crosshair while playing. */
    public void extract(DeltaTracker deltaTracker, boolean advanceGameTime) {
        int width = minecraft.getWindow().getGuiScaledWidth();
        int height = minecraft.getWindow().getGuiScaledHeight();
        guiState = new GuiGraphicsExtractor(minecraft.getTextureManager(), width, height);
        if (minecraft.screen != null) {
            minecraft.screen.extractRenderState(guiState, (int) minecraft.mouseHandler.xpos(), (int) minecraft.mouseHandler.ypos(),
                deltaTracker.getGameTimeDeltaPartialTick(false));
        } else if (minecraft.level != null) {
            guiState.fill(width / 2 - 4, height / 2, width / 2 + 5, height / 2 + 1, 0xFFFFFFFF);
            guiState.fill(width / 2, height / 2 - 4, width / 2 + 1, height / 2 + 5, 0xFFFFFFFF);
        }
    }

    /** In a world: sky and ground coloured by dimension, the horizon moved by the pitch. */
    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        RenderTarget target = minecraft.getMainRenderTarget();
        Graphics2D graphics = target.getColorImage().image().createGraphics();
        graphics.setColor(Color.BLACK);
        graphics.fillRect(0, 0, target.width, target.height);
        if (minecraft.level != null && minecraft.player != null) {
            int[] colors = switch (minecraft.level.dimension().identifier().getPath()) {
                case "the_nether" -> new int[] {0x3A0A0A, 0x7A2A1A, 0x6E2418, 0x3A120C};
                case "the_end" -> new int[] {0x100C18, 0x2A2040, 0xDCDCA0, 0x9A9A68};
                default -> new int[] {0x5C8EEA, 0xC4DAFF, 0x5E9E3A, 0x2E5A1A};
            };
            int horizon = (int) Math.max(0, Math.min(target.height, target.height * (0.5 - minecraft.player.getXRot() / 180.0)));
            graphics.setPaint(new GradientPaint(0, 0, new Color(colors[0]), 0, Math.max(1, horizon), new Color(colors[1])));
            graphics.fillRect(0, 0, target.width, horizon);
            graphics.setPaint(new GradientPaint(0, horizon, new Color(colors[2]), 0, target.height, new Color(colors[3])));
            graphics.fillRect(0, horizon, target.width, target.height - horizon);
        }
        if (guiState != null) {
            guiState.draw(graphics);
        }
        graphics.dispose();
    }
}
