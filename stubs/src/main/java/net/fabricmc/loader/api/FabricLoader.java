// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader (plain, see README).
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

/** The loader: game and config folders, the mods read from every fabric.mod.json on the class path, entrypoints. */
public interface FabricLoader {
	/**
	 * Fabric Loader's interface has many more methods, such as isDevelopmentEnvironment, than this
	 * stub declares.
	 */
	static FabricLoader getInstance() {
		return FabricLoaderImpl.INSTANCE;
	}

	/** Folder of the game: system property {@code host.gameDir}, default {@code run}. */
	Path getGameDir();

	/** {@code <gameDir>/config}, created when missing. */
	Path getConfigDir();

	boolean isModLoaded(String id);

	Optional<ModContainer> getModContainer(String id);

	Collection<ModContainer> getAllMods();

	/** One instance per entrypoint class listed under {@code key} in any mod, in class-path order. */
	<T> List<T> getEntrypoints(String key, Class<T> type);
}
