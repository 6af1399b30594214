package de.fenrilio.drophider.emote;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.games.net.Party;
import de.fenrilio.drophider.leihcenter.Leihcenter;
import de.fenrilio.drophider.tags.IconGrant;
import de.fenrilio.drophider.tags.Presence;
import de.fenrilio.drophider.tags.TagFormat;
import de.fenrilio.drophider.tags.Tags;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_642;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relay-Client über einen geteilten WebSocket für Emotes, Tags, Party und Leihcenter.
 * Raum = SHA-256 der Serveradresse; die Nonce für die Anmeldung kommt vom Relay ({@code hello}).
 */
public final class EmoteLink {

    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");

    /** Relay-Adresse; mit {@code -Dmultimod.emotes=ws://host:port} überschreibbar. */
    public static final String URL =
            System.getProperty("multimod.emotes", "wss://relay.example/emotes");
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private static final ScheduledExecutorService EX =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "multimod-emotes");
                // Single daemon thread: connect, retry scheduling and the auth steps run here one
                // at a time, and it never keeps the JVM from exiting.
                t.setDaemon(true);
                return t;
            });

    private static volatile WebSocket ws;
    /** The handshake under way (done when none is), so a second connect does not open another socket. */
    private static volatile CompletableFuture<WebSocket> opening = CompletableFuture.completedFuture(null);
    private static volatile String room;
    /**
     * Characters other than digits, letters, '.', '+' and '-' are stripped so the version can go
     * into the query string unescaped; "1.4.0 beta" becomes "1.4.0beta".
     */
    private static final String VERSION = FabricLoader.getInstance()
            .getModContainer("multimod")
            .map(c -> c.getMetadata().getVersion().getFriendlyString().replaceAll("[^0-9A-Za-z.+-]", ""))
            .orElse("?");
    /** {@code true} ab {@code onJoin} bis {@code onDisconnect}; ohne ihn gibt die Reconnect-Schleife auf. */
    private static volatile boolean wanted;
    /**
     * This is the backoff exponent in retry; it is reset to 0 on join and on each successful
     * handshake.
     */
    private static volatile int failures;
    /** Beobachtbarer Relay-Zustand. */
    private static volatile String status = "aus";

    private EmoteLink() {}

    /** {@code "aus"} / {@code "verbinde …"} / {@code "verbunden"} / {@code "getrennt"} / {@code "offline"}. */
    public static String status() {
        return status;
    }

    public static void register() {
        // Regelmäßiger Ping alle 25 s, solange eine Verbindung besteht.
        EX.scheduleWithFixedDelay(() -> {
            // ws is read once, so a disconnect that nulls it between the check and the ping cannot
            // cause a null call.
            WebSocket w = ws;
            if (w != null) {
                w.sendPing(ByteBuffer.allocate(0));
            }
        }, 25, 25, TimeUnit.SECONDS);
    }

    public static void onJoin(class_310 mc) {
        class_642 d = mc.method_1558();
        if (d == null || d.field_3761 == null || mc.method_1548() == null) {
            return; // Einzelspieler / kein Nutzer
        }
        // The address is lower-cased and trimmed before hashing, so differences in case or
        // surrounding spaces do not split players into different rooms.
        room = sha256(d.field_3761.toLowerCase(Locale.ROOT).trim());
        wanted = true;
        failures = 0;
        EX.execute(EmoteLink::connect);
    }

    public static void onDisconnect() {
        wanted = false;
        WebSocket w = ws;
        // ws is cleared before the close is sent, so the Listener's ws == w check fails and
        // onClose starts no reconnect.
        ws = null;
        status = "aus";
        if (w != null) {
            w.sendClose(WebSocket.NORMAL_CLOSURE, "bye");
        }
        EmotePlayer.clearRemote(); // die fremden Posen dieses Servers haben mit dem Raum geendet
        Tags.clear(); // Tags gelten nur raumgebunden
        Presence.clear();
        // Party läuft am Main-Thread.
        class_310.method_1551().execute(Party::reset);
    }

    private static void connect() {
        // ws is set as soon as the socket opens; opening covers the handshake before that.
        if (!wanted || ws != null || !opening.isDone()
                || (!DropHiderConfig.emotesEnabled && !Tags.wanted()
                    && !Party.wanted()
                    && !Leihcenter.wanted())) {
            return; // läuft schon / kein Wunsch / vollständig lokaler Modus
        }
        class_310 mc = class_310.method_1551();
        // The player's UUID is part of the query string; without it no attempt is made.
        UUID me = mc.method_1548().method_44717();
        if (me == null) {
            return;
        }
        status = "verbinde …";
        Listener l = new Listener();
        // room is a hex digest and VERSION is already stripped, so the query is built without
        // escaping.
        opening = HTTP.newWebSocketBuilder().connectTimeout(Duration.ofSeconds(10))
                .buildAsync(URI.create(URL + "?room=" + l.forRoom + "&u=" + me + "&v=" + VERSION + "&s="
                        + (DropHiderConfig.usageStats ? "1" : "0")), l)
                .whenCompleteAsync((w, err) -> {
                    // A failed handshake goes through the same retry and backoff as a dropped
                    // connection.
                    if (err != null) {
                        status = "offline";
                        retry();
                    } else if (l.dropped) {
                        // Socket opened for a room no longer wanted: connect again for the current one.
                        EX.execute(EmoteLink::connect);
                    }
                }, EX);
    }

    /** Verbindung verloren: Party, Tags und Präsenz zurücksetzen; exponentielles Backoff (5 s … 300 s),
     *  solange die Verbindung noch gewünscht ist. */
    private static void retry() {
        // The state is cleared even when no reconnect follows because the link is no longer
        // wanted.
        class_310.method_1551().execute(Party::reset);
        ws = null;
        authed = false;
        nonce = null;          // jeder (Re-)Connect bringt ein frisches hello
        Tags.clear();
        Presence.clear();
        if (!wanted) {
            return; // Server schon verlassen – kein endloser Reconnect am Spielmenü
        }
        // Failures 0 to 5 give 5, 10, 20, 40, 80 and 160 s. Failure 6 gives 320, which is capped
        // to 300, and later counts stay at shift 6, so 300 s. The post-increment uses the old
        // count.
        long delay = Math.min(300, 5L << Math.min(6, failures++));
        EX.schedule(EmoteLink::connect, delay, TimeUnit.SECONDS);
    }

    // ------------------------------------------------------------------ senden

    static void sendPlay(String emoteId) {
        JsonObject o = new JsonObject();
        o.addProperty("t", "play");
        o.addProperty("e", emoteId);
        send(o.toString());
    }

    static void sendStop() {
        send("{\"t\":\"stop\"}");
    }

    /** Nonce aus dem letzten {@code hello}; {@code authed}, sobald die auth-Nachricht gesendet ist. */
    private static volatile String nonce;
    private static volatile boolean authed;

    /** Badge anmelden. Kein Auth-Versuch ohne Server-Nonce. */
    public static void announce() {
        // The badge setting is read on the caller's thread before the task is queued.
        if (!DropHiderConfig.mmBadge) {
            return; // Badge aus: nicht anmelden
        }
        EX.execute(() -> {
            // nonce is read once, so a hello arriving meanwhile cannot change it between the null
            // check and the signature.
            String n = nonce;
            if (ws == null || authed || n == null) {
                return;
            }
            // Signatur am Netz-Thread, nicht am Render-Thread.
            if (!Tags.authenticate(n)) {
                return; // Anmeldung nicht möglich
            }
            // authed is set only after authenticate succeeded, and before the auth message is
            // queued, so later tasks skip a second auth.
            authed = true;
            Presence.self(true);
            JsonObject a = new JsonObject();
            a.addProperty("t", "auth");
            a.addProperty("n", class_310.method_1551().method_1548().method_1676());
            send(a.toString());
        });
    }

    /** Tag-Icon-Vergabe: signiert am Netz-Thread und schickt die grant-Nachricht. Ohne Verbindung
     *  oder Anmeldung meldet {@link IconGrant} sofort einen Fehler. */
    public static void sendGrant(String name, String role, boolean on) {
        EX.execute(() -> {
            if (ws == null) {
                // connect returns early by itself when the link is no longer wanted.
                connect(); // Verbindung neu anstoßen
                // The grant is reported as failed and is not resent, even if this reconnect
                // succeeds.
                IconGrant.result(false, name, role, on, "offline");
                return;
            }
            if (!authed) {
                String n = nonce;
                if (n == null || !Tags.authenticate(n)) {
                    // Ohne Anmeldung nicht senden, sondern den Fehler melden.
                    IconGrant.result(false, name, role, on, "auth");
                    return;
                }
                // This is the same inline auth as in announce, but without Presence.self.
                authed = true;
                JsonObject a = new JsonObject();
                a.addProperty("t", "auth");
                a.addProperty("n", class_310.method_1551().method_1548().method_1676());
                send(a.toString());
            }
            JsonObject o = new JsonObject();
            o.addProperty("t", "grant");
            o.addProperty("n", name);
            o.addProperty("r", role);
            o.addProperty("on", on);
            send(o.toString());
        });
    }

    /** Sendet {@code json} nach der Anmeldung – Auth am Netz-Thread wie {@link #sendGrant}. */
    public static void sendAuthed(String json) {
        EX.execute(() -> {
            if (ws == null) {
                connect();
                return;
            }
            if (!authed) {
                String n = nonce;
                if (n == null || !Tags.authenticate(n)) {
                    return; // kein Auth möglich – Nachricht verwerfen
                }
                authed = true;
                JsonObject a = new JsonObject();
                a.addProperty("t", "auth");
                a.addProperty("n", class_310.method_1551().method_1548().method_1676());
                send(a.toString());
            }
            // Queued after the auth message in the same serial chain, so the relay receives auth
            // first.
            send(json);
        });
    }

    /** Aktuellen Text+Icon als Tag senden. Ohne Verbindung nur den Reconnect anstoßen;
     *  leerer Tag entfernt das Label. Signatur + Nachrichten am Netz-Thread. */
    public static void sendTag() {
        // Tag settings are read on the caller's thread at call time, not when the task runs.
        String tag = DropHiderConfig.tagText;
        String icon = DropHiderConfig.tagIcon == null ? "" : DropHiderConfig.tagIcon;
        EX.execute(() -> {
            if (ws == null) {
                if (wanted) {
                    connect(); // Reconnect anstoßen
                }
                return;
            }
            if (!authed) {
                String n = nonce;
                if (n == null) {
                    return; // noch kein hello – hello holt das Senden nach
                }
                // A blank tag needs no signature; announce may still authenticate for the badge.
                if (tag.isBlank()) {
                    // Leeren Tag unsigniert senden.
                    send("{\"t\":\"tag\",\"g\":\"\"}");
                    announce(); // Badge trotzdem anmelden
                    return;
                }
                if (Tags.authenticate(n)) {
                    Tags.pending();
                    authed = true;
                    Presence.self(true);
                    class_320 user = class_310.method_1551().method_1548();
                    JsonObject a = new JsonObject();
                    a.addProperty("t", "auth");
                    a.addProperty("n", user.method_1676());
                    send(a.toString());
                } else {
                    // When the signature fails, only the error is reported and nothing is sent.
                    Tags.error("auth");
                    return;                                          // kein unsigniertes Senden
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("t", "tag");
            // Nur ein gültiger Tag geht raus, sonst leer.
            o.addProperty("g", TagFormat.valid(tag) ? tag : "");
            o.addProperty("i", icon);
            o.addProperty("an", DropHiderConfig.tagAnim == null ? "" : DropHiderConfig.tagAnim);
            o.addProperty("as", DropHiderConfig.tagAnimSpeed);
            // h is true exactly when no icon is set.
            o.addProperty("h", icon.isEmpty());
            send(o.toString());
        });
    }

    /** Liste {@code "a"} aus dem tagok-Paket als Set; {@code null}, wenn sie fehlt. */
    private static Set<String> allowedOf(JsonObject o) {
        // A missing or non-array "a" gives null rather than an empty set, so callers can tell the
        // two apart.
        if (!o.has("a") || !o.get("a").isJsonArray()) {
            return null;
        }
        Set<String> s = new HashSet<>();
        for (JsonElement e : o.getAsJsonArray("a")) {
            // Non-primitive entries are skipped silently.
            if (e.isJsonPrimitive()) {
                s.add(e.getAsString());
            }
        }
        // The returned set is immutable.
        return Set.copyOf(s);
    }

    private static CompletableFuture<WebSocket> sendChain = CompletableFuture.completedFuture(null);

    /** Serielle Sendeschlange: WebSocket erlaubt nur ein ausstehendes {@code sendText}. Ohne
     *  Verbindung wird verworfen; ein fehlgeschlagener Send hält die Kette nicht an. */
    private static synchronized void send(String json) {
        // The socket is captured when the message is queued, so a later reconnect does not
        // redirect messages already in the chain.
        WebSocket w = ws;
        if (w == null) {
            return;
        }
        // handle discards the previous result and error, so one failed send does not stop later
        // ones. thenCompose starts the next send only after the previous one finished.
        sendChain = sendChain.handle((x, e) -> null)
                .thenCompose(x -> w.sendText(json, true));
    }

    /** Spiel-Relay-Nachrichten für {@link Party} über dieselbe Verbindung. */
    public static void sendGame(String json) {
        send(json);
    }

    /** Liegt eine Relay-Verbindung? */
    public static boolean connected() {
        return ws != null;
    }

    /** Verbindet neu, wenn die Verbindung gewünscht ist und keine besteht. */
    public static void ensure() {
        // Does nothing after onDisconnect, since wanted is false then.
        if (wanted && ws == null) {
            EX.execute(EmoteLink::connect);
        }
    }

    private static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "0".repeat(64);
        }
    }

    private static final class Listener implements WebSocket.Listener {
        /**
         * Collects the fragments of one text message until last is true.
         */
        private final StringBuilder buf = new StringBuilder();
        /** Raum, für den dieser Socket geöffnet wird. */
        private final String forRoom = room;
        /** {@code true}, wenn der Socket beim Öffnen nicht mehr gewünscht war und geschlossen wurde. */
        private volatile boolean dropped;

        @Override
        public void onOpen(WebSocket w) {
            if (!wanted || !forRoom.equals(room)) {
                dropped = true;
                w.sendClose(WebSocket.NORMAL_CLOSURE, "bye");
                return;
            }
            // This is the only place ws is set, before the first message (the relay's hello) is
            // requested; auth state is reset per socket.
            ws = w;
            failures = 0;
            authed = false;
            nonce = null;
            status = "verbunden";
            // Kein sofortiges Auth: erst hello (Nonce) abwarten, danach lazy (tag/announce).
            w.request(1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket w, CharSequence data, boolean last) {
            buf.append(data);
            if (last) {
                String msg = buf.toString();
                // The buffer is emptied before parsing, so an unreadable message does not leak
                // into the next one.
                buf.setLength(0);
                try {
                    JsonObject o = JsonParser.parseString(msg).getAsJsonObject();
                    String t = o.get("t").getAsString();
                    if ("tagok".equals(t) || "tagerr".equals(t)) {
                        if ("tagok".equals(t)) {
                            Tags.ack(
                                    o.has("r") ? o.get("r").getAsString() : "", allowedOf(o));
                        } else {
                            Tags.error(
                                    o.has("m") ? o.get("m").getAsString() : "");
                        }
                        // Each handled branch requests the next message itself and returns, so the
                        // request at the end is never reached a second time.
                        w.request(1);
                        return null; // Bestätigungen, keine Relay-Ereignisse
                    }
                    if ("granted".equals(t)) {
                        // Antwort auf einen eigenen grant, direkt auf dem Netz-Thread.
                        IconGrant.result(
                                o.has("ok") && o.get("ok").getAsBoolean(),
                                o.has("n") ? o.get("n").getAsString() : "?",
                                o.has("r") ? o.get("r").getAsString() : "?",
                                !o.has("on") || o.get("on").getAsBoolean(),
                                o.has("m") ? o.get("m").getAsString() : "");
                        w.request(1);
                        return null;
                    }
                    // 'lc…' = Leihcenter-Nachrichten.
                    if (t.startsWith("lc")) {
                        Leihcenter.onRelay(o);
                        w.request(1);
                        return null;
                    }
                    // 'g?' (zwei Zeichen) = Spiel-Relay-Nachrichten der Party, verarbeitet auf dem Main-Thread.
                    if (t.length() == 2 && t.charAt(0) == 'g') {
                        class_310.method_1551().execute(
                                () -> Party.onRelay(o));
                        w.request(1);
                        return null;
                    }
                    if ("hello".equals(t)) {
                        // A hello without "n" throws and is dropped by the catch, which leaves the
                        // old nonce and auth state untouched.
                        nonce = o.get("n").getAsString();
                        authed = false; // neue Nonce: neu anmelden
                        Presence.self(false);
                        // gespeichertes Tag nachholen, sonst nur das Badge anmelden
                        if (!DropHiderConfig.tagText.isBlank()) {
                            sendTag();
                        } else {
                            announce();
                        }
                        // Leihcenter-Stand im neuen Raum auffrischen.
                        if (Leihcenter.wanted()) {
                            Leihcenter.refresh();
                        }
                        w.request(1);
                        return null;
                    }
                    // Read on this thread: a message without a valid "u" is dropped here, before
                    // anything reaches the main thread.
                    UUID u = UUID.fromString(o.get("u").getAsString());
                    String g = o.has("g") ? o.get("g").getAsString() : "";
                    String r = o.has("r") ? o.get("r").getAsString() : "";
                    // Relay-Ereignisse auf dem Main-Thread anwenden.
                    class_310.method_1551().execute(() -> {
                        // Types not listed below are ignored.
                        if ("play".equals(t) && o.has("e")) {
                            EmotePlayer.remotePlay(u, o.get("e").getAsString());
                        } else if ("stop".equals(t)) {
                            EmotePlayer.remoteStop(u);
                        } else if ("tag".equals(t)) {
                            Tags.remote(u, g, r,
                                    o.has("an") ? o.get("an").getAsString() : "",
                                    o.has("as") ? o.get("as").getAsInt() : 1);
                        } else if ("untag".equals(t)) {
                            Tags.remove(u);
                        } else if ("here".equals(t)) {
                            Presence.here(u);
                        } else if ("gone".equals(t)) {
                            Presence.gone(u);
                        }
                    });
                } catch (Exception ignored) {
                    LOGGER.debug("Emote-Relay: unlesbare Nachricht");
                }
            }
            // Reached for partial fragments and for relay events.
            w.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket w, int code, String reason) {
            status = "getrennt";
            // Only the current socket triggers a retry; a socket already replaced or cleared by
            // onDisconnect is ignored.
            if (ws == w) {
                retry();
            }
            return null;
        }

        @Override
        public void onError(WebSocket w, Throwable error) {
            status = "offline";
            // Same current-socket check as in onClose.
            if (ws == w) {
                retry();
            }
        }
    }
}
