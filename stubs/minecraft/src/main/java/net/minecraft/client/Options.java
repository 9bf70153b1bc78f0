// Stand-in of the game's Options: the key mappings and the options the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Every value is fixed at its default, and nothing is loaded from or saved to options.txt as the
 * game's Options does; keyMappings holds only the screenshot key.
 */
public class Options {
    public final KeyMapping keyScreenshot = new KeyMapping("key.screenshot", InputConstants.KEY_F2, KeyMapping.Category.MISC);
    public KeyMapping[] keyMappings = {keyScreenshot};

    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> simulationDistance = new OptionInstance<>(12);
    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(1);
    private final OptionInstance<Boolean> enableVsync = new OptionInstance<>(true);
    private final OptionInstance<Boolean> fullscreen = new OptionInstance<>(false);
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);
    private final OptionInstance<String> graphicsPreset = new OptionInstance<>("fancy");
    private final OptionInstance<String> cloudStatus = new OptionInstance<>("fancy");

    public OptionInstance<Integer> renderDistance() {
        return renderDistance;
    }

    public OptionInstance<Integer> simulationDistance() {
        return simulationDistance;
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public OptionInstance<Boolean> enableVsync() {
        return enableVsync;
    }

    public OptionInstance<Boolean> fullscreen() {
        return fullscreen;
    }

    public OptionInstance<Integer> framerateLimit() {
        return framerateLimit;
    }

    public OptionInstance<String> graphicsPreset() {
        return graphicsPreset;
    }

    public OptionInstance<String> cloudStatus() {
        return cloudStatus;
    }
}
