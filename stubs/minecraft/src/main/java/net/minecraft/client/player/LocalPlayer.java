// Stand-in of the game's LocalPlayer: a position, a view direction, and messages shown to the player.
package net.minecraft.client.player;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;

public class LocalPlayer {
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;

    public LocalPlayer(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // Only passed to Main.show as text; the game draws it in chat, or above the hotbar when
        // overlay.
        Main.show((overlay ? "overlay: " : "chat: ") + message.getString());
    }
}
