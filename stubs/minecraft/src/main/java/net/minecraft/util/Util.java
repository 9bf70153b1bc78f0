// Stand-in of the game's Util: the platform's opener, which here only reports the URI.
package net.minecraft.util;

import java.net.URI;
import java.util.Locale;

import net.minecraft.client.main.Main;

public class Util {
    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) {
            return OS.WINDOWS;
        }
        if (name.contains("mac")) {
            return OS.OSX;
        }
        return name.contains("linux") || name.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        public void openUri(URI uri) {
            Main.show("open: " + uri);
        }
    }
}
