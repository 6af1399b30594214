/*
 * Client-side lobby state for multiplayer minigames, held in static fields and driven by JSON
 * messages sent through EmoteLink. create, join, leave, start and reopen change local state and
 * send relay messages tagged "gl", "gj", "gq", "gs" or "gm"; onRelay applies incoming relay
 * messages to OPEN, MEMBERS and the active MultiGame. A game must be added with registerGame
 * before join or invite can resolve a lobby's game id. Only one lobby is tracked at a time: create
 * and join call leave first, and clear resets all per-lobby fields together.
 */
package de.fenrilio.drophider.games.net;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.emote.EmoteLink;
import de.fenrilio.drophider.games.MultiGame;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Client-Seite der Multiplayer-Runde. Lobbys werden über den MULTIMOD-Relay beworben;
 * aus den Relay-Nachrichten entsteht die Lobby-Liste. Der Host vergibt den Seed, startet
 * die Runde und verteilt die Spielerliste, danach spielen alle parallel.
 */
public final class Party {
    /**
     * Holds only static state, so it is never instantiated.
     */
    private Party() {
    }

    /**
     * Snapshot of one advertised lobby, built from a "gl" relay message; join compares count
     * against max to refuse full lobbies and uses started to refuse running ones.
     */
    public record Lobby(String id, String game, boolean coop, UUID host, String hostName, int count, int max,
                        boolean started) {
    }

    /** Offene Lobbys, gefüllt aus den Relay-Nachrichten. */
    public static final Map<String, Lobby> OPEN = new LinkedHashMap<>();
    /** Mitspieler der eigenen Lobby. */
    public static final LinkedHashMap<UUID, String> MEMBERS = new LinkedHashMap<>();

    /**
     * Keyed by MultiGame.id(); registering a second game with the same id replaces the first.
     */
    private static final Map<String, MultiGame> GAMES = new LinkedHashMap<>();

    /**
     * A non-null lobbyId means "in a lobby"; it is sent as "id" in every outgoing message, and
     * every incoming "id" is compared against it.
     */
    private static String lobbyId;
    private static boolean host, coop, started;
    private static MultiGame game;
    /**
     * Transient status text; noteUntil is a System.currentTimeMillis() deadline after which note()
     * reports nothing.
     */
    private static String note = "";
    private static long noteUntil;

    public static void registerGame(MultiGame g) {
        GAMES.put(g.id(), g);
    }

    // ---- Lobby-Listener-Lebenszyklus -------------------------

    private static boolean tabOpen;

    /** True, solange der Tab offen ist oder man in einer Runde ist. */
    public static boolean wanted() {
        // Keeps the relay wanted after the tab closes for as long as a lobby is active.
        return tabOpen || lobbyId != null;
    }

    /** Vom GamesTab: beim Öffnen die Relay-Verbindung sicherstellen. */
    public static void setTabOpen(boolean open) {
        tabOpen = open;
        // Only opening the tab requests the connection; closing it just clears the flag.
        if (open) EmoteLink.ensure();
    }

    // ---- API für Tab & Minispiele --------------------------------------------------

    public static UUID me() {
        // Returns null when no user object is available; create stores this value in MEMBERS, and
        // onRelay calls l.host().equals(me()), which is also valid with a null argument.
        net.minecraft.class_320 u = net.minecraft.class_310.method_1551().method_1548();
        return u == null ? null : u.method_44717();
    }

    public static String myName() {
        net.minecraft.class_320 u = net.minecraft.class_310.method_1551().method_1548();
        // Falls back to "?" so outgoing messages always carry a name string.
        return u == null ? "?" : u.method_1676();
    }

    public static boolean inLobby() {
        return lobbyId != null;
    }

    public static boolean isHost() {
        return host;
    }

    public static boolean isCoop() {
        return coop;
    }

    public static boolean started() {
        return started;
    }

    public static String lobbyId() {
        return lobbyId;
    }

    public static MultiGame game() {
        return game;
    }

    public static String note() {
        // Returns an empty string after the 5000 ms window, so callers can render the result
        // unconditionally.
        return System.currentTimeMillis() < noteUntil ? note : "";
    }

    private static void note(String s) {
        note = s;
        noteUntil = System.currentTimeMillis() + 5000;
    }

    /** Neue Lobby eröffnen und über den Relay bewerben. */
    public static void create(MultiGame g, boolean asCoop) {
        // Without a connection nothing changes: any current lobby stays, and the user gets a note
        // while the connection is requested.
        if (!EmoteLink.connected()) {
            note(I18n.t("Relay nicht verbunden – kurz warten"));
            EmoteLink.ensure();
            return;
        }
        // Leave before overwriting lobbyId, so the old lobby gets its "gq" and a running game is
        // stopped.
        leave();
        StringBuilder sb = new StringBuilder();
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        // Eight characters drawn from a 36-symbol alphabet give 36^8, about 2.8 trillion, possible
        // ids.
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(java.util.concurrent.ThreadLocalRandom.current().nextInt(chars.length())));
        lobbyId = sb.toString();
        host = true;
        // Co-op only if the game allows it: asCoop true with supportsCoop false advertises "vs".
        coop = asCoop && g.supportsCoop();
        started = false;
        game = g;
        MEMBERS.clear();
        // The host lists itself, so start has at least one player even before any roster update
        // arrives.
        MEMBERS.put(me(), myName());
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("t", "gl");
        o.addProperty("id", lobbyId);
        o.addProperty("g", g.id());
        // The mode string matches the "coop".equals check in the "gl" branch of onRelay.
        o.addProperty("m", coop ? "coop" : "vs");
        o.addProperty("n", myName());
        o.addProperty("max", g.maxPlayers());
        EmoteLink.sendGame(o.toString());
    }

    /** Offener Lobby beitreten. */
    public static void join(String id) {
        // Only lobbies already seen in a "gl" message can be joined.
        Lobby l = OPEN.get(id);
        if (l == null) {
            note(I18n.t("Diese Runde gibt es nicht mehr."));
            return;
        }
        MultiGame g = GAMES.get(l.game());
        if (g == null) {
            note(I18n.t("Spiel unbekannt – MULTIMOD aktualisieren."));
            return;
        }
        // For example, count 4 with max 4 is refused here.
        if (l.started() || l.count() >= l.max()) {
            note(I18n.t("Runde läuft schon oder ist voll."));
            return;
        }
        // leave runs only after all checks pass, so a failed join keeps the current lobby.
        leave();
        lobbyId = id;
        host = false;
        coop = l.coop();
        started = false;
        game = g;
        // The roster starts empty and is filled by later "gr" and "gj" messages.
        MEMBERS.clear();
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("t", "gj");
        o.addProperty("id", id);
        o.addProperty("n", myName());
        EmoteLink.sendGame(o.toString());
    }

    /** Raum verlassen und ein laufendes Spiel stoppen. */
    public static void leave() {
        // Does nothing outside a lobby, so create and join can call it unconditionally.
        if (lobbyId == null) return;
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("t", "gq");
        o.addProperty("id", lobbyId);
        EmoteLink.sendGame(o.toString());
        // The game is captured before clear() nulls the field, so it can still be stopped
        // afterwards.
        MultiGame g = game;
        clear();
        if (g != null && g.mpActive()) g.mpStop();
    }

    /** Host: Runde starten – alle spielen parallel ("Zusammen"/"Gegeneinander" macht das Spiel). */
    public static void start(com.google.gson.JsonObject opts) {
        if (!host || lobbyId == null || game == null) return;
        // A single seed is sent to everyone, and every client, host included, passes this same
        // value to mpStart.
        long seed = java.util.concurrent.ThreadLocalRandom.current().nextLong();
        com.google.gson.JsonObject s = new com.google.gson.JsonObject();
        s.addProperty("t", "gs");
        s.addProperty("id", lobbyId);
        // "gs" marks the lobby as started on the relay; reopen sends the same type with "s" set to
        // false.
        EmoteLink.sendGame(s.toString());
        com.google.gson.JsonObject d = new com.google.gson.JsonObject();
        d.addProperty("k", "start");
        d.addProperty("seed", seed);
        d.add("o", opts == null ? new com.google.gson.JsonObject() : opts);
        com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
        com.google.gson.JsonArray names = new com.google.gson.JsonArray();
        // UUIDs and names go into two parallel arrays in MEMBERS order; the "gm" branch of onRelay
        // pairs them again by index.
        for (var e : MEMBERS.entrySet()) {
            arr.add(e.getKey().toString());
            names.add(e.getValue());
        }
        d.add("p", arr);
        d.add("pn", names);
        // The "start" payload is wrapped as "gm"; the host skips its own echo in onRelay.
        send(d);
        started = true;
        // The game gets a copy of MEMBERS, so later roster changes do not alter the map it was
        // given.
        game.mpStart(true, coop, seed, opts == null ? new com.google.gson.JsonObject() : opts,
                new LinkedHashMap<>(MEMBERS), me());
    }

    /** Host: Runde wieder für weitere Beitritte öffnen. */
    public static void reopen() {
        // Clears started without stopping the game, which keeps running locally.
        if (!host || lobbyId == null) return;
        started = false;
        com.google.gson.JsonObject s = new com.google.gson.JsonObject();
        s.addProperty("t", "gs");
        s.addProperty("id", lobbyId);
        s.addProperty("s", false);
        EmoteLink.sendGame(s.toString());
    }

    /** Spiel-Nachricht an alle in der Lobby. */
    public static void send(com.google.gson.JsonObject data) {
        // Outside a lobby the message is dropped without notice.
        if (lobbyId == null) return;
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("t", "gm");
        o.addProperty("id", lobbyId);
        o.add("d", data);
        EmoteLink.sendGame(o.toString());
    }

    /**
     * Sends nothing and leaves OPEN untouched; callers handle the relay message and stop the game
     * themselves.
     */
    private static void clear() {
        lobbyId = null;
        started = false;
        coop = false;
        host = false;
        game = null;
        MEMBERS.clear();
    }

    /** Kompletter Reset: laufendes Spiel ebenfalls stoppen. */
    public static void reset() {
        // Unlike leave, sends no "gq" and also empties the list of open lobbies.
        MultiGame g = game;
        clear();
        OPEN.clear();
        if (g != null && g.mpActive()) g.mpStop();
    }

    // ---- Relay-Antworten -----------------------------------------------------------

    public static void onRelay(com.google.gson.JsonObject o) {
        // Any RuntimeException caused by missing fields, wrong types or malformed UUIDs drops the
        // message, but changes made before the failure stay, e.g. a partly rebuilt MEMBERS in
        // "gr".
        try {
            String t = o.get("t").getAsString();
            // A missing id becomes "", and comparisons against a null lobbyId are always false.
            String id = o.has("id") ? o.get("id").getAsString() : "";
            switch (t) {
                case "gl" -> {
                    Lobby l = new Lobby(id, o.get("g").getAsString(), "coop".equals(o.get("m").getAsString()),
                            UUID.fromString(o.get("h").getAsString()), o.get("hn").getAsString(),
                            o.get("c").getAsInt(), o.get("max").getAsInt(), o.get("s").getAsBoolean());
                    // Invites only the first time a lobby id appears, not on updates, and never
                    // for the own lobby, started lobbies or lobbies this user hosts.
                    boolean fresh = !OPEN.containsKey(id);
                    OPEN.put(id, l);
                    if (fresh && !id.equals(lobbyId) && !l.started() && !l.host().equals(me())) invite(l);
                }
                case "gx" -> {
                    OPEN.remove(id);
                    // If the closed lobby is ours, local state is dropped and the running game is
                    // stopped, using the same capture-before-clear order as leave.
                    if (id.equals(lobbyId)) {
                        MultiGame g = game;
                        clear();
                        note(I18n.t("Der Host hat die Runde beendet."));
                        if (g != null && g.mpActive()) g.mpStop();
                    }
                }
                case "gr" -> {
                    if (!id.equals(lobbyId)) return;
                    // "gr" carries the full roster and replaces it entirely.
                    MEMBERS.clear();
                    for (com.google.gson.JsonElement el : o.getAsJsonArray("p")) {
                        com.google.gson.JsonObject p = el.getAsJsonObject();
                        MEMBERS.put(UUID.fromString(p.get("u").getAsString()), p.get("n").getAsString());
                    }
                }
                case "gj" -> {
                    // A repeated UUID only overwrites the stored name.
                    if (id.equals(lobbyId)) MEMBERS.put(UUID.fromString(o.get("u").getAsString()), o.get("n").getAsString());
                }
                case "gq" -> {
                    if (!id.equals(lobbyId)) return;
                    UUID u = UUID.fromString(o.get("u").getAsString());
                    String n = MEMBERS.remove(u);
                    if (n != null) note(n + I18n.t(" hat die Runde verlassen."));
                    // The game is told about the departure even if the UUID was not in MEMBERS.
                    if (game != null && game.mpActive()) game.mpPlayerLeft(u);
                }
                case "gm" -> {
                    if (!id.equals(lobbyId) || game == null) return;
                    UUID from = UUID.fromString(o.get("u").getAsString());
                    com.google.gson.JsonObject d = o.getAsJsonObject("d");
                    if (d.has("k") && "start".equals(d.get("k").getAsString())) {
                        // The host already called mpStart inside start.
                        if (host) return; // Echo des eigenen Starts
                        // Host hat losgelegt -> Spieler übernehmen, Runde parallel aufbauen.
                        LinkedHashMap<UUID, String> players = new LinkedHashMap<>();
                        com.google.gson.JsonArray p = d.getAsJsonArray("p");
                        com.google.gson.JsonArray pn = d.getAsJsonArray("pn");
                        // Pairs p and pn by index; if pn is shorter, get throws and the whole
                        // message is dropped by the catch.
                        for (int i = 0; i < p.size(); i++) {
                            players.put(UUID.fromString(p.get(i).getAsString()), pn.get(i).getAsString());
                        }
                        started = true;
                        game.mpStart(false, coop, d.get("seed").getAsLong(), d.getAsJsonObject("o"),
                                players, me());
                        // GAMES-Tab in den Fokus holen, sobald der Host die Runde losschickt.
                        de.fenrilio.drophider.gui.GamesTab.focus(game.id());
                    } else {
                        // Every other payload goes to the game together with the sender's UUID.
                        game.mpMessage(from, d);
                    }
                }
                default -> { }
            }
        } catch (RuntimeException ignored) {
        }
    }

    /** Offene Runde -> klickbare Einladung in den lokalen Chat. Aus = keine. */
    private static void invite(Lobby l) {
        // Both config switches must be on.
        if (!DropHiderConfig.gameInvites || !DropHiderConfig.modEnabled) return;
        MultiGame g = GAMES.get(l.game());
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // No invite for unknown games or while there is no player to receive chat.
        if (g == null || mc.field_1724 == null) return;
        // Clickable button that runs "/multimod spiel <id>" and shows a hover hint.
        net.minecraft.class_2561 btn = net.minecraft.class_2561.method_43470("[" + I18n.t("Mitspielen") + "]")
                .method_27694(st -> st.method_10977(net.minecraft.class_124.field_1060)
                        .method_10982(true)
                        .method_10958(new net.minecraft.class_2558.class_10609("/multimod spiel " + l.id()))
                        .method_10949(new net.minecraft.class_2568.class_10613(
                                net.minecraft.class_2561.method_43470(I18n.t("Minispiele öffnen und beitreten")))));
        // The chat line is assembled from a prefix, the host name, the game name, the mode and the
        // button.
        mc.field_1724.method_7353(
                net.minecraft.class_2561.method_43470("")
                        .method_10852(net.minecraft.class_2561.method_43470("[MULTIMOD] ")
                                .method_27692(net.minecraft.class_124.field_1065))
                        .method_10852(net.minecraft.class_2561.method_43470(l.hostName() + I18n.t(" eröffnet eine Runde "))
                                .method_27692(net.minecraft.class_124.field_1080))
                        .method_10852(net.minecraft.class_2561.method_43470(g.name())
                                .method_27692(net.minecraft.class_124.field_1054))
                        .method_10852(net.minecraft.class_2561.method_43470(" ("
                                + (l.coop() ? I18n.t("Zusammen") : I18n.t("Gegeneinander")) + ") ")
                                .method_27692(net.minecraft.class_124.field_1080))
                        .method_10852(btn), false);
    }
}
