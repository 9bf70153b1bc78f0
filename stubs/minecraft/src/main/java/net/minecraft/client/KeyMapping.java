// Stand-in of the game's KeyMapping: a named action bound to a key, which can be rebound.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private InputConstants.Key key;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = InputConstants.Type.KEYSYM.getOrCreate(keyCode);
        this.key = this.defaultKey;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    /** Rebinds the mapping; InputConstants.UNKNOWN unbinds it. */
    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public boolean matches(KeyEvent event) {
        return key != InputConstants.UNKNOWN && event.key() == key.getValue();
    }

    /** The current key's name, e.g. "F8" or "G". */
    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    /** The current key's id, e.g. "key.keyboard.f8", readable with InputConstants.getKey(String). */
    public String saveString() {
        return key.getName();
    }

    public record Category(Identifier id) {
        private static final Set<Identifier> REGISTERED = new HashSet<>();
        public static final Category MISC = register(Identifier.fromNamespaceAndPath("minecraft", "misc"));

        public static Category register(Identifier id) {
            synchronized (REGISTERED) {
                if (!REGISTERED.add(id)) {
                    throw new IllegalArgumentException("Category '" + id + "' is already registered.");
                }
            }
            return new Category(id);
        }
    }
}
