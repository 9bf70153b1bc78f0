// Stand-in of the game's MouseButtonEvent: a mouse button at a position in GUI coordinates.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
