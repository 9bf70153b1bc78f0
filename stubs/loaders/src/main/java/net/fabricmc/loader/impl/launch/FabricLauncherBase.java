// Stand-in of Fabric Loader's FabricLauncherBase: only what the mod calls.
package net.fabricmc.loader.impl.launch;

import java.nio.file.Path;

import stubs.loader.Mods;

public final class FabricLauncherBase {
    private static final FabricLauncherBase LAUNCHER = new FabricLauncherBase();

    private FabricLauncherBase() {
    }

    public static FabricLauncherBase getLauncher() {
        return LAUNCHER;
    }

    public void addToClassPath(Path path) {
        Mods.addToClassPath(path);
    }
}
