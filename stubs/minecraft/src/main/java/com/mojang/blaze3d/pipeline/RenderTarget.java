// Stand-in of the game's RenderTarget: a colour buffer of width x height pixels.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.NativeImage;

public class RenderTarget {
    public int width;
    public int height;
    private NativeImage color;

    public RenderTarget(int width, int height) {
        resize(width, height);
    }

    /** Reallocates the buffer at the new size; its old content is dropped. */
    public void resize(int width, int height) {
        if (color != null) {
            color.close();
        }
        this.width = width;
        this.height = height;
        this.color = new NativeImage(width, height, true);
    }

    public NativeImage getColorImage() {
        return color;
    }
}
