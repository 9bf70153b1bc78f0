// Stand-in of Fabric Loader's Version: only what the mod calls.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
