// Stand-in of the game's NarratedElementType: what part of a widget a narration describes.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
