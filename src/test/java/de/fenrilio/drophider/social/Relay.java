/*
 * Acts as another player in the test client's relay room over a plain WebSocket: it connects with
 * the room id, answers the relay's hello nonce through the session-service record, sends auth,
 * then waits until the relay reports the test client. Incoming frames are joined into whole
 * messages and queued; await takes from that queue by message type, and until runs host commands
 * until their output passes a check.
 */
package de.fenrilio.drophider.social;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import de.fenrilio.drophider.Host;
import de.fenrilio.drophider.emote.EmoteLink;

import net.minecraft.class_310;

/**
 * Test help: another player in the test client's relay room (the relay runs in the test JVM, see Host), a plain
 * WebSocket client that logs in as the mod does (session-service join with the relay's nonce, then auth).
 */
final class Relay implements WebSocket.Listener {
	/**
	 * The UUID this player uses in the room.
	 */
	final UUID u;
	private final WebSocket ws;
	/**
	 * Complete JSON messages in arrival order; await drops those of other types.
	 */
	private final BlockingQueue<JsonObject> in = new LinkedBlockingQueue<>();
	/**
	 * Collects text fragments until the last one of a message arrives.
	 */
	private final StringBuilder buf = new StringBuilder();

	Relay(String name) throws Exception {
		this(name, UUID.randomUUID());
	}

	/** Joins once the test client is in the room (joined again if an earlier test left the server), and logged in. */
	Relay(String name, UUID u) throws Exception {
		this.u = u;
		class_310 mc = Host.get().client;
		// Makes sure the test client is in the room before joining it, for example after an
		// earlier test left the server.
		if (!EmoteLink.connected()) EmoteLink.onJoin(mc);
		// The room id is the hex SHA-256 of mc.method_1558().field_3761, matching the room the
		// client joins.
		String room = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
				.digest(mc.method_1558().field_3761.getBytes(StandardCharsets.UTF_8)));
		// The relay URL comes from the multimod.emotes property; s=0 and v=test go as query
		// parameters.
		ws = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(System.getProperty("multimod.emotes")
				+ "?room=" + room + "&u=" + u + "&v=test&s=0"), this).get(5, TimeUnit.SECONDS);
		// Records the join with the hello nonce so the relay's check accepts the auth that
		// follows.
		MinecraftSessionService.record(u, name, await("hello").get("n").getAsString());
		send("{t:auth,n:" + name + "}");
		// Consumes "here" messages until the one for the test client's own id; other players'
		// arrivals are skipped.
		while (!await("here").get("u").getAsString().equals(mc.method_1548().method_44717().toString())) {
			// another player's presence
		}
	}

	/** The id an offline-mode server gives that name, as the host's {@code player} verb does. */
	static UUID offline(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	void send(String json) {
		ws.sendText(json, true).join();
	}

	/** The next message of that type this player gets (others before it are passed over). */
	JsonObject await(String type) throws InterruptedException {
		// Each poll waits up to 5 s; messages of other types are dropped, so a later await cannot
		// see them.
		for (JsonObject o; (o = in.poll(5, TimeUnit.SECONDS)) != null;) if (o.get("t").getAsString().equals(type)) return o;
		throw new AssertionError("no " + type);
	}

	void close() {
		ws.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
	}

	@Override
	public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
		// The listener may get a message in parts; it is parsed only when last is true.
		buf.append(data);
		if (last) {
			in.add(JsonParser.parseString(buf.toString()).getAsJsonObject());
			buf.setLength(0);
		}
		// Requests the next frame; without it the WebSocket would stop delivering messages.
		w.request(1);
		return null;
	}

	/** Runs the lines (ticks: what the relay brought the client applies on the client thread) until what they printed passes, at most 5 s; returns that. */
	static String until(Predicate<String> done, String... lines) throws InterruptedException {
		String out = "";
		// Output piles up over the rounds, so the check sees everything printed; after 5 s the
		// collected output is returned even if it never passed.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Without lines it runs a plain tick, which applies relay messages on the client
			// thread.
			out += Host.run(lines.length == 0 ? new String[] {"tick"} : lines);
			if (done.test(out)) break;
		}
		return out;
	}
}
