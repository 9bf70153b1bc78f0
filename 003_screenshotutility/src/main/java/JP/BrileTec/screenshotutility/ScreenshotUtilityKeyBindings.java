/*
 * Registers two key mappings, a gallery key on F8 and a settings key on F7, under one shared
 * category, and finds the game's identifier, category and key-mapping constructors by reflection
 * at run time. The static initializer first builds the category identifier by trying several
 * candidate classes and factory shapes. It then creates each mapping through a constructor that
 * takes a category object. If that constructor or category type cannot be found, it falls back to
 * a constructor that takes a plain category string derived from the same identifier.
 */
package JP.BrileTec.screenshotutility;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class ScreenshotUtilityKeyBindings {
    /**
     * This is declared before the two mappings because static fields initialize in textual order;
     * placed after them, it would still be null when createKeyMapping reads it.
     */
    private static final Object CATEGORY_ID = createIdentifier("screenshotutility", "general");

    /**
     * The default key is a GLFW key code, and KEYSYM below marks it as a keyboard key rather than
     * a scancode or mouse button.
     */
    public static final KeyMapping OPEN_GALLERY = createKeyMapping(
        "key.screenshotutility.open_gallery",
        GLFW.GLFW_KEY_F8,
        CATEGORY_ID
    );

    public static final KeyMapping OPEN_SETTINGS = createKeyMapping(
        "key.screenshotutility.open_settings",
        GLFW.GLFW_KEY_F7,
        CATEGORY_ID
    );

    private ScreenshotUtilityKeyBindings() {
    }

    /**
     * Because the fields are built in the static initializer, a failure in the reflection below
     * surfaces as an ExceptionInInitializerError at the class's first use, which may be this call.
     */
    public static void bootstrap() {
        // Forces static initialization, which creates the key mappings.
    }

    /**
     * Any reflective failure or LinkageError, including a missing category class, falls back to
     * the string-category constructor with the same key and code.
     */
    private static KeyMapping createKeyMapping(String translationKey, int keyCode, Object categoryId) {
        try {
            Class<?> categoryType = categoryType();
            Object category = category(categoryType, categoryId);
            Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(
                String.class,
                InputConstants.Type.class,
                int.class,
                categoryType
            );
            return constructor.newInstance(translationKey, InputConstants.Type.KEYSYM, keyCode, category);
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return createLegacyKeyMapping(translationKey, keyCode, categoryId);
        }
    }

    /**
     * Only ReflectiveOperationException is caught here, and it becomes an IllegalStateException
     * naming the translation key, which aborts the static initializer.
     */
    private static KeyMapping createLegacyKeyMapping(String translationKey, int keyCode, Object categoryId) {
        try {
            Constructor<KeyMapping> constructor = KeyMapping.class.getConstructor(
                String.class,
                InputConstants.Type.class,
                int.class,
                String.class
            );
            return constructor.newInstance(translationKey, InputConstants.Type.KEYSYM, keyCode, legacyCategory(categoryId));
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Unable to create key mapping for " + translationKey, exception);
        }
    }

    /**
     * Calls the first static declared method that returns the category type and has one parameter
     * accepting id. If there is no such method, or the call throws, it uses a public constructor
     * instead. The lock on the class object serialises lookups made through this method.
     */
    private static Object category(Class<?> categoryType, Object id) throws ReflectiveOperationException {
        synchronized (categoryType) {
            for (Method method : categoryType.getDeclaredMethods()) {
                if (!Modifier.isStatic(method.getModifiers())
                    || !categoryType.isAssignableFrom(method.getReturnType())
                    || method.getParameterCount() != 1
                    || !method.getParameterTypes()[0].isInstance(id)) {
                    continue;
                }

                // This lets a private or package-private factory be invoked.
                method.setAccessible(true);
                try {
                    return method.invoke(null, id);
                } catch (ReflectiveOperationException ignored) {
                    break;
                }
            }

            // getConstructor matches the exact runtime class of id, so a constructor declared with
            // a supertype is not found, and the NoSuchMethodException sends createKeyMapping to
            // the legacy path.
            Constructor<?> constructor = categoryType.getConstructor(id.getClass());
            return constructor.newInstance(id);
        }
    }

    /**
     * Candidate class names are tried in order, and the first one that yields a non-null
     * identifier wins. A missing class or a failed load moves on to the next name.
     */
    private static Object createIdentifier(String namespace, String path) {
        for (String className : new String[]{
            "net.minecraft.resources.Identifier",
            "net.minecraft.resources.ResourceLocation",
            "net.minecraft.class_2960"
        }) {
            try {
                Class<?> identifierType = Class.forName(className);
                Object identifier = instantiateIdentifier(identifierType, namespace, path);
                if (identifier != null) {
                    return identifier;
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
            }
        }

        throw new IllegalStateException("Unable to create the ScreenshotUtility key mapping category identifier.");
    }

    /**
     * Tries three strategies in order: a static (String, String) factory, then a (String, String)
     * constructor, then a static one-String factory. It returns null if none succeeds, so the
     * caller moves to the next class name. getDeclaredMethods has no fixed order, so when several
     * factories match, which runs first is not fixed.
     */
    private static Object instantiateIdentifier(Class<?> identifierType, String namespace, String path) throws ReflectiveOperationException {
        for (Method method : identifierType.getDeclaredMethods()) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers())
                || !identifierType.isAssignableFrom(method.getReturnType())
                || parameterTypes.length != 2
                || parameterTypes[0] != String.class
                || parameterTypes[1] != String.class) {
                continue;
            }

            method.setAccessible(true);
            try {
                Object result = method.invoke(null, namespace, path);
                if (result != null) {
                    return result;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Try the next construction strategy.
            }
        }

        try {
            Constructor<?> constructor = identifierType.getDeclaredConstructor(String.class, String.class);
            constructor.setAccessible(true);
            return constructor.newInstance(namespace, path);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Try the next construction strategy.
        }

        for (Method method : identifierType.getDeclaredMethods()) {
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers())
                || !identifierType.isAssignableFrom(method.getReturnType())
                || parameterTypes.length != 1
                || parameterTypes[0] != String.class) {
                continue;
            }

            method.setAccessible(true);
            try {
                // With this class's arguments, the single string is "screenshotutility:general".
                Object result = method.invoke(null, namespace + ":" + path);
                if (result != null) {
                    return result;
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Try the next construction strategy.
            }
        }

        return null;
    }

    /**
     * If the second lookup also fails, its ClassNotFoundException propagates, and createKeyMapping
     * falls back to the string-category constructor.
     */
    private static Class<?> categoryType() throws ClassNotFoundException {
        try {
            return Class.forName("net.minecraft.client.KeyMapping$Category");
        } catch (ClassNotFoundException ignored) {
            return Class.forName("net.minecraft.class_304$class_11900");
        }
    }

    private static String legacyCategory(Object id) {
        // For example, an identifier whose toString is "screenshotutility:general" becomes
        // "key.categories.screenshotutility.general".
        return "key.categories." + id.toString().replace(':', '.');
    }
}
