// Stand-in of the game's SoundManager: there is no sound here.
package net.minecraft.client.sounds;

public class SoundManager {
}
