/*
 * Posts a JSON report about a failed teleport attempt, only when the config option is on. send
 * drops calls that come too soon after the last one, then gathers player name, mod version,
 * server, world and attempt details. It sends the request without waiting for a reply.
 */
package de.fenrilio.drophider.util;

import com.google.gson.JsonObject;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.storage.WorldKey;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

public final class TpReport {
    /**
     * The endpoint can be overridden with the "multimod.tpreport" system property.
     */
    private static final String URL = System.getProperty("multimod.tpreport",
        "https://reports.example/multimod/tpfail");
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(8)).build();
    /**
     * Time of the last accepted report, shared by all calls to send.
     */
    private static long last;

    private TpReport() {}

    /** Meldet einen fehlgeschlagenen TP-Versuch (opt-in, gedrosselt, still bei Fehlern). */
    public static void send(String kind, String cmd, int attempt, String reason, String reply) {
        if (!DropHiderConfig.tpReport) return;
        long now = System.currentTimeMillis();
        // Calls within 3000 ms of the last accepted one are dropped. The timestamp is set before
        // sending, so a send that fails still counts.
        if (now - last < 3000) return;
        last = now;

        class_310 mc = class_310.method_1551();
        JsonObject o = new JsonObject();
        o.addProperty("app", "multimod");
        o.addProperty("kind", kind);
        o.addProperty("player", mc.method_1548() == null ? "?" : mc.method_1548().method_1676());
        o.addProperty("version", FabricLoader.getInstance().getModContainer("multimod")
            .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?"));
        // Without server data the server field reads "Einzelspieler".
        o.addProperty("server", mc.method_1558() == null ? "Einzelspieler"
            : mc.method_1558().field_3761);
        o.addProperty("world", WorldKey.subServer(mc));
        o.addProperty("cmd", cmd);
        o.addProperty("try", attempt);
        o.addProperty("reason", reason);
        o.addProperty("reply", reply == null ? "" : reply);

        HttpRequest req = HttpRequest.newBuilder(URI.create(URL))
            .timeout(Duration.ofSeconds(10))
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(o.toString())).build();
        // The response body is discarded and errors are swallowed, so no failure reaches the
        // caller.
        HTTP.sendAsync(req, HttpResponse.BodyHandlers.discarding()).exceptionally(e -> null);
    }
}
