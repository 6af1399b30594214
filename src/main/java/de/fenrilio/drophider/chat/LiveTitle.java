package de.fenrilio.drophider.chat;

import de.fenrilio.drophider.DropHiderConfig;

import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

/**
 * Titel mit "LIVE" (oder mit einem Live-Untertitel) werden als Chatnachricht
 * ausgegeben. Untertitel werden dafür kurz gemerkt.
 */
public final class LiveTitle {
    private LiveTitle() {}

    // Als FORMATIERTES Text statt flachem String halten: so bleiben Farben
    // und Klick/Hover erhalten.
    private static volatile class_2561 lastSubtitle;
    /**
     * The subtitle fields are written when a subtitle arrives and read from the delay thread,
     * hence volatile.
     */
    private static volatile long subtitleAt;
    // ganzes Wort "live" oder "livestream", Groß-/Kleinschreibung egal
    private static final Pattern LIVE = Pattern.compile("(?i)\\b(live|livestream)\\b");

    /** Gesehener Untertitel als Text (mit Farbcodes) -> merken. */
    public static void onSubtitle(class_2561 text) {
        lastSubtitle = text;
        subtitleAt = System.currentTimeMillis();
    }

    private static boolean isLive(class_2561 t) {
        if (t == null) return false;
        String s = class_124.method_539(t.getString());   // Formatcodes raus
        return s != null && LIVE.matcher(s).find();
    }

    /**
     * Ist dieser Titel (oder der zugehörige Untertitel) ein LIVE-Titel? Dann als
     * formatierten Text (inkl. Farben und Links) an den Chat geben und true liefern.
     */
    public static boolean onTitle(class_2561 title) {
        if (!DropHiderConfig.liveTitleToChat || !DropHiderConfig.modEnabled) return false;
        // nur ein Untertitel aus den letzten 3 s zählt
        class_2561 sub = System.currentTimeMillis() - subtitleAt < 3000 ? lastSubtitle : null;
        // Either a title or a recent subtitle containing live or livestream as a whole word
        // triggers forwarding. A true result reports the title as forwarded.
        if (!isLive(title) && !isLive(sub)) return false;

        class_310 mc = class_310.method_1551();
        // A daemon thread does the waiting so the caller is not blocked. The chat message is
        // handed back through mc.execute so it is added on the client thread.
        Thread t = new Thread(() -> {
            // kurz warten, damit ein nachfolgender Untertitel noch ankommt
            try { Thread.sleep(250); } catch (InterruptedException ignored) {}
            // The subtitle is read again after the wait and then cleared, so one subtitle is not
            // attached to a later title as well.
            class_2561 s = System.currentTimeMillis() - subtitleAt < 3000 ? lastSubtitle : null;
            lastSubtitle = null;
            class_5250 msg = class_2561.method_43470("[MULTIMOD] ").method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470("● ").method_27692(class_124.field_1061))
                    .method_10852(title.method_27661());                               // Farben + Links bleiben
            if (s != null && !s.getString().isBlank()) {
                msg.method_10852(class_2561.method_43470(" – ").method_27692(class_124.field_1063))
                   .method_10852(s.method_27661());
            }
            mc.execute(() -> {
                if (mc.field_1724 != null) mc.field_1724.method_7353(msg, false);
            });
        }, "multimod-live-title");
        t.setDaemon(true);
        t.start();
        return true;
    }

    /** Ein Live-Untertitel darf nicht zusätzlich angezeigt werden. */
    public static boolean hideSubtitle(class_2561 sub) {
        // Unlike onTitle, this ignores how old the subtitle is.
        return DropHiderConfig.liveTitleToChat && DropHiderConfig.modEnabled && isLive(sub);
    }
}
