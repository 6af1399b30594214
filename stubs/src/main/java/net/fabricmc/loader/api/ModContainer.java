// Stand-in for Fabric Loader's net.fabricmc.loader.api.ModContainer (plain, see README).
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** A loaded mod, as read from its fabric.mod.json. */
public interface ModContainer {
	ModMetadata getMetadata();
}
