/*
 * Intercepts the client keyboard handler's key-press method twice. At its start, it swaps the
 * vanilla screenshot for a 4K capture when that option is on. At its end, it opens the settings or
 * gallery screen on their shortcut keys. Both hooks act only on the initial press, not on repeat
 * or release. Key matching looks up a two-int boolean method on KeyMapping by reflection, and
 * falls back to a fixed GLFW key when the mapping is null or no such call succeeds.
 */
package JP.BrileTec.screenshotutility.mixin.client;

import JP.BrileTec.screenshotutility.ScreenshotUtilityClient;
import JP.BrileTec.screenshotutility.ScreenshotUtilityKeyBindings;
import JP.BrileTec.screenshotutility.capture.FourKScreenshotCapture;
import JP.BrileTec.screenshotutility.config.ScreenshotUtilityConfig;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(KeyboardHandler.class)
public final class KeyboardHandlerMojmapMixin {
  @Inject(method = "keyPress(JIIII)V", at = @At("HEAD"), cancellable = true)
  private void screenshotutility$capture4kScreenshot(
      long windowPointer,
      int key,
      int scanCode,
      int action,
      int modifiers,
      CallbackInfo ci){
    Minecraft client = Minecraft.getInstance();
    // A missing client or options object makes this false, so the capture path below returns
    // without cancelling.
    boolean screenshotKey = client != null
        && client.options != null
        && screenshotutility$matchesKey(client.options.keyScreenshot, key, scanCode, GLFW.GLFW_KEY_F2);
    screenshotutility$capture4kScreenshotIfPressed(action, screenshotKey, ci);
  }

  @Unique
  private void screenshotutility$capture4kScreenshotIfPressed(
      int action,
      boolean screenshotKey,
      CallbackInfo ci) {
    // Repeats and releases are ignored, so holding the key gives one capture per press.
    if (action != GLFW.GLFW_PRESS) {
      return;
    }

    Minecraft client = Minecraft.getInstance();
    if (client == null || !ScreenshotUtilityConfig.enable4kCapture || !screenshotKey) {
      return;
    }

    FourKScreenshotCapture.capture(
        client,
        component -> client.execute(() -> {
          if (client.player != null) {
            client.player.displayClientMessage(component, false);
          }
        }));
    // Cancelling at HEAD returns from keyPress, so the vanilla screenshot and the TAIL hook below
    // do not run for this press.
    ci.cancel();
  }

  @Inject(method = "keyPress(JIIII)V", at = @At("TAIL"))
  private void screenshotutility$handleShortcuts(
      long windowPointer,
      int key,
      int scanCode,
      int action,
      int modifiers,
      CallbackInfo ci) {
    screenshotutility$handleShortcutsIfPressed(
        action,
        screenshotutility$matchesKey(ScreenshotUtilityKeyBindings.OPEN_SETTINGS, key, scanCode, GLFW.GLFW_KEY_F7),
        screenshotutility$matchesKey(ScreenshotUtilityKeyBindings.OPEN_GALLERY, key, scanCode, GLFW.GLFW_KEY_F8));
  }

  @Unique
  private void screenshotutility$handleShortcutsIfPressed(
      int action,
      boolean openSettings,
      boolean openGallery) {
    if (action != GLFW.GLFW_PRESS) {
      return;
    }

    Minecraft client = Minecraft.getInstance();
    if (client == null) {
      return;
    }

    // If one key matches both shortcuts, only settings opens.
    if (openSettings) {
      ScreenshotUtilityClient.openSettings(client.screen);
    } else if (openGallery) {
      ScreenshotUtilityClient.openGallery(client.screen);
    }
  }

  @Unique
  private static boolean screenshotutility$matchesKey(
      KeyMapping keyMapping,
      int key,
      int scanCode,
      int fallbackKey) {
    // A null mapping reduces to the fallback, e.g. key F8 with a null gallery binding still counts
    // as a match.
    if (keyMapping == null) {
      return key == fallbackKey;
    }

    for (Method method : KeyMapping.class.getDeclaredMethods()) {
      // The first non-static (int, int) boolean method that invokes without a reflective exception
      // decides the match.
      if (!Modifier.isStatic(method.getModifiers())
          && method.getReturnType() == boolean.class
          && method.getParameterCount() == 2
          && method.getParameterTypes()[0] == int.class
          && method.getParameterTypes()[1] == int.class) {
        try {
          method.setAccessible(true);
          Object result = method.invoke(keyMapping, key, scanCode);
          // A null or non-Boolean result counts as no match and ends the search.
          return Boolean.TRUE.equals(result);
        } catch (ReflectiveOperationException ignored) {
          // Try another matching method.
        }
      }
    }

    // This is reached when no candidate method exists or every candidate threw.
    return key == fallbackKey;
  }
}
