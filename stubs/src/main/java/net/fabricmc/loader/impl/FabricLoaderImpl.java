// Stand-in for Fabric Loader's net.fabricmc.loader.impl.FabricLoaderImpl (plain, see README).
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The loader behind {@link FabricLoader#getInstance()}. Reads every {@code fabric.mod.json} on the class path
 * (first one wins for an id), answers by id and by each "provides" id, and creates entrypoint instances.
 */
public final class FabricLoaderImpl implements FabricLoader {
	public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

	private final Map<String, Mod> byId = new LinkedHashMap<>();
	private final List<Mod> mods = new ArrayList<>();
	/** Entrypoint instances, one per class and mod, shared between keys as the loader does. */
	private final Map<String, Object> instances = new HashMap<>();
	private boolean read;

	private FabricLoaderImpl() {
	}

	@Override
	public Path getGameDir() {
		return Paths.get(System.getProperty("host.gameDir", "run")).toAbsolutePath().normalize();
	}

	@Override
	public Path getConfigDir() {
		Path dir = getGameDir().resolve("config");
		try {
			Files.createDirectories(dir);
		} catch (IOException e) {
			throw new UncheckedIOException("Creating the config folder " + dir + " failed", e);
		}
		return dir;
	}

	@Override
	public boolean isModLoaded(String id) {
		return mods().containsKey(id);
	}

	@Override
	public Optional<ModContainer> getModContainer(String id) {
		return Optional.ofNullable(mods().get(id));
	}

	@Override
	public Collection<ModContainer> getAllMods() {
		mods();
		return Collections.unmodifiableList(mods);
	}

	@Override
	public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
		mods();
		List<T> out = new ArrayList<>();
		for (Mod mod : mods) {
			for (String className : mod.entrypoints.getOrDefault(key, List.of())) {
				Object instance = instances.computeIfAbsent(mod.id + "/" + className, k -> create(className));
				if (!type.isInstance(instance)) {
					// Fabric Loader collects failing entrypoints into one EntrypointException,
					// while this stub throws at the first bad entry.
					throw new IllegalStateException("Entrypoint '" + key + "' of mod " + mod.id + ": " + className
							+ " is not a " + type.getName());
				}
				out.add(type.cast(instance));
			}
		}
		return out;
	}

	private static Object create(String className) {
		try {
			return Class.forName(className, true, FabricLoaderImpl.class.getClassLoader())
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Creating entrypoint " + className + " failed", e);
		}
	}

	/**
	 * Mods are read lazily at the first query, and only once even when reading throws, whereas
	 * Fabric Loader finds and resolves them at launch.
	 */
	private synchronized Map<String, Mod> mods() {
		if (!read) {
			read = true;
			try {
				Enumeration<URL> files = FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json");
				while (files.hasMoreElements()) add(files.nextElement());
			} catch (IOException e) {
				throw new UncheckedIOException("Reading fabric.mod.json files failed", e);
			}
		}
		return byId;
	}

	private void add(URL url) throws IOException {
		JsonObject json;
		try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
			json = JsonParser.parseReader(r).getAsJsonObject();
		}
		String id = json.get("id").getAsString();
		if (byId.containsKey(id)) return;
		List<String> provides = new ArrayList<>();
		if (json.has("provides")) {
			for (JsonElement e : json.getAsJsonArray("provides")) provides.add(e.getAsString());
		}
		Map<String, List<String>> entrypoints = new LinkedHashMap<>();
		if (json.has("entrypoints")) {
			for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entrypoints").entrySet()) {
				List<String> classes = new ArrayList<>();
				JsonArray list = e.getValue().getAsJsonArray();
				for (JsonElement v : list) {
					// For object entries only "value" is kept and "adapter" is ignored, so only
					// plain class names work, where the default adapter also accepts Class::field
					// and Class::method.
					classes.add(v.isJsonObject() ? v.getAsJsonObject().get("value").getAsString() : v.getAsString());
				}
				entrypoints.put(e.getKey(), classes);
			}
		}
		// A missing version becomes an empty string here, while Fabric Loader rejects a
		// fabric.mod.json without one.
		Mod mod = new Mod(id, json.has("name") ? json.get("name").getAsString() : id,
				json.has("version") ? json.get("version").getAsString() : "", List.copyOf(provides), entrypoints);
		mods.add(mod);
		byId.put(id, mod);
		for (String p : provides) byId.putIfAbsent(p, mod);
	}

	private record Mod(String id, String name, String version, List<String> provides,
			Map<String, List<String>> entrypoints) implements ModContainer, ModMetadata, Version {
		@Override
		public ModMetadata getMetadata() {
			return this;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public Version getVersion() {
			return this;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getFriendlyString() {
			return version;
		}

		@Override
		public String toString() {
			return id + " " + version;
		}
	}
}
