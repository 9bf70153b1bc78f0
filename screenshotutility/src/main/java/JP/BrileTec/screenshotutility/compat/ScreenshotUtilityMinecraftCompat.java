/*
 * Reaches Minecraft client members by reflection, trying one method name or signature and then
 * another, so the same calls work across builds that differ in them. Lookup failures are
 * swallowed, so callers must check the returned target for null themselves.
 */
package JP.BrileTec.screenshotutility.compat;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.lang.reflect.Method;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

/**
 * メソッド名やシグネチャの異なる環境にリフレクションで対応する互換層。
 */
public final class ScreenshotUtilityMinecraftCompat {
    private ScreenshotUtilityMinecraftCompat() {
    }

    /**
     * Tries client.getMainRenderTarget() first, then mainRenderTarget() on the game renderer; a
     * result of any other type is treated as absent and null is returned.
     */
    public static RenderTarget mainRenderTarget(Minecraft client) {
        if (client == null) {
            return null;
        }
        Object target = invokeNoArg(client, "getMainRenderTarget");
        if (target == null && client.gameRenderer != null) {
            target = invokeNoArg(client.gameRenderer, "mainRenderTarget");
        }
        return target instanceof RenderTarget renderTarget ? renderTarget : null;
    }

    public static void updateGameRenderer(Minecraft client, DeltaTracker deltaTracker, boolean tick) {
        if (client == null || client.gameRenderer == null) {
            return;
        }
        // InvocationTargetException is a ReflectiveOperationException, so an exception thrown
        // inside the two-argument update also triggers the single-argument fallback, which drops
        // the tick flag.
        try {
            Method update = client.gameRenderer.getClass().getMethod("update", DeltaTracker.class, boolean.class);
            update.invoke(client.gameRenderer, deltaTracker, tick);
        } catch (ReflectiveOperationException ignored) {
            try {
                Method update = client.gameRenderer.getClass().getMethod("update", DeltaTracker.class);
                update.invoke(client.gameRenderer, deltaTracker);
            } catch (ReflectiveOperationException ignoredAgain) {
            }
        }
    }

    public static void renderGameRenderer(Minecraft client, DeltaTracker deltaTracker, boolean tick) {
        if (client == null || client.gameRenderer == null) {
            return;
        }
        try {
            Method render = client.gameRenderer.getClass().getMethod("render", DeltaTracker.class, boolean.class);
            render.invoke(client.gameRenderer, deltaTracker, tick);
        } catch (ReflectiveOperationException ignored) {
            invokeNoArg(client.gameRenderer, "render");
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included; a missing method and one whose
     * call throws both give null, indistinguishable from a method that returned null.
     */
    private static Object invokeNoArg(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
