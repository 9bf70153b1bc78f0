// Stand-in of NeoForge's IExtensionPoint: marks what a mod container can carry.
package net.neoforged.fml;

public interface IExtensionPoint {
}
