// Stand-in of the game's InputConstants: GLFW key codes and the named keys they stand for.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int RELEASE = GLFW.GLFW_RELEASE;
    public static final int PRESS = GLFW.GLFW_PRESS;
    public static final int REPEAT = GLFW.GLFW_REPEAT;
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_F2 = GLFW.GLFW_KEY_F2;
    public static final int KEY_F7 = GLFW.GLFW_KEY_F7;
    public static final int KEY_F8 = GLFW.GLFW_KEY_F8;

    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final Map<Integer, Key> BY_CODE = new HashMap<>();
    public static final Key UNKNOWN = add("unknown", GLFW.GLFW_KEY_UNKNOWN, "Not Bound");

    static {
        for (char c = 'a'; c <= 'z'; c++) {
            add(String.valueOf(c), GLFW.GLFW_KEY_A + (c - 'a'), String.valueOf(c).toUpperCase(Locale.ROOT));
        }
        for (int i = 0; i <= 9; i++) {
            add(String.valueOf(i), GLFW.GLFW_KEY_0 + i, String.valueOf(i));
        }
        for (int i = 1; i <= 12; i++) {
            add("f" + i, GLFW.GLFW_KEY_F1 + i - 1, "F" + i);
        }
        add("escape", GLFW.GLFW_KEY_ESCAPE, "Escape");
        add("enter", GLFW.GLFW_KEY_ENTER, "Enter");
        add("tab", GLFW.GLFW_KEY_TAB, "Tab");
        add("backspace", GLFW.GLFW_KEY_BACKSPACE, "Backspace");
        add("delete", GLFW.GLFW_KEY_DELETE, "Delete");
        add("space", GLFW.GLFW_KEY_SPACE, "Space");
        add("home", GLFW.GLFW_KEY_HOME, "Home");
        add("end", GLFW.GLFW_KEY_END, "End");
        add("left", GLFW.GLFW_KEY_LEFT, "Left Arrow");
        add("right", GLFW.GLFW_KEY_RIGHT, "Right Arrow");
        add("up", GLFW.GLFW_KEY_UP, "Up Arrow");
        add("down", GLFW.GLFW_KEY_DOWN, "Down Arrow");
    }

    private InputConstants() {
    }

    private static Key add(String shortName, int code, String displayName) {
        Key key = new Key(code, "key.keyboard." + shortName, displayName);
        BY_NAME.put(key.getName(), key);
        BY_CODE.put(code, key);
        return key;
    }

    /** Looks a key up by its name, e.g. "key.keyboard.f8". */
    public static Key getKey(String name) {
        Key key = BY_NAME.get(name);
        if (key == null) {
            throw new IllegalArgumentException("Unknown key name: " + name);
        }
        return key;
    }

    /** The key a key event was made by; used when a key mapping is rebound. */
    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }

    public enum Type {
        /**
         * Only KEYSYM exists in this stub; the game's Type also has SCANCODE and MOUSE.
         */
        KEYSYM;

        public Key getOrCreate(int keyCode) {
            synchronized (BY_CODE) {
                // A code not registered above gets an invented name and a "Key <code>" label,
                // whereas the game's class names every GLFW key.
                return BY_CODE.computeIfAbsent(keyCode, code -> new Key(code, "key.keyboard." + code, "Key " + code));
            }
        }
    }

    public static final class Key {
        private final int value;
        private final String name;
        private final String displayName;

        private Key(int value, String name, String displayName) {
            this.value = value;
            this.name = name;
            this.displayName = displayName;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public Component getDisplayName() {
            return Component.literal(displayName);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
