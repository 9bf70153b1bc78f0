// Stand-in of the game's KeyEvent: one key of the keyboard, as GLFW reports it.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
