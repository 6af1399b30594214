/*
 * Records chat lines and disconnect/reconnect markers into two database tables, chat_sessions and
 * chat_entries, and reads them back for replay, listing, deletion and HTML export. A session row
 * is picked or created in onJoin, and its id is kept in the shared static field activeSessionId,
 * which record and onDisconnect read to tag each entry. Every write also bumps the session's
 * last_active, which drives both the resume window and the newest-first listing. Messages are
 * stored as JSON produced by a codec, with a fallback that drops hover data when encoding or
 * decoding fails.
 */
package de.fenrilio.drophider.chatlog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.storage.Database;
import de.fenrilio.drophider.storage.WorldKey;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_8824;

/**
 * Logs chat to the database. Recording is gated by {@link DropHiderConfig#isModuleActive}.
 * A session is keyed to the world; joins within {@link #SESSION_WINDOW_MS} of the last activity
 * continue the most recent session of that world. Disconnect and reconnect events are persisted
 * as real rows.
 */
public final class ChatLogManager {
    /** Window within which consecutive sessions of the same world are merged. */
    public static final long SESSION_WINDOW_MS = 30 * 60_000L;

    /**
     * Times are rendered in the machine's default zone, so the same stored millis can format
     * differently on another computer.
     */
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("HH:mm:ss").withZone(ZoneId.systemDefault());

    /**
     * -1 means no active session; record and onDisconnect write nothing while it is negative. Both
     * fields are volatile, so a value assigned inside a database callback is visible to readers on
     * other threads.
     */
    private static volatile long activeSessionId = -1;
    /**
     * World key the active session belongs to, compared in onJoin to decide whether the current
     * session can simply continue.
     */
    private static volatile String activeKey;

    private ChatLogManager() {
    }

    /** Summary of a stored session. */
    public record SessionInfo(long id, String worldKey, String label, long started, long lastActive, int messageCount) {
    }

    /**
     * One replayed entry: either a chat line (non-null {@code message}) or a separator event
     * (null message, {@code event} = {@code reconnect}/{@code disconnect}).
     *
     * @param time    epoch millis
     * @param message the chat line, or null for a separator event
     * @param event   the event name when {@code message} is null, otherwise null
     * @param server  the subserver the line was said on, or "" for unspecified
     */
    public record LogEntry(long time, class_2561 message, String event, String server) {
    }

    /** The shared time formatter (HH:mm:ss, system zone). */
    public static String formatTime(long epochMillis) {
        return TIME.format(Instant.ofEpochMilli(epochMillis));
    }

    /** Resumes a recent session of the current world or starts a new one. */
    public static void onJoin(class_310 client) {
        WorldKey wk = WorldKey.current(client);
        // Only a live session (non-negative id) for the same key short-circuits; after a failed or
        // reset session, the lookup below runs again even for the same world.
        if (activeSessionId >= 0 && wk.key().equals(activeKey)) {
            return; // still in a session for this world
        }
        // Unlike record and onDisconnect, onJoin does not check the CHAT_LOGS module gate, so a
        // session row can be created while logging is off.
        activeKey = wk.key();
        long now = System.currentTimeMillis();
        Database.execute(conn -> {
            try {
                long resume = -1;
                try (PreparedStatement ps = conn.prepareStatement(
                        "SELECT id FROM chat_sessions WHERE world_key = ? AND last_active >= ? ORDER BY last_active DESC LIMIT 1")) {
                    ps.setString(1, wk.key());
                    // Cutoff for resuming, e.g. now = 10,000,000 gives 10,000,000 − 1,800,000 =
                    // 8,200,000, so a session last active at 9,000,000 is resumed and one at
                    // 8,000,000 is not.
                    ps.setLong(2, now - SESSION_WINDOW_MS);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            resume = rs.getLong(1);
                        }
                    }
                }
                if (resume >= 0) {
                    activeSessionId = resume;
                    // Resuming writes a reconnect separator and refreshes last_active, so the
                    // 30-minute window restarts from this join.
                    insertEntry(conn, resume, now, "event", "reconnect", "");
                    touch(conn, resume, now);
                } else {
                    try (PreparedStatement ps = conn.prepareStatement(
                            "INSERT INTO chat_sessions (world_key, label, started, last_active) VALUES (?, ?, ?, ?)",
                            Statement.RETURN_GENERATED_KEYS)) {
                        ps.setString(1, wk.key());
                        ps.setString(2, wk.label());
                        ps.setLong(3, now);
                        ps.setLong(4, now);
                        ps.executeUpdate();
                        try (ResultSet keys = ps.getGeneratedKeys()) {
                            keys.next();
                            activeSessionId = keys.getLong(1);
                        }
                    }
                }
            } catch (SQLException ignored) {
                // On any SQL failure no session is active, so record drops lines until the next
                // successful onJoin.
                activeSessionId = -1;
            }
        });
    }

    /** Disconnect boundary: persist the disconnect event (skips recording if chat logs are off). */
    public static void onDisconnect() {
        // When chat logs are off, the method returns before the reset below, so activeSessionId
        // and activeKey keep their values.
        if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.CHAT_LOGS)) {
            return;
        }
        // The id is copied to a local because the lambda needs an effectively final value and the
        // field is cleared right after queuing the write.
        long session = activeSessionId;
        if (session >= 0) {
            long now = System.currentTimeMillis();
            Database.execute(conn -> {
                try {
                    insertEntry(conn, session, now, "event", "disconnect", "");
                    touch(conn, session, now);
                } catch (SQLException ignored) {
                }
            });
        }
        // Cleared so the next onJoin always queries again, even for the same world.
        activeSessionId = -1;
        activeKey = null;
    }

    /** Record one incoming chat line if chat logging is active. */
    public static void record(class_2561 message) {
        if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.CHAT_LOGS)) {
            return;
        }
        long session = activeSessionId;
        if (session < 0 || message == null) {
            return;
        }
        // Serialization happens here, before the database call, so the stored JSON reflects the
        // message as it was received.
        JsonElement json = serialize(message);
        if (json == null) {
            return; // a line that can't be serialized is skipped, never fatal
        }
        long now = System.currentTimeMillis();
        // Chat lines are stored with type "msg" and the JSON text as payload; load uses that type
        // to tell them from separator events.
        String payload = json.toString();
        // capture the sub-server before handing the write to the database
        String server = WorldKey.subServer(class_310.method_1551());
        Database.execute(conn -> {
            try {
                insertEntry(conn, session, now, "msg", payload, server);
                touch(conn, session, now);
            } catch (SQLException ignored) {
            }
        });
    }

    /**
     * Writes one row of chat_entries; for type "event" the payload is the event name such as
     * "disconnect", and a null server is stored as "".
     */
    private static void insertEntry(Connection conn, long sessionId, long t, String type, String payload, String server)
            throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(
                "INSERT INTO chat_entries (session_id, t, type, payload, server) VALUES (?, ?, ?, ?, ?)")) {
            ps.setLong(1, sessionId);
            ps.setLong(2, t);
            ps.setString(3, type);
            ps.setString(4, payload);
            ps.setString(5, server == null ? "" : server);
            ps.executeUpdate();
        }
    }

    /**
     * last_active is what onJoin compares against SESSION_WINDOW_MS and what listSessions sorts
     * by.
     */
    private static void touch(Connection conn, long sessionId, long t) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("UPDATE chat_sessions SET last_active = ? WHERE id = ?")) {
            ps.setLong(1, t);
            ps.setLong(2, sessionId);
            ps.executeUpdate();
        }
    }

    // ---- (de)serialization via the registry-aware text codec ----

    private static DynamicOps<JsonElement> ops() {
        // Picks registry-aware ops from mc.field_1687 when it is non-null, otherwise from
        // mc.method_1562(), and falls back to plain JsonOps with no registry context.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 != null) {
            return mc.field_1687.method_30349().method_57093(JsonOps.INSTANCE);
        }
        if (mc.method_1562() != null) {
            return mc.method_1562().method_29091().method_57093(JsonOps.INSTANCE);
        }
        return JsonOps.INSTANCE;
    }

    private static JsonElement serialize(class_2561 message) {
        // Two attempts: first with hover data kept, then with it removed; the first that encodes
        // wins, and null is returned only if both fail.
        for (boolean keepHover : new boolean[] {true, false}) {
            try {
                // The message is rebuilt as a flat sequence of sibling pieces under an empty root,
                // one per styled text piece the visitor receives.
                class_5250 flat = class_2561.method_43473();
                final boolean hover = keepHover;
                message.method_27658((style, text) -> {
                    // Empty text pieces are dropped, so only visible text ends up in the stored
                    // JSON.
                    if (!text.isEmpty()) {
                        // method_10958(null) is applied on both attempts; method_10949(null) only
                        // on the second, hover-free one.
                        class_2583 st = style.method_10958(null);
                        if (!hover) {
                            st = st.method_10949(null);
                        }
                        flat.method_10852(class_2561.method_43470(text).method_27696(st));
                    }
                    return Optional.empty();
                }, class_2583.field_24360);
                // An encoding error yields an empty result, which becomes null here and triggers
                // the next attempt, like a thrown RuntimeException does.
                JsonElement json = class_8824.field_46597.encodeStart(ops(), flat).result().orElse(null);
                if (json != null) {
                    return json;
                }
            } catch (RuntimeException ignored) {
                // fall through to the attempt without hover events
            }
        }
        return null;
    }

    /**
     * Returns null for malformed JSON or a payload neither decode accepts; load then skips that
     * row.
     */
    private static class_2561 parse(String payload) {
        try {
            JsonElement json = JsonParser.parseString(payload);
            // registry-aware decode
            class_2561 c = class_8824.field_46597.parse(ops(), json).result().orElse(null);
            if (c != null) {
                return c;
            }
            // fallback: drop the hover nodes and decode without a registry
            stripHover(json);
            return class_8824.field_46597.parse(JsonOps.INSTANCE, json).result().orElse(null);
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static void stripHover(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            // Both key spellings are removed, so either naming in a stored payload is stripped.
            o.remove("hover_event");
            o.remove("hoverEvent");
            // Recursion runs after the removals, so nested objects and arrays at any depth lose
            // their hover nodes too; primitive values are left alone.
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                stripHover(en.getValue());
            }
        } else if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                stripHover(c);
            }
        }
    }

    // ---- queries ----

    public static void deleteSession(long id) {
        // Clearing the id stops record from writing to a session that is about to disappear;
        // activeKey is kept, and onJoin will look up or create a session again.
        if (id == activeSessionId) {
            activeSessionId = -1;
        }
        Database.execute(conn -> {
            // Entries are deleted before the session row so no chat_entries row is left pointing
            // at a removed session id.
            try (PreparedStatement a = conn.prepareStatement("DELETE FROM chat_entries WHERE session_id = ?");
                 PreparedStatement b = conn.prepareStatement("DELETE FROM chat_sessions WHERE id = ?")) {
                a.setLong(1, id);
                a.executeUpdate();
                b.setLong(1, id);
                b.executeUpdate();
            } catch (SQLException ignored) {
            }
        });
    }

    /** Wipe the entire chat history (all sessions and entries) from the database. */
    public static void deleteAll() {
        // reset session state before the wipe is queued
        activeSessionId = -1;
        // With both fields reset, the onJoin call below passes its early-return check and runs a
        // fresh lookup.
        activeKey = null;
        Database.execute(conn -> {
            try (Statement st = conn.createStatement()) {
                st.executeUpdate("DELETE FROM chat_entries");
                st.executeUpdate("DELETE FROM chat_sessions");
                st.execute("VACUUM"); // reclaim the freed pages
            } catch (SQLException ignored) {
            }
        });
        // re-open a fresh session immediately if we're still in a world
        class_310 mc = class_310.method_1551();
        // Only re-opens a session while mc.field_1687 is non-null; otherwise the next onJoin does
        // it.
        if (mc.field_1687 != null) {
            onJoin(mc);
        }
    }

    /** All sessions, most-recently-active first. */
    public static List<SessionInfo> listSessions() {
        return Database.query(conn -> {
            List<SessionInfo> out = new ArrayList<>();
            // The type filter sits in the ON clause rather than WHERE, so sessions with no chat
            // lines still appear with a count of 0, and separator events are not counted.
            String sql = "SELECT s.id, s.world_key, s.label, s.started, s.last_active, COUNT(e.id)\n"
                    + "FROM chat_sessions s\n"
                    + "LEFT JOIN chat_entries e ON e.session_id = s.id AND e.type = 'msg'\n"
                    + "GROUP BY s.id\nORDER BY s.last_active DESC\n";
            // A SQL error is swallowed and whatever rows were read so far are returned.
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
                while (rs.next()) {
                    out.add(new SessionInfo(rs.getLong(1), rs.getString(2), rs.getString(3),
                            rs.getLong(4), rs.getLong(5), rs.getInt(6)));
                }
            } catch (SQLException ignored) {
            }
            return out;
        }, List.of());
    }

    /** All entries of a session in insertion order, resolved back into {@link LogEntry}s (chat lines and the disconnect/reconnect separators). */
    public static List<LogEntry> load(long sessionId) {
        return Database.query(conn -> {
            List<LogEntry> out = new ArrayList<>();
            try (PreparedStatement ps = conn.prepareStatement(
                    "SELECT t, type, payload, server FROM chat_entries WHERE session_id = ? ORDER BY id")) {
                ps.setLong(1, sessionId);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        long t = rs.getLong(1);
                        String type = rs.getString(2);
                        String payload = rs.getString(3);
                        String server = rs.getString(4);
                        // Any type other than "msg" becomes a separator entry whose event is the
                        // stored payload.
                        if ("msg".equals(type)) {
                            class_2561 c = parse(payload);
                            // Lines whose payload cannot be parsed are silently left out, so the
                            // replay may contain fewer lines than listSessions counts.
                            if (c != null) {
                                out.add(new LogEntry(t, c, null, server));
                            }
                        } else {
                            out.add(new LogEntry(t, null, payload, server));
                        }
                    }
                }
            } catch (SQLException ignored) {
            }
            return out;
        }, List.of());
    }

    // ---- export ----

    /** Export a session to a self-contained HTML file; returns the written path (null on failure). */
    public static Path exportHtml(SessionInfo info, List<LogEntry> entries) {
        StringBuilder sb = new StringBuilder();
        // The label is escaped because it comes from stored data and is placed in both the title
        // and the heading.
        sb.append("<!doctype html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(info.label()))
                .append("</title><style>")
                .append("body{background:#1b1b1b;color:#fff;font:15px/1.35 'Minecraft',Consolas,monospace;padding:16px}")
                .append(".l{white-space:pre-wrap;padding:1px 4px;background:rgba(0,0,0,.5);width:max-content;max-width:100%}")
                .append(".g{color:#aaa}.e{color:#aaa;font-style:italic}")
                .append("</style></head><body>\n")
                .append("<h3 class=\"g\">").append(esc(info.label())).append("</h3>\n");
        for (LogEntry e : entries) {
            String time = formatTime(e.time());
            if (e.message() == null) {
                // separator event: translated line in gray italics
                String text = class_2561.method_43471("gui.drophider.event." + e.event()).getString();
                sb.append("<div class=\"l e\">— ").append(esc(text)).append(" (").append(time).append(") —</div>\n");
                continue;
            }
            sb.append("<div class=\"l\"><span class=\"g\">[").append(time).append("]</span> ");
            // The server tag is written only for a non-empty server, so lines stored with "" show
            // just the timestamp.
            if (e.server() != null && !e.server().isEmpty()) {
                sb.append("<span style=\"color:#0aa\">[").append(esc(e.server())).append("]</span> ");
            }
            // Each styled text piece the visitor receives becomes its own span, carrying color and
            // decorations from its style.
            e.message().method_27658((style, text) -> {
                appendSpan(sb, style, text);
                return Optional.empty();
            }, class_2583.field_24360);
            sb.append("</div>\n");
        }
        sb.append("</body></html>\n");

        // For example id 7 with label "My Server!" gives chatlog-7-my_server_.html inside the
        // database directory.
        String name = "chatlog-" + info.id() + "-" + sanitize(info.label());
        Path out = Database.directory().resolve(name + ".html");
        try {
            // Files.writeString with no open options creates the file or truncates an existing
            // one, so re-exporting the same session overwrites it.
            Files.writeString(out, sb.toString(), StandardCharsets.UTF_8);
            return out;
        } catch (IOException ex) {
            return null;
        }
    }

    private static void appendSpan(StringBuilder sb, class_2583 style, String text) {
        StringBuilder css = new StringBuilder();
        class_5251 color = style.method_10973();
        if (color != null) {
            // Masking to 24 bits and %06X padding always give six hex digits, e.g. 0x55FF55
            // becomes "color:#55FF55;" and 0xAA becomes "color:#0000AA;".
            css.append("color:#").append(String.format("%06X", color.method_27716() & 0xFFFFFF)).append(';');
        }
        if (style.method_10984()) {
            css.append("font-weight:bold;");
        }
        if (style.method_10966()) {
            css.append("font-style:italic;");
        }
        boolean underlined = style.method_10965();
        boolean strike = style.method_10986();
        if (underlined || strike) {
            // Both flags combine as "text-decoration:underline line-through;", a single flag gives
            // just that value.
            css.append("text-decoration:").append(underlined ? "underline" : "")
                    .append(underlined && strike ? " " : "").append(strike ? "line-through" : "").append(';');
        }
        // An unstyled piece still gets a span, with an empty style attribute.
        sb.append("<span style=\"").append(css).append("\">").append(esc(text)).append("</span>");
    }

    private static String esc(String s) {
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String sanitize(String s) {
        // Anything outside lowercase letters, digits, dot, underscore and hyphen becomes '_', and
        // the result is capped at 40 characters to keep file names short.
        String clean = s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        return clean.length() > 40 ? clean.substring(0, 40) : clean;
    }
}
