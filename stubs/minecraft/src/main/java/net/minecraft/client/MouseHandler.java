// Stand-in of the game's MouseHandler: moves, buttons and the wheel, passed to the open screen.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

public class MouseHandler {
    private static final long DOUBLE_CLICK_MILLIS = 250L;

    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;
    private int lastClickButton = -1;
    private long lastClickTime;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onButton(long window, int button, int action) {
        Screen screen = minecraft.screen;
        // Positions go to the screen unchanged, and the window handle is not checked; the game's
        // handler converts window pixels into GUI coordinates, which gives the same numbers here
        // only because the GUI scale stays 1.
        MouseButtonEvent event = new MouseButtonEvent(xpos, ypos, button);
        if (action == InputConstants.PRESS) {
            long now = System.currentTimeMillis();
            boolean doubleClick = button == lastClickButton && now - lastClickTime < DOUBLE_CLICK_MILLIS;
            lastClickButton = button;
            lastClickTime = now;
            activeButton = button;
            if (screen != null) {
                screen.mouseClicked(event, doubleClick);
            }
        } else {
            activeButton = -1;
            if (screen != null) {
                screen.mouseReleased(event);
            }
        }
    }

    /** With a button held, a move is a drag of the open screen. */
    public void onMove(long window, double x, double y) {
        double dragX = x - xpos;
        double dragY = y - ypos;
        xpos = x;
        ypos = y;
        if (activeButton != -1 && minecraft.screen != null && (dragX != 0 || dragY != 0)) {
            minecraft.screen.mouseDragged(new MouseButtonEvent(x, y, activeButton), dragX, dragY);
        }
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(xpos, ypos, xOffset, yOffset);
        }
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}
