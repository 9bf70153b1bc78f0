// Stand-in of the game's ResourceKey: an identifier within a named registry.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    /**
     * New key per call; the game interns them.
     */
    public static <T> ResourceKey<T> create(Identifier registryName, Identifier identifier) {
        return new ResourceKey<>(registryName, identifier);
    }

    public Identifier identifier() {
        return identifier;
    }
}
