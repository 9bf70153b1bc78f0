// Stand-in of the game's AbstractTexture: something the texture manager holds and closes.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
