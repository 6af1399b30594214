/*
 * Checks a server for a newer build, announces it in chat and, on request, downloads it and starts
 * a separate helper process that swaps the jar once the game has exited. check fetches latest.json
 * and parses it into latest, and newer decides whether that version beats the installed one.
 * install verifies and writes the download, copies the running jar as the helper's class path,
 * starts the helper and marks the version as staged. reportStatus picks up the helper's status
 * file on a later join. Network work runs on daemon threads and chat output is posted to the
 * client thread, so the shared state lives in volatile fields.
 */
package de.fenrilio.drophider.update;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_5250;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Self-update: looks for a newer version on the update server, downloads it and hands the jar
 * swap to {@link UpdateHelper}, which runs as its own process after the game has exited.
 *
 * Server: base URL from {@code -Dmultimod.update} (default https://updates.example/multimod). It serves
 * {@code <base>/latest.json}:
 * <pre>
 *   {"version": "1.4.0",                       // without "v", compared with the installed version
 *    "url": "multimod-1.4.0.jar",              // absolute, or relative to the base URL
 *    "sha256": "…",                            // optional, hex; checked after the download
 *    "changes": ["…", "…"]}                    // optional, shown in chat
 * </pre>
 * Install: the jar is downloaded to {@code config/multimod/update/}, then
 * {@code java -cp <copy of our jar> de.fenrilio.drophider.update.UpdateHelper <pid> <new> <old>
 * <target> <status> <version>} is started. The helper waits for this process to end, replaces the
 * jar in the mods folder and writes {@code ok <ver>} or {@code fail <ver> <reason>} to the status
 * file, which the next start reports in chat on the first join and then deletes. The helper runs
 * from a copy of our jar, because a running JVM keeps its own class path locked on Windows.
 */
public final class Updater {
    private static final Logger LOG = LoggerFactory.getLogger("multimod/Updater");
    /** Update server; {@code -Dmultimod.update=http://host:port/path} points it elsewhere (read on each use). */
    private static String base() {
        // Read on every call, so a property set after class load still redirects the next check or
        // download.
        return System.getProperty("multimod.update", "https://updates.example/multimod");
    }
    /**
     * One client for checks and downloads: 8 s to connect and redirects followed, so get sees the
     * final status; each request adds its own 60 s limit.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8)).followRedirects(HttpClient.Redirect.NORMAL).build();
    /**
     * Holds the downloaded jar, the helper copy and the status file the helper writes.
     */
    private static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("multimod").resolve("update");
    private static final Path STATUS = DIR.resolve("status.txt");

    /** What latest.json announced. */
    private record Latest(String version, String url, String sha256, List<String> changes) {}

    /**
     * Result of the last successful check; a failed check leaves the previous value in place.
     */
    private static volatile Latest latest;
    /** Version whose helper is already waiting for the game to end, or null. */
    private static volatile String staged;
    /**
     * busy is true while a command thread runs: it rejects a second command and lets check report
     * failures in chat. joinedOnce limits the background check to the first join.
     */
    private static volatile boolean busy, joinedOnce;
    /** Version the chat notice was last shown for, so each version is announced once per session. */
    private static volatile String noticed;
    /**
     * Cache for installed(); it also caches "", so an absent mod container is looked up only once.
     */
    private static volatile String installedVer;

    private Updater() {}

    /** Short notice for the settings header, or null when there is nothing to say. */
    public static String pendingText() {
        // A staged install takes precedence over an available update, since the newer jar is
        // already waiting.
        if (staged != null) return I18n.t("Neustart installiert v") + staged;
        Latest l = latest;
        // Uses the cached check result only and never starts a network call.
        return l != null && newer(l.version(), installed()) ? I18n.t("Update verfügbar: v") + l.version() : null;
    }

    /** The chat-notice switch was turned on: check now and announce a newer version. Runs on its own thread. */
    public static void noticeEnabled() {
        // Unlike the join check, this ignores noticed, so turning the switch on again announces
        // the same version again.
        Latest l = check();
        if (l != null && newer(l.version(), installed())) announce(l);
    }

    /** On every join: report the result of the last jar swap once, then check once per session. */
    public static void onJoin() {
        // Runs on every join, but the status file is deleted once it is read, so each result
        // appears once.
        reportStatus();
        if (joinedOnce) return;
        joinedOnce = true;
        Thread t = new Thread(() -> {
            Latest l = check();
            // The check runs once every session, but the chat notice also needs the switch on and
            // a version not yet announced.
            if (l != null && DropHiderConfig.updateChatNotice && newer(l.version(), installed())
                    && !l.version().equals(noticed)) announce(l);
        }, "multimod-update");
        t.setDaemon(true);
        t.start();
    }

    /** {@code /multimod update [aktion]}: "" checks, "installieren" downloads and stages the new jar. */
    public static void command(String aktion) {
        // Case and surrounding blanks are ignored, null counts as the plain check, and "install"
        // is accepted next to "installieren".
        String a = aktion == null ? "" : aktion.trim().toLowerCase(Locale.ROOT);
        if (!a.isEmpty() && !a.equals("installieren") && !a.equals("install")) {
            say(I18n.t("Unbekannte Aktion. Möglich: /multimod update [installieren]"), class_124.field_1061);
            return;
        }
        // busy is set before the thread starts and cleared in its finally, so an early return or
        // an exception still frees the command.
        if (busy) { say(I18n.t("Update läuft schon …"), class_124.field_1080); return; }
        busy = true;
        Thread t = new Thread(() -> {
            try {
                if (a.isEmpty()) {
                    say(I18n.t("Suche nach Updates …"), class_124.field_1080);
                    Latest l = check();
                    // check has already put the failure in chat, because busy is set.
                    if (l == null) return;
                    // newer returns false for a blank installed version, so this case gets its own
                    // message instead of the up-to-date line.
                    if (installed().isEmpty())
                        say(I18n.t("Installierte Version unbekannt – neueste: v") + l.version(), class_124.field_1080);
                    else if (newer(l.version(), installed())) announce(l);
                    else say(I18n.t("Du hast die neueste Version (v") + installed() + ").", class_124.field_1060);
                } else install();
            } finally {
                busy = false;
            }
        }, "multimod-update");
        t.setDaemon(true);
        t.start();
    }

    // ---- check ----------------------------------------------------------------

    /** Installed version from the mod metadata; "" when there is no "multimod" container. */
    private static String installed() {
        String v = installedVer;
        if (v == null) installedVer = v = FabricLoader.getInstance().getModContainer("multimod")
                .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("");
        return v;
    }

    /** Fetches latest.json; null (with a chat line when called from a command) on failure. */
    private static Latest check() {
        try {
            String body = new String(get(base() + "/latest.json"), StandardCharsets.UTF_8);
            // A missing version or url makes get return null and the call on it throw; the catch
            // turns that into a failed check.
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            List<String> ch = new ArrayList<>();
            // A changes value that is not an array is ignored rather than failing the check.
            if (o.has("changes") && o.get("changes").isJsonArray())
                for (JsonElement e : o.getAsJsonArray("changes")) ch.add(e.getAsString());
            String v = o.get("version").getAsString().trim();
            // A leading v is stripped, so chat prints v1.4.0 and not vv1.4.0.
            if (v.startsWith("v")) v = v.substring(1);
            Latest l = new Latest(v, o.get("url").getAsString(),
                    o.has("sha256") ? o.get("sha256").getAsString().trim() : null, ch);
            // Stored only on success, so pendingText and install keep the last good result after a
            // failure.
            latest = l;
            return l;
        } catch (Exception e) {
            LOG.info("Update-Suche fehlgeschlagen: {}", e.toString());
            // Only command runs report the failure in chat; the other checks just log it.
            if (busy) say(I18n.t("Update-Suche fehlgeschlagen: ") + e.getMessage(), class_124.field_1061);
            return null;
        }
    }

    private static byte[] get(String url) throws Exception {
        HttpResponse<byte[]> r = HTTP.send(HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(60)).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
        // Any status other than 200 becomes an exception carrying the code, which callers turn
        // into their failure message.
        if (r.statusCode() != 200) throw new IllegalStateException("HTTP " + r.statusCode());
        return r.body();
    }

    /**
     * True when {@code a} is a higher version than {@code b}. Numbers are compared part by part
     * ("1.10.0" > "1.9.2"); a build suffix after '+' is ignored, and a pre-release ("1.4.0-beta")
     * is lower than the same release. An unknown installed version never counts as older.
     */
    static boolean newer(String a, String b) {
        // Null or blank on either side returns false, which is how an unknown installed version
        // never triggers an update.
        if (a == null || a.isBlank() || b == null || b.isBlank()) return false;
        String ca = core(a), cb = core(b);
        String[] pa = ca.split("\\."), pb = cb.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Missing parts count as 0, so 1.4 and 1.4.0 are equal. The first differing part
            // decides, as in 1.10.0 against 1.9.2, where 10 beats 9.
            long x = i < pa.length ? num(pa[i]) : 0, y = i < pb.length ? num(pb[i]) : 0;
            if (x != y) return x > y;
        }
        // Reached only when the numbers are equal: 1.4.0 beats 1.4.0-beta, but of two pre-releases
        // or two releases with the same numbers neither is newer, whatever their suffixes.
        boolean preA = pre(a), preB = pre(b);
        return !preA && preB;
    }

    /**
     * Strips a leading v and cuts at the first '+', '-' or blank, so 1.4.0-beta+7 becomes 1.4.0.
     */
    private static String core(String v) {
        v = v.trim();
        if (v.startsWith("v")) v = v.substring(1);
        int cut = v.length();
        for (char c : new char[]{'+', '-', ' '}) { int i = v.indexOf(c); if (i >= 0) cut = Math.min(cut, i); }
        return v.substring(0, cut);
    }

    private static boolean pre(String v) {
        int plus = v.indexOf('+');
        // Only a '-' before any '+' marks a pre-release, so 1.4.0+git-abc still counts as a
        // release.
        return (plus < 0 ? v : v.substring(0, plus)).contains("-");
    }

    private static long num(String s) {
        // Drops everything from the first non-digit on, so 3rc1 reads as 3 and rc as 0; digits too
        // long for a long also give 0.
        String d = s.replaceAll("\\D.*", "");
        try { return d.isEmpty() ? 0 : Long.parseLong(d); } catch (NumberFormatException e) { return 0; }
    }

    // ---- install --------------------------------------------------------------

    private static void install() {
        // At most one helper per session: once a version is staged, a repeated request only
        // repeats the notice.
        if (staged != null) {
            say("v" + staged + I18n.t(" wird beim Beenden des Spiels installiert."), class_124.field_1060);
            return;
        }
        // Reuses the last check result when there is one and fetches only otherwise.
        Latest l = latest != null ? latest : check();
        if (l == null) return;
        String cur = installed();
        if (!newer(l.version(), cur)) {
            say(I18n.t("Du hast die neueste Version (v") + cur + ").", class_124.field_1060);
            return;
        }
        // Without a jar there is nothing to give the helper as class path or as the file to
        // replace, so the install stops before downloading.
        Path ours = ownJar();
        if (ours == null) {
            say(I18n.t("Update nur aus der installierten Mod-Datei möglich."), class_124.field_1061);
            return;
        }
        try {
            say(I18n.t("Lade v") + l.version() + " …", class_124.field_1080);
            // The trailing slash makes a relative url resolve inside the base path: /multimod plus
            // multimod-1.4.0.jar gives /multimod/multimod-1.4.0.jar, whereas without it the last
            // segment would be replaced. An absolute url is used as is.
            URI src = URI.create(base() + "/").resolve(l.url());
            byte[] jar = get(src.toString());
            if (l.sha256() != null && !l.sha256().isEmpty()) {
                String got = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(jar));
                // The hash is compared case-insensitively, and a mismatch throws before anything
                // is written to disk.
                if (!got.equalsIgnoreCase(l.sha256())) throw new IllegalStateException("SHA-256");
            }
            Files.createDirectories(DIR);
            Path newJar = DIR.resolve("multimod-" + l.version() + ".jar.new");
            Files.write(newJar, jar);
            Path helperJar = DIR.resolve("helper.jar");
            Files.copy(ours, helperJar, StandardCopyOption.REPLACE_EXISTING);
            // The new file keeps the download's name, so the mods folder shows the new version.
            String name = Path.of(src.getPath()).getFileName().toString();
            // A url path that does not end in .jar falls back to a versioned name, so the target
            // is always a .jar beside the running one.
            if (!name.endsWith(".jar")) name = "multimod-" + l.version() + ".jar";
            Path target = ours.resolveSibling(name);
            // The old status is removed before the helper starts, so the next report comes from
            // this helper run.
            Files.deleteIfExists(STATUS);
            boolean win = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
            Path bin = Path.of(System.getProperty("java.home"), "bin");
            // On Windows javaw.exe is preferred because it opens no console window, with java.exe
            // as the fallback there and plain java elsewhere, always from the running JVM's
            // java.home.
            Path java = win && Files.exists(bin.resolve("javaw.exe")) ? bin.resolve("javaw.exe")
                    : bin.resolve(win ? "java.exe" : "java");
            // UpdateHelper receives pid, new jar, old jar, target, status file and version in this
            // order; its output is discarded, so results come back only through the status file.
            new ProcessBuilder(java.toString(), "-cp", helperJar.toString(), UpdateHelper.class.getName(),
                    Long.toString(ProcessHandle.current().pid()), newJar.toString(), ours.toString(),
                    target.toString(), STATUS.toString(), l.version())
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // Set only after the process has started, so a failed launch leaves the install
            // repeatable.
            staged = l.version();
            say("v" + l.version() + I18n.t(" wird beim Beenden des Spiels installiert."), class_124.field_1060);
        } catch (Exception e) {
            LOG.warn("Update fehlgeschlagen", e);
            say(I18n.t("Update fehlgeschlagen: ") + e.getMessage(), class_124.field_1061);
        }
    }

    /** The jar this mod was loaded from, or null when it runs from a folder (development). */
    private static Path ownJar() {
        try {
            // The code source is the file or folder the class was loaded from; a folder is not a
            // regular file and gives null.
            Path p = Path.of(Updater.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return Files.isRegularFile(p) && p.toString().endsWith(".jar") ? p : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Reports "ok <ver>" / "fail <ver> <reason>" from the helper once, then deletes the file. */
    private static void reportStatus() {
        try {
            if (!Files.exists(STATUS)) return;
            String s = Files.readString(STATUS, StandardCharsets.UTF_8).trim();
            // The file is removed before parsing, so an unreadable or unknown line is not reported
            // again on the next join.
            Files.deleteIfExists(STATUS);
            // The helper has finished, so its copy of the jar can go too.
            Files.deleteIfExists(DIR.resolve("helper.jar"));
            // At most three parts, so a failure reason with blanks stays whole: "fail 1.4.0 file
            // locked" gives the reason "file locked".
            String[] p = s.split(" ", 3);
            if (p.length >= 2 && p[0].equals("ok"))
                say(I18n.t("Update auf v") + p[1] + I18n.t(" installiert."), class_124.field_1060);
            else if (p.length >= 2 && p[0].equals("fail"))
                say(I18n.t("Update auf v") + p[1] + I18n.t(" fehlgeschlagen: ") + (p.length > 2 ? p[2] : "?"),
                        class_124.field_1061);
        } catch (Exception e) {
            LOG.info("Update-Status nicht lesbar: {}", e.toString());
        }
    }

    // ---- chat -----------------------------------------------------------------

    private static void announce(Latest l) {
        // Marked as noticed before posting, so even a notice dropped for lack of a player is not
        // retried this session.
        noticed = l.version();
        class_310 mc = class_310.method_1551();
        // Built and sent on the client thread; the update threads only queue it.
        mc.execute(() -> {
            if (mc.field_1724 == null) return;
            // The bracketed part is clickable and runs the same install command that command()
            // accepts.
            class_5250 msg = class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                    .method_10852(class_2561.method_43470(I18n.t("Neue Version v") + l.version()
                            + I18n.t(" (installiert: v") + installed() + ") ").method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470("[" + I18n.t("Jetzt aktualisieren") + "]")
                            .method_27694(s -> s.method_36139(0x5AD07A).method_30938(true)
                                    .method_10958(new class_2558.class_10609("/multimod update installieren"))
                                    .method_10949(new class_2568.class_10613(
                                            class_2561.method_43470("/multimod update installieren")))));
            mc.field_1724.method_7353(msg, false);
            // At most five change lines, so a long changelog does not flood the chat.
            for (int i = 0; i < Math.min(5, l.changes().size()); i++)
                mc.field_1724.method_7353(class_2561.method_43470("  • " + l.changes().get(i))
                        .method_27692(class_124.field_1080), false);
        });
    }

    /** Chat line with the mod's prefix, posted to the client thread; dropped without a player. */
    private static void say(String text, class_124 color) {
        // Callable from the update threads because the message is built and sent inside execute;
        // without a player the line is dropped.
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("MULTIMOD » ")
                    .method_54663(0xFFB547).method_10852(class_2561.method_43470(text).method_27692(color)), false);
        });
    }
}
