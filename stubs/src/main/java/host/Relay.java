// Stand-in for the relay behind the mod's social features (the WebSocket server at multimod.emotes, JOBS.md §6.1
// U15), written from the client (emote/EmoteLink, tags/Tags, IconGrant, Leihcenter, games/net/Party): rooms,
// login, presence, emotes, name tags, icon grants, the Leihcenter and game rounds, all kept in memory.
// Start: java -cp <stubs jar and its libraries> host.Relay [PORT]   (default 8765)
package host;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.minecraft.MinecraftSessionService;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * A client connects with {@code ?room=…&u=<uuid>&v=…&s=…} and is greeted with {@code hello{n}}; {@code auth{n}}
 * (its name) counts once the session server has its join with that nonce. Emotes and rounds need no login; tags,
 * grants and the Leihcenter do. The owner account (IconGrant.OWNER) alone grants team icons; the admin account
 * (Leihcenter.ADMIN) alone lists and sets Leihcenter roles, and no one can be made admin.
 */
public final class Relay extends WebSocketServer {
	static final String OWNER = "SampleOwner";
	static final UUID ADMIN = UUID.fromString("3af0ccb9-4311-4bed-a830-002db77a3e2c");
	private static final List<String> TEAM = List.of("team", "vip", "dev", "owner");
	private static final List<String> LC_ROLES = List.of("owner", "aufsicht", "kunde");

	/** One connection: its room and player, the login and what it shows to the room. */
	private static final class Peer {
		String room, nonce, name = "?", emote;
		UUID u;
		boolean authed;
		JsonObject tag;
	}

	/** A game round: its host first among the members. */
	private static final class Round {
		String id, room, game, mode, hostName;
		UUID host;
		int max;
		boolean started;
		final Map<UUID, String> members = new LinkedHashMap<>();
	}

	private final Map<String, Set<String>> grants = new HashMap<>(); // lower-case name -> team icons
	private final Map<String, String[]> roles = new LinkedHashMap<>(); // lower-case name -> {name, role}
	private final List<JsonObject> chat = new ArrayList<>();
	private final Map<String, Round> rounds = new LinkedHashMap<>();
	private final CountDownLatch started = new CountDownLatch(1);

	private Relay(int port) {
		super(new InetSocketAddress("localhost", port));
		setReuseAddr(true);
	}

	public static void main(String[] args) throws InterruptedException {
		Relay r = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("[relay] ws://localhost:" + r.getPort() + "/emotes");
	}

	/** Starts a relay on that port (0: a free one) and returns once it listens. */
	public static Relay start(int port) throws InterruptedException {
		Relay r = new Relay(port);
		r.start();
		r.started.await();
		return r;
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public synchronized void onOpen(WebSocket conn, ClientHandshake hs) {
		Map<String, String> q = new HashMap<>();
		String query = URI.create(hs.getResourceDescriptor()).getQuery();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			String[] p = kv.split("=", 2);
			if (p.length == 2) q.put(p[0], p[1]);
		}
		Peer p = new Peer();
		p.room = q.get("room");
		try {
			p.u = UUID.fromString(q.get("u"));
		} catch (RuntimeException e) {
			p.room = null;
		}
		if (p.room == null) {
			conn.close(1008, "room and u wanted");
			return;
		}
		p.nonce = Long.toHexString(ThreadLocalRandom.current().nextLong()) + Long.toHexString(System.nanoTime());
		conn.setAttachment(p);
		System.out.println("[relay] open " + p.u + " room " + p.room.substring(0, Math.min(8, p.room.length())));
		send(conn, obj("hello", "n", p.nonce));
		for (WebSocket c : room(p.room)) {
			Peer o = c.getAttachment();
			if (o == p) continue;
			if (o.authed) send(conn, obj("here", "u", o.u.toString()));
			if (o.tag != null) send(conn, o.tag);
			if (o.emote != null) send(conn, obj("play", "u", o.u.toString(), "e", o.emote));
		}
		for (Round r : rounds.values()) if (r.room.equals(p.room)) send(conn, announce(r));
	}

	@Override
	public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
		Peer p = conn.getAttachment();
		if (p == null) return;
		System.out.println("[relay] close " + p.u);
		for (Round r : new ArrayList<>(rounds.values())) if (r.members.containsKey(p.u)) leave(p, r);
		if (p.emote != null) others(p, obj("stop", "u", p.u.toString()));
		if (p.tag != null) others(p, obj("untag", "u", p.u.toString()));
		if (p.authed) others(p, obj("gone", "u", p.u.toString()));
	}

	@Override
	public synchronized void onMessage(WebSocket conn, String text) {
		Peer p = conn.getAttachment();
		JsonObject o;
		try {
			o = JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			return;
		}
		String t = str(o, "t"), u = p.u.toString();
		System.out.println("[relay] " + (p.authed ? p.name : p.u) + " " + text);
		switch (t) {
			case "auth" -> {
				p.authed = MinecraftSessionService.hasJoined(p.u, str(o, "n"), p.nonce);
				if (!p.authed) return;
				p.name = str(o, "n");
				others(p, obj("here", "u", u));
			}
			case "play" -> {
				p.emote = str(o, "e");
				others(p, obj("play", "u", u, "e", p.emote));
			}
			case "stop" -> {
				p.emote = null;
				others(p, obj("stop", "u", u));
			}
			case "tag" -> tag(conn, p, o);
			case "grant" -> {
				String n = str(o, "n"), r = str(o, "r");
				boolean on = !o.has("on") || o.get("on").getAsBoolean();
				JsonObject a = obj("granted", "n", n, "r", r, "ok", false, "on", on);
				if (!p.authed) a.addProperty("m", "auth");
				else if (!OWNER.equalsIgnoreCase(p.name) || !TEAM.contains(r)) a.addProperty("m", "forbidden");
				else {
					Set<String> s = grants.computeIfAbsent(n.toLowerCase(Locale.ROOT), k -> new HashSet<>());
					if (on) s.add(r);
					else s.remove(r);
					a.addProperty("ok", true);
				}
				send(conn, a);
			}
			case "lc", "lclist", "lcset", "lcm" -> leihcenter(conn, p, t, o);
			case "gl" -> {
				if (rounds.containsKey(str(o, "id"))) return;
				Round r = new Round();
				r.id = str(o, "id");
				r.room = p.room;
				r.game = str(o, "g");
				r.mode = str(o, "m");
				r.host = p.u;
				r.hostName = str(o, "n");
				r.max = o.has("max") ? o.get("max").getAsInt() : 2;
				r.members.put(p.u, r.hostName);
				rounds.put(r.id, r);
				toRoom(p.room, announce(r));
			}
			default -> round(p, t, o);
		}
	}

	/** gj, gq, gs, gm: joining (a round that is gone, running or full takes no one), leaving, starting, relaying. */
	private void round(Peer p, String t, JsonObject o) {
		Round r = rounds.get(str(o, "id"));
		if (r == null || !r.room.equals(p.room)) return;
		String u = p.u.toString();
		if (t.equals("gj") && !r.started && r.members.size() < r.max) {
			r.members.put(p.u, str(o, "n"));
			JsonObject gr = obj("gr", "id", r.id);
			JsonArray list = new JsonArray();
			r.members.forEach((m, n) -> list.add(obj(null, "u", m.toString(), "n", n)));
			gr.add("p", list);
			toRound(r, gr);
			toRoom(r.room, announce(r));
		} else if (t.equals("gq") && r.members.containsKey(p.u)) {
			leave(p, r);
		} else if (t.equals("gs") && r.host.equals(p.u)) {
			r.started = !o.has("s") || o.get("s").getAsBoolean();
			toRoom(r.room, announce(r));
		} else if (t.equals("gm") && r.members.containsKey(p.u)) {
			JsonObject m = obj("gm", "id", r.id, "u", u);
			m.add("d", o.get("d"));
			toRound(r, m);
		}
	}

	/** A member leaves: the host's leaving ends the round ({@code gx} to the room). */
	private void leave(Peer p, Round r) {
		if (r.host.equals(p.u)) {
			rounds.remove(r.id);
			toRoom(r.room, obj("gx", "id", r.id));
			return;
		}
		r.members.remove(p.u);
		toRound(r, obj("gq", "id", r.id, "u", p.u.toString()));
		toRoom(r.room, announce(r));
	}

	private static JsonObject announce(Round r) {
		JsonObject o = obj("gl", "id", r.id, "g", r.game, "m", r.mode, "h", r.host.toString(), "hn", r.hostName);
		o.addProperty("c", r.members.size());
		o.addProperty("max", r.max);
		o.addProperty("s", r.started);
		return o;
	}

	/** A name tag: a blank one is taken off ({@code untag}); any other needs the login, team icons a grant. */
	private void tag(WebSocket conn, Peer p, JsonObject o) {
		String g = str(o, "g"), i = str(o, "i");
		if (g.isBlank()) {
			p.tag = null;
			others(p, obj("untag", "u", p.u.toString()));
			return;
		}
		if (!p.authed) {
			send(conn, obj("tagerr", "m", "auth"));
			return;
		}
		Set<String> mine = grants.getOrDefault(p.name.toLowerCase(Locale.ROOT), Set.of());
		String r = TEAM.contains(i) && !mine.contains(i) ? "" : i;
		JsonObject ok = obj("tagok", "r", r);
		JsonArray a = new JsonArray();
		mine.forEach(a::add);
		ok.add("a", a);
		send(conn, ok);
		p.tag = obj("tag", "u", p.u.toString(), "g", g, "r", r, "an", str(o, "an"));
		p.tag.addProperty("as", o.has("as") ? o.get("as").getAsInt() : 1);
		others(p, p.tag);
	}

	/** The Leihcenter: roles and the chat of owners and the admin, across rooms. */
	private void leihcenter(WebSocket conn, Peer p, String t, JsonObject o) {
		String role = roleOf(p), n = str(o, "n"), r = str(o, "r");
		if (!p.authed || (!t.equals("lc") && (t.equals("lcm") ? !chats(role) : !role.equals("admin")))) {
			JsonObject no = obj("lcok", "n", n, "r", r, "ok", false);
			no.addProperty("m", p.authed ? "forbidden" : "auth");
			send(conn, no);
			return;
		}
		switch (t) {
			case "lc" -> sendRole(conn, p);
			case "lclist" -> {
				JsonArray l = new JsonArray();
				for (String[] e : roles.values()) l.add(obj(null, "n", e[0], "r", e[1]));
				JsonObject out = obj("lcl");
				out.add("l", l);
				send(conn, out);
			}
			case "lcset" -> {
				boolean ok = r.isEmpty() || LC_ROLES.contains(r);
				if (ok && r.isEmpty()) roles.remove(n.toLowerCase(Locale.ROOT));
				else if (ok) roles.put(n.toLowerCase(Locale.ROOT), new String[] {n, r});
				JsonObject a = obj("lcok", "n", n, "r", r, "ok", ok);
				if (!ok) a.addProperty("m", "forbidden");
				send(conn, a);
				for (WebSocket c : getConnections()) {
					Peer q = c.getAttachment();
					if (ok && q != null && q.authed && q.name.equalsIgnoreCase(n)) sendRole(c, q);
				}
			}
			default -> {
				JsonObject m = obj("lcm", "n", p.name, "m", str(o, "m"));
				m.addProperty("at", System.currentTimeMillis());
				chat.add(m);
				if (chat.size() > 300) chat.remove(0);
				for (WebSocket c : getConnections()) {
					Peer q = c.getAttachment();
					if (q != null && q.authed && chats(roleOf(q))) send(c, m);
				}
			}
		}
	}

	private String roleOf(Peer p) {
		if (!p.authed) return "";
		if (ADMIN.equals(p.u)) return "admin";
		String[] e = roles.get(p.name.toLowerCase(Locale.ROOT));
		return e == null ? "" : e[1];
	}

	/** The player's role ({@code lcr}), and the chat so far to those who chat. */
	private void sendRole(WebSocket c, Peer p) {
		send(c, obj("lcr", "r", roleOf(p)));
		if (chats(roleOf(p))) send(c, history());
	}

	private static boolean chats(String role) {
		return role.equals("admin") || role.equals("owner");
	}

	private JsonObject history() {
		JsonArray l = new JsonArray();
		chat.forEach(l::add);
		JsonObject o = obj("lch");
		o.add("l", l);
		return o;
	}

	private List<WebSocket> room(String room) {
		List<WebSocket> out = new ArrayList<>();
		for (WebSocket c : getConnections()) {
			Peer p = c.getAttachment();
			if (p != null && p.room.equals(room)) out.add(c);
		}
		return out;
	}

	private void toRoom(String room, JsonObject o) {
		for (WebSocket c : room(room)) send(c, o);
	}

	private void others(Peer p, JsonObject o) {
		for (WebSocket c : room(p.room)) if (c.getAttachment() != p) send(c, o);
	}

	private void toRound(Round r, JsonObject o) {
		for (WebSocket c : room(r.room)) if (r.members.containsKey(((Peer) c.getAttachment()).u)) send(c, o);
	}

	private static void send(WebSocket c, JsonObject o) {
		if (c.isOpen()) c.send(o.toString());
	}

	/** {@code {t:type, k1:v1, …}}: string values, booleans as they are; no type for a list entry. */
	private static JsonObject obj(String type, Object... kv) {
		JsonObject o = new JsonObject();
		if (type != null) o.addProperty("t", type);
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Boolean b) o.addProperty((String) kv[i], b);
			else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
		}
		return o;
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		System.out.println("[relay] error " + e);
	}
}
