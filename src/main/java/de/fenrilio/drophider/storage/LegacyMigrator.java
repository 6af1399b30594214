/*
 * Moves chat logs from JSONL files in the game directory's drophider-chatlogs folder into the
 * chat_sessions and chat_entries tables. migrateChatLogsIfNeeded() queues a single job on the
 * database thread through Database.execute. That job walks the *.jsonl files and passes each to
 * migrateFile, which imports it in its own transaction and deletes it only after commit. Files
 * that fail stay on disk and are picked up again if the job runs another time. The folder is
 * removed once it is empty; if the database is not open, nothing happens.
 */
package de.fenrilio.drophider.storage;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Einmalige Uebernahme der alten flachen JSONL-Chat-Logs ({@code <Spielverzeichnis>/drophider-chatlogs})
 * in die SQLite-Datenbank. Erfolgreich migrierte Dateien werden geloescht.
 */
public final class LegacyMigrator {
    private static final Logger LOGGER = LoggerFactory.getLogger("drophider");

    private LegacyMigrator() {
    }

    /** Prueft den alten Ordner auf JSONL-Dateien und migriert sie asynchron auf dem DB-Thread. */
    public static void migrateChatLogsIfNeeded() {
        Path dir = FabricLoader.getInstance().getGameDir().resolve("drophider-chatlogs");
        // Without the old folder nothing is queued.
        if (!Files.isDirectory(dir)) {
            return;
        }
        // The whole scan runs as one queued write. It is skipped silently when the database is
        // unavailable, and this method returns before any file is read.
        Database.execute((Connection connection) -> {
            int migrated = 0;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.jsonl")) {
            for (Path file : ds) {
                if (migrateFile(connection, file)) {
                    migrated++;
                }
            }
        } catch (IOException e) {
            LOGGER.warn("Alte Chat-Logs unter {} konnten nicht aufgelistet werden", dir, e);
            // A listing failure ends the job without logging the summary or removing the folder.
            return;
        }
        LOGGER.info("Chat-Log-Migration abgeschlossen: {} Datei(en) nach SQLite \u00fcbernommen", migrated);
        // Leeren Quell-Ordner entfernen, falls jetzt leer
        try (DirectoryStream<Path> rest = Files.newDirectoryStream(dir)) {
            // Only an empty folder is deleted; failed files or files that are not *.jsonl keep it
            // in place.
            if (!rest.iterator().hasNext()) {
                Files.delete(dir);
            }
        } catch (IOException ignored) {
        }
        });
    }

    /** Migriert eine einzelne JSONL-Datei; loescht sie nur bei Erfolg. */
    private static boolean migrateFile(Connection connection, Path file) {
        try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            String first = reader.readLine();
            // An empty file holds no session and counts as migrated once it is deleted.
            if (first == null) {
                Files.deleteIfExists(file);
                return true;
            }
            JsonObject header = JsonParser.parseString(first).getAsJsonObject();
            // The first line must be a header object; any other object returns false and the file
            // stays. A first line that is not a JSON object throws instead, and the catch below
            // handles it.
            if (!"header".equals(str(header, "type"))) {
                return false; // kein gueltiges Altformat
            }
            String worldKey = str(header, "key");
            String label = str(header, "label");
            // A header without started uses the current time, which also becomes the session's
            // initial last_active.
            long started = header.has("started") ? header.get("started").getAsLong() : System.currentTimeMillis();

            // Session anlegen
            long sessionId;
            // Autocommit is switched off so the session, its entries and the last_active update
            // commit or roll back together.
            connection.setAutoCommit(false);
            try (PreparedStatement ps = connection.prepareStatement(
                    "INSERT INTO chat_sessions (world_key, label, started, last_active) VALUES (?, ?, ?, ?)",
                    Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, worldKey);
                ps.setString(2, label);
                ps.setLong(3, started);
                ps.setLong(4, started);
                ps.executeUpdate();
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    // RETURN_GENERATED_KEYS yields the AUTOINCREMENT id of the new session, which
                    // every entry row references.
                    keys.next();
                    sessionId = keys.getLong(1);
                }
            }

            long lastActive = started;
            try (PreparedStatement ps = connection.prepareStatement(
                    "INSERT INTO chat_entries (session_id, t, type, payload) VALUES (?, ?, ?, ?)")) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isBlank()) {
                        continue;
                    }
                    JsonObject o;
                    try {
                        o = JsonParser.parseString(line).getAsJsonObject();
                    } catch (RuntimeException e) {
                        continue; // defekte Zeile ueberspringen
                    }
                    String type = str(o, "type");
                    // An entry without t takes the header's start time. lastActive keeps the
                    // largest t seen, even on lines whose type is not stored; for example, started
                    // 1000 with entries at 1500 and 1200 gives last_active 1500.
                    long t = o.has("t") ? o.get("t").getAsLong() : started;
                    lastActive = Math.max(lastActive, t);
                    if ("msg".equals(type) && o.has("m")) {
                        ps.setLong(1, sessionId);
                        ps.setLong(2, t);
                        ps.setString(3, "msg");
                        // For msg lines the m value is stored as its JSON text via toString(), so
                        // an object keeps its structure. Event lines store e as a plain string, or
                        // an empty one when it is absent.
                        ps.setString(4, o.get("m").toString());
                        ps.addBatch();
                    } else if ("event".equals(type)) {
                        ps.setLong(1, sessionId);
                        ps.setLong(2, t);
                        ps.setString(3, "event");
                        ps.setString(4, str(o, "e"));
                        ps.addBatch();
                    }
                }
                // All entries go in as one batch inside the open transaction.
                ps.executeBatch();
            }
            try (PreparedStatement ps = connection.prepareStatement("UPDATE chat_sessions SET last_active = ? WHERE id = ?")) {
                ps.setLong(1, lastActive);
                ps.setLong(2, sessionId);
                ps.executeUpdate();
            }
            connection.commit();
            connection.setAutoCommit(true);
            // Deleting only after commit means a file is removed once its rows are stored.
            Files.delete(file);
            return true;
        } catch (IOException | SQLException | RuntimeException e) {
            LOGGER.warn("Migration von {} fehlgeschlagen, Datei bleibt vorerst erhalten", file, e);
            try {
                // Rollback discards the partial session and its entries. Autocommit is restored so
                // later work on the shared connection is not left inside this transaction.
                connection.rollback();
                connection.setAutoCommit(true);
            } catch (SQLException ignored) {
            }
            return false;
        }
    }

    private static String str(JsonObject o, String key) {
        // Missing keys and JSON null both become an empty string, so header fields and event
        // payloads are never null for the NOT NULL columns.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
