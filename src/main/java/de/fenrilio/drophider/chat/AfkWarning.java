/*
 * Turns a repeated server chat line into a recurring on-screen and audible AFK alert. onMessage
 * only timestamps the matching text, and tick keeps alerting while that timestamp is under 2.5 s
 * old. It resends the title every 2 s and the optional sound every 3 s, and the alert ends once
 * the text stops arriving.
 */
package de.fenrilio.drophider.chat;

import de.fenrilio.drophider.DropHiderConfig;

/** AFK-Warnung: erkennt die Server-Meldung und warnt (Titel alle 2s + Soundton). */
public final class AfkWarning {
    private AfkWarning() {}

    private static long lastSeen, lastTitle, lastSound;
    private static boolean active;

    public static void onMessage(String text) {
        // With afkWarn off the timestamp goes stale, so tick stops alerting within 2.5 s.
        if (!DropHiderConfig.afkWarn) return;
        if (text.contains("Du bist AFK und erhältst keine Belohnungen")) {
            lastSeen = System.currentTimeMillis();
        }
    }

    public static void tick(net.minecraft.class_310 mc) {
        if (mc.field_1724 == null) return;
        long now = System.currentTimeMillis();
        // The server must keep repeating the message; a gap of 2.5 s clears active, so the next
        // sighting alerts at once.
        if (now - lastSeen > 2500) { active = false; return; }   // Nachricht verschwunden -> AFK vorbei

        // The first tick after activation shows the title immediately, regardless of lastTitle.
        if (!active || now - lastTitle > 2000) {
            mc.field_1705.method_34001(5, 60, 10);
            mc.field_1705.method_34004(net.minecraft.class_2561.method_43470("AFK!")
                    .method_27695(net.minecraft.class_124.field_1061, net.minecraft.class_124.field_1067));
            mc.field_1705.method_34002(net.minecraft.class_2561.method_43470(
                    de.fenrilio.drophider.I18n.t("Du bekommst gerade keine Belohnungen"))
                    .method_27692(net.minecraft.class_124.field_1080));
            lastTitle = now;
        }
        // The sound follows the same rule with its own 3-second interval.
        if (DropHiderConfig.afkSound && (!active || now - lastSound > 3000)) {
            mc.field_1724.method_5783((net.minecraft.class_3414) net.minecraft.class_3417.field_14622.comp_349(),
                    0.75f, 1.2f);
            lastSound = now;
        }
        active = true;
    }
}
