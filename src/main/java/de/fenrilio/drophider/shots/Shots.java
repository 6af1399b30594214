package de.fenrilio.drophider.shots;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Datei-Backend des Screenshot-Browsers.
 * <p>
 * Aus minecraft/screenshots wird nur gelesen; einzige Schreib-Operation auf Dateien ist das
 * explizite Loeschen EINER Datei durch den Nutzer.
 * <p>
 * Dekodierung (inkl. Vorschaubilder) laeuft in EINEM Hintergrund-Thread, damit der Render-Thread
 * nie blockiert. Hochgeladene Vorschaubilder werden als NativeImageBackedTexture gehalten und
 * LRU-gecappt ({@link #MAX_THUMBS}) — sonst wuerden bei vielen Screenshots Texturen (VRAM) leaken.
 */
public final class Shots {
    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");

    public static final int THUMB_W = 192;
    public static final int THUMB_H = 108;
    public static final int MAX_THUMBS = 80;

    /** Metadaten eines Screenshots (keine Bilddaten im Speicher). */
    public record Shot(Path path, String name, long time, long size) {}

    /** Eine hochgeladene Textur. */
    public record Tex(class_2960 id, int w, int h) {}

    /**
     * With one thread, jobs run in submission order, so a large full-size decode delays queued
     * thumbnails. As a daemon thread it does not keep the JVM running.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "multimod-shots");
        t.setDaemon(true);
        return t;
    });

    /** Fertig dekodiertes Bild wartet auf den Upload durch den Render-Thread. */
    private record Loaded(Path path, class_1011 img, int w, int h, boolean full) {}

    /**
     * Access order: every get moves an entry to the end, so the iterator's first entry is the
     * least recently used one. The eviction loop in upload relies on this.
     */
    private static final Map<Path, Tex> THUMBS = new LinkedHashMap<>(16, 0.75f, true); // LRU
    private static final Map<Path, Boolean> PENDING = new HashMap<>();
    /**
     * DONE is the only structure the IO thread touches. THUMBS, PENDING, full and fullPath are
     * used only by the calling thread.
     */
    private static final ConcurrentLinkedQueue<Loaded> DONE = new ConcurrentLinkedQueue<>();
    private static Path fullPath;
    private static Tex full;
    private static int counter;

    private Shots() {
    }

    public static Path dir() {
        return class_310.method_1551().field_1697.toPath().resolve("screenshots");
    }

    /** Neueste zuerst. Nur lesen — der Ordner wird nicht angelegt. */
    public static List<Shot> list() {
        List<Shot> out = new ArrayList<>();
        Path d = dir();
        if (!Files.isDirectory(d)) {
            return out;
        }
        try (Stream<Path> s = Files.list(d)) {
            s.filter(p -> {
                String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
                return Files.isRegularFile(p)
                        && (n.endsWith(".png") || n.endsWith(".jpg") || n.endsWith(".jpeg"));
            }).forEach(p -> {
                try {
                    out.add(new Shot(p, p.getFileName().toString(),
                            Files.getLastModifiedTime(p).toMillis(), Files.size(p)));
                } catch (IOException ignored) {
                }
            });
        } catch (IOException e) {
            LOGGER.warn("Screenshots: Ordner nicht lesbar", e);
        }
        out.sort(Comparator.comparingLong(Shot::time).reversed());
        return out;
    }

    /**
     * Vorschaubild. null, solange es noch geladen wird. Noch nicht im Cache → Dekodierung
     * anstossen (maximal je ein Auftrag pro Datei). Fehlgeschlagene Dateien bekommen eine
     * leere Tex(null) und werden nicht erneut versucht.
     */
    public static Tex thumb(Path p) {
        upload();
        Tex t = THUMBS.get(p);
        // A failed file has a Tex with a null id, which is non-null, so it is not queued again.
        // Callers must check id() for null.
        if (t == null && !PENDING.containsKey(p)) {
            PENDING.put(p, Boolean.TRUE);
            IO.execute(() -> load(p, THUMB_W, THUMB_H, false));
            return null;
        }
        return t;
    }

    /**
     * Vollansicht. null, solange geladen wird. Die zuletzt geoeffnete wird behalten, frueher
     * angesehene werden freigegeben — aeltere, noch nicht fertige Ladevorgaenge landen dann einfach
     * nicht mehr in der Anzeige.
     */
    public static Tex full(Path p) {
        upload();
        // The same path returns the current value even while it is still null, so repeated calls
        // queue no second load.
        if (p.equals(fullPath)) {
            return full;
        }
        if (full != null) {
            class_310.method_1551().method_1531().method_4615(full.id());
        }
        full = null;
        fullPath = p;
        // Earlier full loads are not cancelled. Their results are closed and dropped in upload
        // because the path no longer matches.
        IO.execute(() -> load(p, 1600, 900, true));
        return null;
    }

    private static void load(Path p, int maxW, int maxH, boolean isFull) {
        try (InputStream in = Files.newInputStream(p);
             class_1011 src = class_1011.method_4309(in)) {
            int w = src.method_4307();
            int h = src.method_4323();
            // The factor is capped at 1, so images are never enlarged. Example: 2560x1080 as a
            // thumbnail gives min(0.075, 0.1) = 0.075, which is 192x81. 1920x1080 as a full view
            // gives 1600x900.
            float f = Math.min(1f, Math.min((float) maxW / w, (float) maxH / h));
            // At least 1 pixel, so an extremely narrow image still yields a valid size.
            int tw = Math.max(1, Math.round(w * f));
            int th = Math.max(1, Math.round(h * f));
            class_1011 out = new class_1011(tw, th, false);
            if (tw == w && th == h) {
                out.method_4317(src);
            } else {
                src.method_4300(0, 0, w, h, out);
            }
            DONE.add(new Loaded(p, out, w, h, isFull));
        } catch (Exception e) {
            LOGGER.debug("Screenshots: {} nicht lesbar", p.getFileName());
            // A failed full load posts nothing, so full() keeps returning null for that path.
            if (!isFull) {
                DONE.add(new Loaded(p, null, 0, 0, false));
            }
        }
    }

    /** Render-Thread: fertige Bilder als Texturen hochladen. */
    private static void upload() {
        class_310 mc = class_310.method_1551();
        Loaded l;
        while ((l = DONE.poll()) != null) {
            if (l.img() == null) {
                THUMBS.put(l.path(), new Tex(null, 0, 0));
                PENDING.remove(l.path());
                continue;
            }
            if (l.full() && !l.path().equals(fullPath)) {
                l.img().close(); // weggeclickt, bevor es fertig war
                continue;
            }
            // The counter gives every upload a new id, so a new texture never replaces one that is
            // still registered.
            class_2960 id = class_2960.method_60655("multimod", "shot/" + (counter++));
            class_1043 tex = new class_1043(() -> "multimod screenshot", l.img());
            mc.method_1531().method_4616(id, tex);
            Tex t = new Tex(id, l.img().method_4307(), l.img().method_4323());
            if (l.full()) {
                full = t;
            } else {
                THUMBS.put(l.path(), t);
                PENDING.remove(l.path());
                // Placeholders for failed files count toward the cap too, but there is no texture
                // to release for them.
                while (THUMBS.size() > MAX_THUMBS) {
                    var it = THUMBS.entrySet().iterator();
                    Tex old = it.next().getValue();
                    it.remove();
                    if (old.id() != null) {
                        mc.method_1531().method_4615(old.id());
                    }
                }
            }
        }
    }

    /** Alle Texturen freigeben, damit kein VRAM leakt. */
    public static void releaseAll() {
        class_310 mc = class_310.method_1551();
        upload(); // bereits dekodierte Altbestaende nicht als Leak stehen lassen
        for (Tex t : THUMBS.values()) {
            if (t.id() != null) {
                mc.method_1531().method_4615(t.id());
            }
        }
        THUMBS.clear();
        // Clearing PENDING lets thumbnails be requested again. Jobs still running will land in
        // DONE later.
        PENDING.clear();
        if (full != null) {
            mc.method_1531().method_4615(full.id());
        }
        full = null;
        fullPath = null;
    }

    /** Textur einer geloeschten Datei freigeben. */
    public static void forget(Path p) {
        class_310 mc = class_310.method_1551();
        Tex t = THUMBS.remove(p);
        if (t != null && t.id() != null) {
            mc.method_1531().method_4615(t.id());
        }
        if (p.equals(fullPath)) {
            if (full != null) {
                mc.method_1531().method_4615(full.id());
            }
            full = null;
            fullPath = null;
        }
    }

    /** Loescht EINE Datei. true bei Erfolg. */
    public static boolean delete(Path p) {
        try {
            // A file that is already gone counts as success.
            Files.deleteIfExists(p);
            forget(p);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Im Standard-Bildbetrachter des Systems oeffnen. */
    public static void open(Path p) {
        class_156.method_668().method_60932(p);
    }

    public static void openDir() {
        // Ordner bei Bedarf anlegen, damit er geoeffnet werden kann.
        try {
            Files.createDirectories(dir());
        } catch (IOException ignored) {
        }
        class_156.method_668().method_60932(dir());
    }

    /**
     * Kopiert das Bild als echte Bilddaten in die Zwischenablage, nicht den Pfad.
     * Nutzt Plattform-Tools: PowerShell (Windows), osascript (macOS), wl-copy (Wayland),
     * sonst xclip (X11). Ohne passendes Tool → false.
     *
     * @param done wird mit dem Erfolg auf dem Render-Thread aufgerufen
     */
    public static void copy(Path p, java.util.function.Consumer<Boolean> done) {
        IO.execute(() -> {
            boolean ok;
            try {
                String abs = p.toAbsolutePath().toString();
                String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
                ProcessBuilder pb;
                if (os.contains("win")) {
                    // In a PowerShell single-quoted string, a quote is written twice, so the path
                    // cannot end the literal.
                    String q = abs.replace("'", "''"); // PowerShell-Quoting
                    pb = new ProcessBuilder("powershell.exe", "-NoProfile", "-STA",
                            "-NonInteractive", "-Command",
                            "Add-Type -AssemblyName System.Windows.Forms; "
                                    + "Add-Type -AssemblyName System.Drawing; "
                                    + "$i=[System.Drawing.Image]::FromFile('" + q + "'); "
                                    + "[System.Windows.Forms.Clipboard]::SetImage($i); $i.Dispose()");
                } else if (os.contains("mac")) {
                    // Backslashes are escaped before quotes. The reverse order would double the
                    // backslashes added for the quotes.
                    String q = abs.replace("\\", "\\\\").replace("\"", "\\\"");
                    pb = new ProcessBuilder("osascript", "-e",
                            "set the clipboard to (read (POSIX file \"" + q + "\") as «class PNGf»)");
                } else if (System.getenv("WAYLAND_DISPLAY") != null) {
                    pb = new ProcessBuilder("wl-copy", "--type", "image/png");
                    // wl-copy reads the image from stdin, so the file is piped in.
                    pb.redirectInput(p.toFile());
                } else {
                    pb = new ProcessBuilder("xclip", "-selection", "clipboard",
                            "-t", "image/png", "-i", abs);
                }
                pb.redirectErrorStream(true);
                // Output is discarded so the child cannot stall on a full pipe.
                pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
                Process pr = pb.start();
                // exitValue is only reached after waitFor reports an exit. A timeout after 15
                // seconds counts as failure.
                ok = pr.waitFor(15, TimeUnit.SECONDS) && pr.exitValue() == 0;
            } catch (Exception e) {
                ok = false;
            }
            boolean r = ok;
            // r is a final copy of ok for the lambda. done always runs through execute, whether
            // the copy succeeded or failed.
            class_310.method_1551().execute(() -> done.accept(r));
        });
    }
}
