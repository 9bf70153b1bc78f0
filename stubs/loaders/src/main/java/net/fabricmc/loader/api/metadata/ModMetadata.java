// Stand-in of Fabric Loader's ModMetadata: only what the mod calls.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    Version getVersion();
}
