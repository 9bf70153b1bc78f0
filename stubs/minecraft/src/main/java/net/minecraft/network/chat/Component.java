// Stand-in of the game's Component: text that is either literal or looked up by key.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args == null ? new Object[0] : args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
