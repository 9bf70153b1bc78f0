/*
 * Base Mixin config plugin that a loader-specific subclass builds with its loader kind. Every hook
 * is empty or returns a fixed default, so each mixin in the config is applied and no target class
 * is edited before or after.
 */
package JP.BrileTec.screenshotutility.bootstrap;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin for one loader. It applies every mixin of its config and changes no class.
 */
public abstract class AbstractScreenshotUtilityMixinPlugin implements IMixinConfigPlugin {
    /**
     * Set once by the subclass constructor; no method in this class reads it.
     */
    protected final ScreenshotUtilityUniversalRuntime.LoaderKind loaderKind;

    protected AbstractScreenshotUtilityMixinPlugin(ScreenshotUtilityUniversalRuntime.LoaderKind loaderKind) {
        this.loaderKind = loaderKind;
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        // Null leaves the refmap named in the mixin config in effect.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Returning true for every target and mixin pair means no mixin is filtered out, whatever
        // the loader.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those the config lists.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
