// Stand-in of the game's PauseScreen: opened by Escape in a world, with its own two buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable(showPauseMenu ? "menu.game" : "menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    public boolean showsPauseMenu() {
        return showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) {
            return;
        }
        // The game's pause menu also has options, advancements, statistics and other buttons,
        // while this stub builds only these two.
        int x = width / 2 - 102;
        int y = height / 4 + 8;
        addRenderableWidget(new Button(x, y, 204, 20, Component.translatable("menu.returnToGame"), button -> minecraft.setScreen(null)));
        addRenderableWidget(new Button(x, y + 24, 204, 20, Component.translatable("menu.returnToMenu"), button -> minecraft.disconnect()));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, showPauseMenu ? 40 : 10, 0xFFFFFFFF);
    }
}
