// Stand-in of the game's TitleScreen: the first screen, with its own two buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    protected void init() {
        int x = width / 2 - 100;
        int y = height / 4 + 48;
        // Joins the overworld at once, where the game's Singleplayer button opens the world list.
        addRenderableWidget(new Button(x, y, 200, 20, Component.translatable("menu.singleplayer"),
            button -> minecraft.joinWorld(Identifier.parse("minecraft:overworld"), 0.5, 64.0, 0.5, 0.0F, 0.0F, null)));
        addRenderableWidget(new Button(x, y + 24, 200, 20, Component.translatable("menu.quit"), button -> minecraft.stop()));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height / 2, 0xFF3C5E92);
        graphics.fill(0, height / 2, width, height, 0xFF2E4A2A);
        graphics.centeredText(font, "MINECRAFT", width / 2, height / 4, 0xFFFFFFFF);
        graphics.text(font, "Minecraft 26.1", 2, height - 10, 0xFFFFFFFF, true);
    }
}
