// Stand-in for Mojang authlib's com.mojang.authlib.minecraft.MinecraftSessionService (plain, see README), with the
// session server's record of joins that a game server (here host.Relay) checks.
package com.mojang.authlib.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Tells the session server that a player joins a server. */
public interface MinecraftSessionService {
	void joinServer(UUID profileId, String authenticationToken, String serverId);

	/** The session server's joins: server id to "profile id name". */
	Map<String, String> JOINS = new ConcurrentHashMap<>();

	/**
	 * The session server takes a join. With {@code -Dhost.sessions=FILE} it is also added to that file, so a relay
	 * in another process on this machine (given the same setting) sees it.
	 */
	static void record(UUID profileId, String name, String serverId) {
		JOINS.put(serverId, profileId + " " + name);
		String file = System.getProperty("host.sessions");
		if (file == null) return;
		try {
			Files.writeString(Path.of(file), serverId + " " + profileId + " " + name + "\n", StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Whether that player (id and name, name in any case) joined the server with that id (the game server's check). */
	static boolean hasJoined(UUID profileId, String name, String serverId) {
		String file = System.getProperty("host.sessions");
		if (!JOINS.containsKey(serverId) && file != null && Files.isRegularFile(Path.of(file))) {
			try {
				for (String line : Files.readAllLines(Path.of(file), StandardCharsets.UTF_8)) {
					String[] p = line.split(" ", 2);
					if (p.length == 2) JOINS.putIfAbsent(p[0], p[1]);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		// Unlike authlib's Yggdrasil service, which asks the session server over HTTP, this stub
		// answers from JOINS. It reads the file only when the server id is missing and never
		// replaces entries already in the map.
		return (profileId + " " + name).equalsIgnoreCase(JOINS.get(serverId));
	}
}
