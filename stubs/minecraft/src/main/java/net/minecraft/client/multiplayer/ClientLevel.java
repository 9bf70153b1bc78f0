// Stand-in of the game's ClientLevel: the joined world, known by its dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;

public class ClientLevel {
    private final ResourceKey<ClientLevel> dimension;

    public ClientLevel(ResourceKey<ClientLevel> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<ClientLevel> dimension() {
        return dimension;
    }
}
