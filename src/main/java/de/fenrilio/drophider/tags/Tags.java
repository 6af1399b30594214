package de.fenrilio.drophider.tags;

import de.fenrilio.drophider.DropHiderConfig;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_5250;

import org.slf4j.LoggerFactory;

public final class Tags {

    public static final List<String> ROLES = List.of(
            "twitch", "discord", "youtube", "tiktok", "web", "instagram", "x",
            "team", "vip", "dev", "owner", "heart");
    private static final net.minecraft.class_11719 ROLE_FONT =
            new net.minecraft.class_11719.class_11721(
                    net.minecraft.class_2960.method_60655("drophider", "roles"));

    // uuid -> aktuell gezeigter Tag von anderen Modnutzern
    private record Remote(TagAnim.Shown shown) {
    }

    private static final Map<UUID, Remote> REMOTE = new ConcurrentHashMap<>();
    private static final Map<String, class_2561> PARSED = new ConcurrentHashMap<>();
    private static volatile String ownRole = "";
    // Team-Icons (team/vip/dev/owner) nur zeigen, wenn der Server sie freigegeben hat.
    public static final java.util.Set<String> TEAM_ICONS = java.util.Set.of("team", "vip", "dev", "owner");
    private static volatile java.util.Set<String> teamAllowed = java.util.Set.of();
    private static volatile String ownStatus = ""; // Ergebnis der letzten Verifikation
    /**
     * Checked once at class load, without initializing the probed class. Any Throwable counts as
     * absent.
     */
    public static final boolean LABYMOD = classExists("net.labymod.api.Laby");

    private static boolean classExists(String n) {
        try {
            Class.forName(n, false, Tags.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Ergebnis der Mojang-Prüfung + welche Team-Icons der Server freigibt. */
    public static void ack(String role, java.util.Set<String> allowed) {
        ownRole = role == null ? "" : role;
        // A null set keeps the previous team permissions instead of clearing them.
        if (allowed != null) teamAllowed = allowed;
        ownStatus = de.fenrilio.drophider.I18n.t("✔ Tag aktiv – geprüft und verteilt");
    }

    /** Fehlercode des Servers nach einem Veröffentlich-Versuch. */
    public static void error(String m) {
        ownStatus = "blocked".equals(m)
                ? de.fenrilio.drophider.I18n.t("✘ Tag gesperrt") : de.fenrilio.drophider.I18n.t("✘ Mojang-Prüfung fehlgeschlagen – Minecraft neu starten und erneut veröffentlichen");
    }

    public static void pending() {
        ownStatus = de.fenrilio.drophider.I18n.t("… wird geprüft");
    }

    /** Vom Server bestätigtes eigenes Rollen-Icon (oder ""). */
    public static String ownRole() {
        return ownRole == null ? "" : ownRole;
    }

    /** Darf dieses Rollen-Icon angezeigt werden (Team-Icons nur bei bestätigter Berechtigung)? */
    public static boolean iconAllowed(String r) {
        // Null or empty means no icon and is always allowed. Names not in ROLES are never allowed.
        // Team icons are allowed only after ack has put them into teamAllowed.
        return r == null || r.isEmpty() || (ROLES.contains(r)
                && (!TEAM_ICONS.contains(r) || teamAllowed.contains(r)));
    }

    /** Das eigene, gewählte Rollen-Icon – nur falls berechtigt. */
    public static String chosenIcon() {
        String r = DropHiderConfig.tagIcon;
        return iconAllowed(r) ? r : "";
    }

    public static String ownStatus() {
        return ownStatus;
    }

    /** Eigener Anzeigetext (inkl. Animation, farbig) – null wenn aus oder ungültig. */
    public static class_2561 own() {
        TagAnim.Shown s = ownShown();
        return s == null ? null : TagAnim.frame(s, System.currentTimeMillis());
    }

    /** Eigener Tag als (animierbare) Anzeige – null wenn aus/ungültig. */
    public static TagAnim.Shown ownShown() {
        String raw = DropHiderConfig.tagText;
        if (!DropHiderConfig.modEnabled || raw.isBlank() || !TagFormat.valid(raw)) return null;
        return shown(raw, chosenIcon(), DropHiderConfig.tagAnim, DropHiderConfig.tagAnimSpeed);
    }

    private static final java.util.Map<String, List<TagAnim.Glyph>> GLYPHS = new ConcurrentHashMap<>();

    /** Baut einen animierbaren Tag (gecacht) aus Rohtext + Rolle + Effekt + Tempo. */
    public static TagAnim.Shown shown(String raw, String role, String anim, int speed) {
        // Raw text can come from any remote player, so the cache is bounded by dropping all of it
        // past 512 entries. Later lookups simply parse again.
        if (GLYPHS.size() > 512) GLYPHS.clear();
        // Keyed by raw text only, so role, effect and speed are applied fresh on every call while
        // the glyph list is shared.
        List<TagAnim.Glyph> g = GLYPHS.computeIfAbsent(raw,
                r -> TagAnim.flatten(TagFormat.parse(r)));
        return new TagAnim.Shown(roleIcon(role), g,
                TagAnim.valid(anim) ? anim : "", Math.max(0, Math.min(2, speed)));
    }

    private Tags() {
    }

    /** Rollen-Icon als weiße Glyphe (oder leer, wenn keine Rolle). */
    public static class_2561 roleIcon(String role) {
        int i = role == null ? -1 : ROLES.indexOf(role);
        if (i < 0) return class_2561.method_43473();
        // Role glyphs are private-use code points starting at 0xE000, in ROLES order. For example,
        // "discord" at index 1 becomes U+E001. Reordering or inserting into ROLES changes which
        // glyph every later role shows.
        return class_2561.method_43470(String.valueOf((char) (0xE000 + i)))
                .method_27696(class_2583.field_24360.method_27704(ROLE_FONT)
                        .method_36139(0xFFFFFF));
    }

    /** Vollständiger Anzeigetext: Rollen-Icon + formatierter Tag. Nutzt einen Cache der
     *  geparsten Komponenten, damit pro Frame nicht neu geparst wird. */
    public static class_2561 build(String raw, String role) {
        class_5250 c = class_2561.method_43473();
        class_2561 icon = roleIcon(role);
        if (!icon.getString().isEmpty()) c.method_10852(icon).method_10852(class_2561.method_43470(" "));
        // Cache der geparsten Komponenten begrenzen.
        if (PARSED.size() > 512) PARSED.clear();
        c.method_10852(PARSED.computeIfAbsent(raw, TagFormat::parse));
        return c;
    }

    /** Empfangenes Remote-Tag setzen/entfernen (leerer/ungültiger Tag = entfernen). */
    public static void remote(java.util.UUID u, String raw, String role, String anim, int speed) {
        // A blank or invalid update removes the player's entry, so an older tag stops showing.
        if (raw == null || raw.isBlank() || !TagFormat.valid(raw)) REMOTE.remove(u);
        else REMOTE.put(u, new Remote(shown(raw, role, anim, speed)));
    }

    public static void remove(UUID u) {
        REMOTE.remove(u);
    }

    public static void clear() {
        REMOTE.clear();
    }

    /** Aktueller (animierter) Tag eines Spielers oder null (kein Tag / keiner aktiv). */
    public static class_2561 of(java.util.UUID u) {
        if (u == null || !DropHiderConfig.modEnabled) return null;
        class_310 mc = class_310.method_1551();
        // The local player is answered from the local config rather than REMOTE, so the own tag
        // shows without a server round trip. tagSelf decides this, not tagsShow.
        if (mc.field_1724 != null && u.equals(mc.field_1724.method_5667())) {
            return DropHiderConfig.tagSelf ? own() : null;
        }
        if (!DropHiderConfig.tagsShow) return null;
        Remote r = REMOTE.get(u);
        return r == null ? null : TagAnim.frame(r.shown(), System.currentTimeMillis());
    }

    /** Anzeige-Variante (animierbar) für Namensschild/Tab – {@code null} wenn keiner da. */
    public static TagAnim.Shown shownOf(java.util.UUID u) {
        if (u == null || !DropHiderConfig.modEnabled) return null;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && u.equals(mc.field_1724.method_5667())) {
            return DropHiderConfig.tagSelf ? ownShown() : null;
        }
        if (!DropHiderConfig.tagsShow) return null;
        Remote r = REMOTE.get(u);
        if (r == null) return null;
        // Namensschild: animiert oder statisch – je nach Anzeige-Option
        TagAnim.Shown s = r.shown();
        // The static variant is a new Shown with an empty effect, so the stored Remote keeps its
        // animation.
        return DropHiderConfig.tagsAnimShow ? s
                : new TagAnim.Shown(s.icon(), s.glyphs(), "", s.speed());
    }

    /** Eigenen Tag speichern + an alle publizieren. */
    public static void publish(String raw) {
        // Stored trimmed, with null as "". The config is saved before the tag is sent.
        DropHiderConfig.tagText = raw == null ? "" : raw.trim();
        DropHiderConfig.save();
        de.fenrilio.drophider.emote.EmoteLink.sendTag();
    }

    /** Werden Tags gebraucht (Anzeige an oder eigener Tag gesetzt)? */
    public static boolean wanted() {
        // True even with display off whenever the own tag text is non-blank.
        return DropHiderConfig.tagsShow || !DropHiderConfig.tagText.isBlank();
    }

    /* ---------------- Mojang-Verifikation ---------------- */

    /** Meldet das Spiel bei Mojangs Session-Server an. -> {@code true} bei Erfolg. */
    public static boolean authenticate(String nonce) {
        try {
            class_310 mc = class_310.method_1551();
            class_320 user = mc.method_1548();
            // Without a profile id there is nothing to join with, so this reports failure instead
            // of calling out.
            if (user == null || user.method_44717() == null) return false;
            mc.method_73361().comp_837().joinServer(
                    user.method_44717(), user.method_1674(), nonce);
            return true;
        } catch (Exception e) {
            LoggerFactory.getLogger("multimod").info("Tags: Anmeldung fehlgeschlagen: {}", e.toString());
            return false;
        }
    }
}
