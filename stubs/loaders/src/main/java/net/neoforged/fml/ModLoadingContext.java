// Stand-in of NeoForge's ModLoadingContext: only what the mod calls.
package net.neoforged.fml;

import stubs.loader.Loader;

public final class ModLoadingContext {
    private static final ModLoadingContext CONTEXT = new ModLoadingContext();

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return CONTEXT;
    }

    public ModContainer getActiveContainer() {
        return Loader.activeContainer();
    }
}
