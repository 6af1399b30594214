/*
 * Holds the partner list parsed from JSON, classifies each link by its host, and tracks which
 * Twitch partners are live. load replaces the volatile list as a whole, resets the live-check
 * throttle and calls refreshLive. refreshLive polls an uptime endpoint for each Twitch partner on
 * a daemon thread and stores the results in LIVE, keyed by lowercase channel name. The screen
 * reads all, live and Partner.avatarSource while rendering. register adds the /partner client
 * command that opens that screen.
 */
package de.fenrilio.drophider.partner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Kuratierte Partnerliste mit Plattform-Erkennung und Twitch-Live-Status;
 * /partner oeffnet die Partner-Maske.
 */
public final class Partners {

    /** Plattform-Erkennung ueber den Link-Host. */
    public enum Kind {
        TWITCH("twitch", "Klicke zum Twitchprofil"),
        YOUTUBE("youtube", "Klicke zum YouTube-Kanal"),
        TIKTOK("tiktok", "Klicke zum TikTok-Profil"),
        DISCORD("discord", "Klicke zum Discord"),
        WEB("globe", "Klicke zur Website");

        /** Icon-Dateiname (assets/drophider/textures/gui/partner/<icon>.png). */
        public final String icon;
        /**
         * Key passed to I18n.t for the card's hint text.
         */
        public final String hint;

        Kind(String icon, String hint) {
            this.icon = icon;
            this.hint = hint;
        }
    }

    /** Optionales Avatarbild (URL) ersetzt im Menue das Plattform-Icon;
     *  die Karte oeffnet den Link. */
    public record Partner(String name, String link, String notes, String image, Kind kind) {
        /** Bildquelle fuer Avatars.get(...): explizites Bild, sonst aus dem Link
         *  abgeleitet (Twitch ueber decapi, Discord ueber den Invite, YouTube/TikTok
         *  ueber unavatar.io); null fuer andere Links. */
        public String avatarSource() {
            // An explicit image wins; otherwise the handle from the link picks a source per kind.
            // For example, a YouTube link to /@chan yields the YouTube base plus chan, with the
            // leading @ removed.
            if (image != null && !image.isBlank()) return image;
            String handle = handle();
            if (handle == null) return null;
            return switch (kind) {
                // The decapi: and discord: prefixes are resolved into image URLs by Avatars.load,
                // not here.
                case TWITCH -> "decapi:" + handle;
                case YOUTUBE -> System.getProperty("multimod.youtubeavatar", "https://unavatar.io/youtube/") + handle.replaceFirst("^@", "");
                case TIKTOK -> System.getProperty("multimod.tiktokavatar", "https://unavatar.io/tiktok/") + handle.replaceFirst("^@", "");
                case DISCORD -> "discord:" + handle;
                // WEB links get no derived avatar.
                default -> null;
            };
        }

        /** Twitch-Kanalname (lowercase) fuersn Live-Check, sonst null. */
        public String twitchName() {
            String h = handle();
            // Lowercased with Locale.ROOT, so LIVE keys match whatever capitalization the link
            // uses; live and refreshLive use it only for TWITCH partners.
            return h == null ? null : h.toLowerCase(java.util.Locale.ROOT);
        }

        /** Profil-Kennung aus dem Link: erster Pfadteil, mit kindspezifischen
         *  Ausnahmen (Discord-Invite, YouTube-Unterpfade). */
        private String handle() {
            try {
                String[] p = java.net.URI.create(link).getPath().replaceAll("^/+", "").split("/");
                if (p.length == 0 || p[0].isEmpty()) return null;
                if (kind == Kind.DISCORD && (p[0].equals("invite") || p[0].equals("invites"))
                        && p.length > 1) return p[1];
                if (kind == Kind.YOUTUBE && (p[0].equals("c") || p[0].equals("user")
                        || p[0].equals("channel")) && p.length > 1) return p[1];
                return p[0];
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Replaced as a whole by load and never mutated, so the render and live threads always see a
     * complete list.
     */
    private static volatile List<Partner> partners = List.of();

    public static boolean live(Partner p) {
        String h = p.kind() == Kind.TWITCH ? p.twitchName() : null;
        // Only a stored TRUE counts; names never checked and checks that failed read as not live.
        return h != null && Boolean.TRUE.equals(LIVE.get(h));
    }

    // ---- LIVE-Status (decapi.me/twitch/uptime, kein Auth noetig) ----
    private static final java.util.Map<String, Boolean> LIVE = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Start time of the last check in epoch milliseconds; 0 lets the next call through.
     */
    private static volatile long liveCheckedAt;

    /** Erneut pruefen, max. alle 2 min (eine neu geladene Liste setzt die Sperre zurueck). */
    public static void refreshLive() {
        if (!de.fenrilio.drophider.DropHiderConfig.partnerLive) return;
        // Throttle: a call within 120000 ms of the last start does nothing, even when that earlier
        // check is still running.
        if (System.currentTimeMillis() - liveCheckedAt < 120_000) return;
        liveCheckedAt = System.currentTimeMillis();
        Thread t = new Thread(() -> {
            java.net.http.HttpClient http = java.net.http.HttpClient.newBuilder()
                    .connectTimeout(java.time.Duration.ofSeconds(8)).build();
            // Iterates the list read when the loop starts; a concurrent load does not change this
            // pass.
            for (Partner p : partners) {
                String h = p.kind() == Kind.TWITCH ? p.twitchName() : null;
                if (h == null) continue;
                try {
                    java.net.http.HttpResponse<String> r = http.send(
                            java.net.http.HttpRequest.newBuilder(
                                            java.net.URI.create(System.getProperty("multimod.twitchuptime", "https://decapi.me/twitch/uptime/") + h))
                                    .timeout(java.time.Duration.ofSeconds(10))
                                    .header("User-Agent", "MULTIMOD").GET().build(),
                            java.net.http.HttpResponse.BodyHandlers.ofString());
                    String b = r.body().toLowerCase(java.util.Locale.ROOT);
                    // Live means status 200 and a lowercased body containing none of offline,
                    // error or not found; on a network failure the previous value stays in place.
                    LIVE.put(h, r.statusCode() == 200 && !b.contains("offline")
                            && !b.contains("error") && !b.contains("not found"));
                } catch (Exception ignored) {
                    // Netzfehler -> kein LIVE-Hinweis fuer diesen Eintrag
                }
            }
        }, "multimod-partner-live");
        t.setDaemon(true);
        t.start();
    }

    private Partners() {}

    public static List<Partner> all() {
        return partners;
    }

    public static void register() {
        net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback.EVENT
                .register((d, ctx) -> d.register(net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
                        .literal("partner")
                        .executes(c -> {
                            // Opening is deferred to the next tick instead of happening inside the
                            // command callback.
                            de.fenrilio.drophider.DropHider.openScreenNextTick(PartnerScreen::new);
                            return 1;
                        })));
    }

    static Kind kindOf(String link) {
        String host;
        try {
            host = java.net.URI.create(link).getHost();
        } catch (Exception e) {
            host = null;
        }
        // Without a parsable host the whole lowercased link is matched instead, so a scheme-less
        // or invalid string can still be classified.
        host = host == null ? link.toLowerCase(java.util.Locale.ROOT)
                : host.toLowerCase(java.util.Locale.ROOT);
        // Substring checks, first match wins; any host containing twitch.tv, including subdomains,
        // counts as Twitch.
        if (host.contains("twitch.tv")) return Kind.TWITCH;
        if (host.contains("youtube.com") || host.contains("youtu.be")) return Kind.YOUTUBE;
        if (host.contains("tiktok.com")) return Kind.TIKTOK;
        if (host.contains("discord.gg") || host.contains("discord.com")
                || host.contains("discordapp.com")) return Kind.DISCORD;
        return Kind.WEB;
    }

    /** JSON-Liste parsen ([{name,link,notes,image}]). */
    public static void load(String json) {
        List<Partner> out = new ArrayList<>();
        try {
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(json).getAsJsonArray()) {
                com.google.gson.JsonObject o = e.getAsJsonObject();
                // A missing link becomes empty, which kindOf classifies as WEB and the screen
                // treats as not clickable.
                String link = o.has("link") ? o.get("link").getAsString().trim() : "";
                // fehlendes Schema ergaenzen
                if (!link.isEmpty() && !link.startsWith("http")) link = "https://" + link;
                // A missing name throws. Because the catch is outside the loop, entries before the
                // failing one are kept and the rest are dropped, and invalid JSON leaves the list
                // empty.
                out.add(new Partner(o.get("name").getAsString(), link,
                        o.has("notes") ? o.get("notes").getAsString() : "",
                        o.has("image") ? o.get("image").getAsString() : null,
                        kindOf(link)));
            }
        } catch (Exception ignored) {
        }
        partners = Collections.unmodifiableList(out);
        // Without this reset, the 120-second throttle in refreshLive could skip checking the new
        // list.
        liveCheckedAt = 0; // Liste neu -> Live-Status frisch holen
        refreshLive();
    }
}
