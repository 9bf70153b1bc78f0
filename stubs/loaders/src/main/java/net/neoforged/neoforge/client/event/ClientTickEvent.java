// Stand-in of NeoForge's ClientTickEvent: only Post, posted after each client tick. The bus only
// takes listeners for concrete events whose event superclasses are all abstract.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    public static class Post extends ClientTickEvent {
        public Post() {
        }
    }
}
