package de.fenrilio.drophider.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_8646;
import net.minecraft.class_9011;

/**
 * Identifies the current world/server.
 * Multiplayer is keyed by server address (plus sub-server, if any); singleplayer shares one key.
 */
public record WorldKey(String key, String label) {

    /**
     * Multiplayer keys are cached for one server. Without a server entry or address, a new
     * "singleplayer" key is returned on every call and the cache is left as it is.
     */
    public static WorldKey current(class_310 client) {
        class_642 server = client.method_1558();
        if (server != null && server.field_3761 != null) {
            String main = server.field_3761.toLowerCase(Locale.ROOT);
            String sub = stableSubServer(client);
            WorldKey hit = lastKey;
            // A cache hit needs the same server object (identity, not equals), an equal sub-server
            // and an address that matches exactly, case included. Changing any of these rebuilds
            // the key.
            if (hit != null && server == lastServer && sub.equals(lastSub)
                    && server.field_3761.equals(lastIp)) return hit;
            // The address is lowercased but the sub-server is not. For example, sub "CB12" gives
            // "srv:<address>/CB12".
            String key = sub.isEmpty() ? "srv:" + main : "srv:" + main + "/" + sub;
            // A null or blank name falls back to the raw address, with its original case.
            String label = (server.field_3752 != null && !server.field_3752.isBlank()) ? server.field_3752 : server.field_3761;
            if (!sub.isEmpty()) label += " [" + sub.toUpperCase(Locale.ROOT) + "]";
            WorldKey made = new WorldKey(key, label);
            // All four cache fields are written only after the key is built, so the next call with
            // the same inputs returns this object.
            lastServer = server; lastSub = sub; lastIp = server.field_3761; lastKey = made;
            return made;
        }
        return new WorldKey("singleplayer", "Singleplayer");
    }

    /** CB / citybuild number on a line, e.g. "CB12" or "citybuild 3". */
    private static final Pattern CB = Pattern.compile(
            "(?i)(?<![a-z0-9_])(?:cb|citybuild)\\s?(\\d{1,2})(?![a-z0-9_])");
    /** A short server name, optionally followed by a number. */
    private static final Pattern SERVER_VALUE = Pattern.compile(
            "[A-Za-zÄÖÜäöü][A-Za-zÄÖÜäöü-]{1,13}\\s?\\d{0,2}");

    /** Last single-entry cache for current(). */
    private static volatile WorldKey lastKey;
    private static class_642 lastServer;
    private static String lastSub = "", lastIp = "";

    /** The city-build / sub-server identifier on the current server (e.g. "CB12"), or "". */
    public static String subServer(class_310 client) {
        // Without a server entry the detection state is not touched, so no throttle or
        // confirmation count advances.
        if (client.method_1558() == null) return "";
        return stableSubServer(client);
    }

    /**
     * To keep the per-sub-server key stable, a NEW sub-server is only accepted
     * once it has been detected three times in a row; until then the last
     * accepted value is reused.
     */
    private static Object cachedLevel; // reset when the level object changes (world join/leave)
    private static String cachedSub = "", pendingSub = "";
    private static int pendingCount = 0;
    private static long lastDetect = 0;

    private static synchronized String stableSubServer(class_310 client) {
        // The level is compared by identity. Joining or leaving clears the accepted value and the
        // confirmation state. Setting lastDetect and lastTabScan to 0 lets the next call detect
        // and scan the tab list at once.
        if (client.field_1687 != cachedLevel) { // world changed -> start fresh
            cachedLevel = client.field_1687;
            cachedSub = ""; pendingSub = ""; pendingCount = 0; lastTabScan = 0; lastDetect = 0;
        }
        long now = System.currentTimeMillis();
        // Calls within 1000 ms of the last detection return the accepted value without reading
        // anything.
        if (now - lastDetect < 1000) return cachedSub; // re-detect at most once per second
        lastDetect = now;
        String now1 = detectSubServer(client);
        // An empty reading never clears an accepted sub-server. Only a level change does that.
        if (now1.isEmpty()) return cachedSub;
        // The first non-empty reading after a reset is accepted without confirmation.
        if (cachedSub.isEmpty()) { cachedSub = now1; return cachedSub; } // first reading -> accept
        // Seeing the accepted value again zeroes the count but keeps pendingSub. The next matching
        // reading then counts 1 again.
        if (now1.equals(cachedSub)) { pendingCount = 0; return cachedSub; }
        if (now1.equals(pendingSub)) {
            // Readings are at least one second apart, and the candidate is accepted on its third
            // one (count 1, 2, 3). A different candidate restarts the count at 1.
            if (++pendingCount >= 3) { cachedSub = now1; pendingCount = 0; }
        } else { pendingSub = now1; pendingCount = 1; }
        return cachedSub;
    }

    /** Parses the sub-server (e.g. "CB12") from the sidebar or the tab list. */
    private static String detectSubServer(class_310 client) {
        if (client.field_1687 == null) return "";
        try {
            class_269 sb = client.field_1687.method_8428();
            class_266 obj = sb.method_1189(class_8646.field_45157);
            if (obj != null) {
                List<class_9011> entries = new ArrayList<>();
                for (class_9011 e : sb.method_1184(obj)) if (!e.method_55385()) entries.add(e);
                // Entries are ordered by comp_2128 descending, then comp_2127 ignoring case, so
                // lines keep a fixed order for the "line after" check.
                entries.sort((a, b) -> a.comp_2128() != b.comp_2128()
                        ? Integer.compare(b.comp_2128(), a.comp_2128())
                        : a.comp_2127().compareToIgnoreCase(b.comp_2127()));
                List<String> lines = new ArrayList<>();
                for (class_9011 e : entries) {
                    class_268 team = sb.method_1164(e.comp_2127());
                    class_2561 disp = e.comp_2129() != null ? e.comp_2129()
                            : class_268.method_1142(team, e.method_55387());
                    // Formatting codes are stripped before matching. Blank results are dropped and
                    // the rest are trimmed.
                    String clean = class_124.method_539(disp.getString());
                    if (clean != null && !clean.isBlank()) lines.add(clean.trim());
                }
                // Accept CB/citybuild names anywhere on a line ("CB18 | 17:00"), or
                // the value on the line right after a "server" label.
                Matcher m;
                for (int i = 0; i < lines.size(); i++) {
                    m = CB.matcher(lines.get(i));
                    // parseInt drops leading zeros, so "cb 07" gives "CB7". With at most two
                    // digits the value is 0–99. The lookarounds reject "xcb12" and "cb123".
                    if (m.find()) return "CB" + Integer.parseInt(m.group(1));
                    // "server" matches anywhere in the line. A label on the last line has no value
                    // line and is skipped.
                    if (lines.get(i).toLowerCase(Locale.ROOT).contains("server") && i + 1 < lines.size()) {
                        // Non-alphanumeric characters (umlauts count as letters) are trimmed from
                        // both ends. For example "» Farmwelt 2 «" becomes "Farmwelt 2".
                        String v = lines.get(i + 1).replaceAll("^[^A-Za-zÄÖÜäöü0-9]+|[^A-Za-zÄÖÜäöü0-9]+$", "").trim();
                        m = CB.matcher(v);
                        if (m.find()) return "CB" + Integer.parseInt(m.group(1));
                        // This is a full match: one letter, 1–13 letters or hyphens, an optional
                        // space and up to two digits. Values containing "spieler" are refused.
                        if (SERVER_VALUE.matcher(v).matches()
                                && !v.toLowerCase(Locale.ROOT).contains("spieler")) {
                            // "Farmwelt 2" becomes "FARMWELT2".
                            return v.replace(" ", "").toUpperCase(Locale.ROOT);
                        }
                    }
                }
            }
            // not in the sidebar -> scan the tab-list display names every five seconds
            long t = System.currentTimeMillis();
            // The scan runs at most every 5000 ms. The timestamp is set even when nothing matches.
            if (client.method_1562() != null && t - lastTabScan >= 5000) {
                lastTabScan = t;
                Matcher m;
                for (class_640 pi : client.method_1562().method_2880()) {
                    if (pi.method_2971() == null) continue;
                    String r = class_124.method_539(pi.method_2971().getString());
                    if (r == null) continue;
                    // Each match of method_2966().name() is replaced by a space. Text from it then
                    // cannot match, and the text around it cannot join into one token.
                    r = r.replace(pi.method_2966().name(), " ");
                    m = CB.matcher(r);
                    if (m.find()) return "CB" + Integer.parseInt(m.group(1));
                }
            }
        } catch (Exception ignored) {}
        return "";
    }

    private static long lastTabScan = 0;

    /** Display name of the main server (without the sub-server part). */
    public String getServerName() {
        // Keys without "srv:" (singleplayer) return the label.
        if (!key.startsWith("srv:")) return label;
        String s = key.substring(4);
        int i = s.indexOf('/');
        // This comes from the key, so it is the lowercased address rather than the display name.
        // "srv:host/CB12" gives "host".
        return i != -1 ? s.substring(0, i) : s;
    }

    /** The sub-server / city-build name, or "" if there is none (singleplayer or no CB). */
    public String getSubServerName() {
        if (!key.startsWith("srv:")) return "";
        String s = key.substring(4);
        int i = s.indexOf('/');
        // "srv:host/CB12" gives "CB12". A key without "/" gives "".
        return i != -1 ? s.substring(i + 1).toUpperCase(Locale.ROOT) : "";
    }
}
