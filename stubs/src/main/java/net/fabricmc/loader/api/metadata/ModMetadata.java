// Stand-in for Fabric Loader's net.fabricmc.loader.api.metadata.ModMetadata (plain, see README).
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** The values of a fabric.mod.json. */
public interface ModMetadata {
	String getId();

	Version getVersion();

	/** "name" of the fabric.mod.json, the id when it has none. */
	String getName();
}
