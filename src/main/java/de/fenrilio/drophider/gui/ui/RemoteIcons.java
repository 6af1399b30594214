package de.fenrilio.drophider.gui.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * 16×16 icons from a URL (e.g. the item icon an AH listing carries). Each URL is fetched once in
 * the background, turned into a texture on the client thread and kept for the session; until then
 * {@link #draw} returns false so the caller draws its fallback. Same loading path as the partner
 * avatars.
 */
public final class RemoteIcons {
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8)).followRedirects(HttpClient.Redirect.NORMAL).build();
    private static final ExecutorService POOL = Executors.newFixedThreadPool(2, r -> {
        // Daemon threads, so a pending download never keeps the game from exiting.
        Thread t = new Thread(r, "multimod-icons");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, class_2960> READY = new ConcurrentHashMap<>();
    /** URLs already asked for. Never cleared, so a failed URL is not retried this session. */
    private static final Map<String, Boolean> BUSY = new ConcurrentHashMap<>();

    private RemoteIcons() {}

    /** Draws the icon at x, y (16×16). False while it is loading, failed, or the URL is null/blank. */
    public static boolean draw(class_332 g, String url, int x, int y) {
        if (url == null || url.isBlank()) return false;
        class_2960 id = READY.get(url);
        if (id == null) {
            // Only the first caller starts the download.
            if (BUSY.putIfAbsent(url, true) == null) POOL.execute(() -> load(url));
            return false;
        }
        g.method_70845(id, x, y, x + 16, y + 16, 0f, 1f, 0f, 1f);
        return true;
    }

    private static void load(String url) {
        try {
            HttpResponse<byte[]> r = HTTP.send(HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(15)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
            if (r.statusCode() != 200) return;
            byte[] data = r.body();
            // The texture loader reads PNG only; anything else is converted through ImageIO.
            boolean png = data.length > 8 && (data[0] & 0xFF) == 0x89 && data[1] == 'P';
            if (!png) {
                java.awt.image.BufferedImage bi = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
                if (bi == null) return;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(bi, "png", out);
                data = out.toByteArray();
            }
            class_1011 img = class_1011.method_49277(data);
            class_310 mc = class_310.method_1551();
            // Registered on the client thread; READY is filled only there, so draw never sees an
            // id without its texture.
            mc.execute(() -> {
                class_2960 id = class_2960.method_60655("multimod",
                        "remote_icon/" + Integer.toHexString(url.hashCode()));
                mc.method_1531().method_4616(id, new class_1043(() -> "multimod icon " + url, img));
                READY.put(url, id);
            });
        } catch (Throwable ignored) {
            // stays on the fallback icon
        }
    }
}
