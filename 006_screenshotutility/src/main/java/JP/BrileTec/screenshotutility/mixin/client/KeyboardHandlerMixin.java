/*
 * Hooks both overloads of class_309.method_1466: one takes a class_11908 input, the other raw key
 * code, scan code and modifiers. Because each inject has require = 0, an overload the game lacks
 * is skipped without error. At HEAD, each overload checks field_1835 against the key; on a press
 * with enable4kCapture set, it starts FourKScreenshotCapture and cancels the rest of the method.
 * At TAIL, each checks the OPEN_SETTINGS and OPEN_GALLERY bindings and opens the matching screen
 * with field_1755. The raw-code overloads match through screenshotutility$matchesKey, which falls
 * back to fixed GLFW keys.
 */
package JP.BrileTec.screenshotutility.mixin.client;

import JP.BrileTec.screenshotutility.ScreenshotUtilityClient;
import JP.BrileTec.screenshotutility.ScreenshotUtilityKeyBindings;
import JP.BrileTec.screenshotutility.capture.FourKScreenshotCapture;
import JP.BrileTec.screenshotutility.config.ScreenshotUtilityConfig;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_304;
import net.minecraft.class_309;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
public final class KeyboardHandlerMixin {
    @Inject(
        method = "method_1466(JILnet/minecraft/class_11908;)V",
        at = @At("HEAD"),
        cancellable = true,
        require = 0,
        remap = false
    )
    private void screenshotutility$capture4kScreenshot(long windowPointer, int action, class_11908 input, CallbackInfo ci) {
        class_310 minecraft = class_310.method_1551();
        // The null checks keep this false while method_1551 or field_1690 is still null, so early
        // key events never reach field_1835.
        boolean screenshotKey = minecraft != null
            && minecraft.field_1690 != null
            && minecraft.field_1690.field_1835.method_1417(input);
        screenshotutility$capture4kScreenshotIfPressed(action, screenshotKey, ci);
    }

    @Inject(
        method = "method_1466(JIIII)V",
        at = @At("HEAD"),
        cancellable = true,
        require = 0,
        remap = false
    )
    private void screenshotutility$capture4kScreenshotLegacy(long windowPointer, int keyCode, int scanCode, int action, int modifiers, CallbackInfo ci) {
        class_310 minecraft = class_310.method_1551();
        // GLFW_KEY_F2 is only the fallback key code, compared when the mapping or its matcher
        // cannot be used.
        boolean screenshotKey = minecraft != null
            && minecraft.field_1690 != null
            && screenshotutility$matchesKey(minecraft.field_1690.field_1835, keyCode, scanCode, GLFW.GLFW_KEY_F2);
        screenshotutility$capture4kScreenshotIfPressed(action, screenshotKey, ci);
    }

    @Unique
    private void screenshotutility$capture4kScreenshotIfPressed(int action, boolean screenshotKey, CallbackInfo ci) {
        // Only GLFW_PRESS counts, so releases and held-key repeats never start another capture.
        if (action != GLFW.GLFW_PRESS) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        if (minecraft == null) {
            return;
        }

        if (!ScreenshotUtilityConfig.enable4kCapture || !screenshotKey) {
            return;
        }

        // Messages go through minecraft.execute, so field_1724 is checked and method_7353 called
        // inside the task that execute receives. If field_1724 is null by then, the message is
        // dropped.
        FourKScreenshotCapture.capture(minecraft, message ->
            minecraft.execute(() -> {
                if (minecraft.field_1724 != null) {
                    minecraft.field_1724.method_7353(message, false);
                }
            }));
        // Cancelling at HEAD ends method_1466 here, so its own body and the TAIL shortcut handler
        // both skip this press.
        ci.cancel();
    }

    /**
     * Runs only when method_1466 reaches its end, so a press that started a 4K capture is never
     * also read as a shortcut.
     */
    @Inject(
        method = "method_1466(JILnet/minecraft/class_11908;)V",
        at = @At("TAIL"),
        require = 0,
        remap = false
    )
    private void screenshotutility$handleShortcuts(long windowPointer, int action, class_11908 input, CallbackInfo ci) {
        screenshotutility$handleShortcutsIfPressed(
            action,
            ScreenshotUtilityKeyBindings.OPEN_SETTINGS.method_1417(input),
            ScreenshotUtilityKeyBindings.OPEN_GALLERY.method_1417(input)
        );
    }

    @Inject(
        method = "method_1466(JIIII)V",
        at = @At("TAIL"),
        require = 0,
        remap = false
    )
    private void screenshotutility$handleShortcutsLegacy(long windowPointer, int keyCode, int scanCode, int action, int modifiers, CallbackInfo ci) {
        screenshotutility$handleShortcutsIfPressed(
            action,
            screenshotutility$matchesKey(ScreenshotUtilityKeyBindings.OPEN_SETTINGS, keyCode, scanCode, GLFW.GLFW_KEY_F7),
            screenshotutility$matchesKey(ScreenshotUtilityKeyBindings.OPEN_GALLERY, keyCode, scanCode, GLFW.GLFW_KEY_F8)
        );
    }

    @Unique
    private void screenshotutility$handleShortcutsIfPressed(int action, boolean openSettingsKey, boolean openGalleryKey) {
        if (action != GLFW.GLFW_PRESS) {
            return;
        }

        class_310 minecraft = class_310.method_1551();
        if (minecraft == null) {
            return;
        }

        // The early return means a key bound to both shortcuts opens only settings.
        if (openSettingsKey) {
            ScreenshotUtilityClient.openSettings(minecraft.field_1755);
            return;
        }

        if (openGalleryKey) {
            ScreenshotUtilityClient.openGallery(minecraft.field_1755);
        }
    }

    // Finds the key mapping's (keyCode, scanCode) matcher reflectively; falls back to a plain key comparison.
    @Unique
    private static boolean screenshotutility$matchesKey(class_304 key, int keyCode, int scanCode, int fallbackKey) {
        if (key == null) {
            return keyCode == fallbackKey;
        }

        // Uses the first declared non-static method that returns boolean and takes two ints, then
        // invokes it with keyCode and scanCode.
        for (Method method : class_304.class.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers())
                || method.getReturnType() != boolean.class
                || method.getParameterCount() != 2
                || method.getParameterTypes()[0] != int.class
                || method.getParameterTypes()[1] != int.class) {
                continue;
            }

            try {
                method.setAccessible(true);
                Object result = method.invoke(key, keyCode, scanCode);
                // A null or non-Boolean result counts as false and does not fall back to the fixed
                // key.
                return Boolean.TRUE.equals(result);
            } catch (ReflectiveOperationException ignored) {
                // Try the next compatible Minecraft client key-mapping method.
            }
        }

        // Reached only when no such method exists or every invocation threw. Then, for example,
        // OPEN_SETTINGS matches only when keyCode is GLFW_KEY_F7.
        return keyCode == fallbackKey;
    }
}
