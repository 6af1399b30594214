/*
 * Turns a partner avatar source string into a class_2960 texture id, loading the image in the
 * background the first time it is asked for. get is the only entry point. It returns the id from
 * READY, or, when there is none and BUSY holds no mark, it queues load on a two-thread daemon
 * pool. load resolves the decapi: and discord: prefixes to an image URL with a first HTTP fetch,
 * downloads the image and converts it to PNG when needed. It then posts registration to the client
 * thread through mc.execute, and only that task fills READY. Callers see null until then, and also
 * after any failure.
 */
package de.fenrilio.drophider.partner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * URL oder Handle in ein eigenes Textur-Identifier aufloesen (Twitch via decapi,
 * Discord ueber das Server-Icon, sonst direkte Bild-URL), async, Ergebnis auf den
 * Client-Thread uebernommen.
 * get() liefert null bis das Bild bereit ist (der Karten-Renderer faellt dann
 * auf das Kategorie-Icon zurueck).
 */
public final class Avatars {
    /**
     * Shared by all loads; redirects are followed, so fetch sees the final response's status code.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8)).followRedirects(HttpClient.Redirect.NORMAL).build();
    /**
     * Two daemon threads cap parallel downloads and never keep the JVM alive on exit.
     */
    private static final java.util.concurrent.ExecutorService POOL =
            java.util.concurrent.Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "multimod-avatars"); t.setDaemon(true); return t;
            });
    /**
     * Maps a source string to its registered id; written only inside the task that load posts to
     * the client thread.
     */
    private static final Map<String, net.minecraft.class_2960> READY = new ConcurrentHashMap<>();
    /**
     * Marks sources whose load has been queued; nothing here removes an entry, so each source is
     * loaded at most once per run, including after a failed load.
     */
    private static final Map<String, Boolean> BUSY = new ConcurrentHashMap<>();

    private Avatars() {}

    /** null, solange das Bild noch am Laden ist. */
    public static net.minecraft.class_2960 get(String source) {
        if (source == null) return null;
        net.minecraft.class_2960 id = READY.get(source);
        // putIfAbsent checks and marks in one atomic step, so concurrent render calls for the same
        // source queue only one load; a source already marked but not yet in READY just returns
        // null again.
        if (id == null && BUSY.putIfAbsent(source, true) == null) {
            POOL.execute(() -> load(source));
        }
        return id;
    }

    private static byte[] fetch(String url) throws Exception {
        HttpResponse<byte[]> r = HTTP.send(HttpRequest.newBuilder(URI.create(url))
                        .timeout(Duration.ofSeconds(15)).header("User-Agent", "MULTIMOD (Minecraft-Mod von ExampleAuthor)")
                        .GET().build(),
                HttpResponse.BodyHandlers.ofByteArray());
        // Any status other than 200 becomes an exception, which load swallows, leaving the source
        // without an image.
        if (r.statusCode() != 200) throw new IllegalStateException("HTTP " + r.statusCode());
        return r.body();
    }

    private static void load(String source) {
        try {
            String url = source;
            if (source.startsWith("decapi:")) {
                url = new String(fetch(System.getProperty("multimod.twitchavatar", "https://decapi.me/twitch/avatar/") + source.substring(7))).trim();
                if (!url.startsWith("https://")) return;
            }
            if (source.startsWith("discord:")) {
                // oeffentliche Invite-API liefert das Server-Icon
                com.google.gson.JsonObject g = com.google.gson.JsonParser.parseString(new String(
                        fetch(System.getProperty("multimod.discordinvite", "https://discord.com/api/v9/invites/") + source.substring(8)),
                        java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("guild");
                // A guild without an icon ends the load, so get keeps returning null for this
                // source.
                if (g == null || !g.has("icon") || g.get("icon").isJsonNull()) return;
                // The icon URL is built from the guild id and icon hash and requests size 64.
                url = System.getProperty("multimod.discordicon", "https://cdn.discordapp.com/icons/") + g.get("id").getAsString()
                        + "/" + g.get("icon").getAsString() + ".png?size=64";
            }
            byte[] data = fetch(url);
            // NativeImage braucht PNG - andere Formate durch ImageIO wandeln
            boolean png = data.length > 8 && (data[0] & 0xFF) == 0x89 && data[1] == 'P';
            // Only the first two bytes are checked, and data of 8 bytes or fewer counts as
            // non-PNG; ImageIO.read returns null for a format it cannot read, which ends the load.
            if (!png) {
                java.awt.image.BufferedImage bi = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
                if (bi == null) return;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(bi, "png", out);
                data = out.toByteArray();
            }
            // Decoding runs on the pool thread; only the registration below is posted to the
            // client thread.
            net.minecraft.class_1011 img = net.minecraft.class_1011.method_49277(data);
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            mc.execute(() -> {
                // The id path is the hex hash code of the source string, so the same source always
                // maps to the same id.
                net.minecraft.class_2960 id = net.minecraft.class_2960.method_60655("multimod",
                        "partner_avatar/" + Integer.toHexString(source.hashCode()));
                mc.method_1531().method_4616(id,
                        new net.minecraft.class_1043(() -> "multimod avatar " + source, img));
                // READY is filled only after method_4616 has received the id, so get never hands
                // out an id before that call.
                READY.put(source, id);
            });
        } catch (Throwable ignored) {
            // Avatar bleibt beim Kategorie-Icon
        }
    }
}
