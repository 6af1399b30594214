/*
 * Hooks every screen after its init and acts only on sign editors reached through the
 * SignEditAccess mixin. The trimmed non-empty lines, together with their line numbers, form the
 * prompt key, and the first empty line is the input. A remembered input for that key is written
 * into the line, and a hint is drawn under the editor. When the screen is removed, the line's text
 * is stored for the key, or the key is forgotten if the line is empty. Nothing runs when the mod
 * or signMemory is off or the market sell flow is active.
 */
package de.fenrilio.drophider.opsucht;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.mixin.SignEditAccess;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_7743;

/**
 * Sign memory for the server's sign inputs (search, amounts, prices): the server opens a sign
 * editor whose other lines carry a prompt ("^^^^", "Suchbegriff eingeben" …). What was typed into
 * the empty line is remembered per prompt, and the next time the same prompt opens the line is
 * filled with it again, so repeating a search is just Esc/Fertig. Signs without a prompt (the
 * player's own signs) and the quick-sell price sign are left alone. Kept in memory for the session
 * only; cfg signMemory switches it.
 */
public final class SignSearch {
    private SignSearch() {}

    /** Prompt → last input; the oldest prompt is dropped past 32. */
    private static final Map<String, String> LAST = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> e) { return size() > 32; }
    };

    public static void register() {
        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            // The accessor is a mixin: without it (no mixins applied) there is nothing to read.
            if (!(screen instanceof class_7743) || !(screen instanceof SignEditAccess access)
                    || !DropHiderConfig.modEnabled || !DropHiderConfig.signMemory || MarketSellFlow.active()) return;
            String[] msg = access.multimod$messages();
            // The input line is the first empty one; the non-empty lines are the prompt.
            int line = -1;
            StringBuilder key = new StringBuilder();
            for (int i = 0; i < msg.length; i++) {
                String m = msg[i] == null ? "" : msg[i].trim();
                if (m.isEmpty()) { if (line < 0) line = i; }
                else key.append(i).append(':').append(m).append('|');
            }
            // Without an empty line there is nowhere to type; without a prompt it is an ordinary
            // sign.
            if (line < 0 || key.isEmpty()) return;
            String prompt = key.toString();
            // Copied into an effectively final local so that the lambdas below can capture it.
            int input = line;
            String last = LAST.get(prompt);
            if (last != null) {
                // The input is written into the array returned by the accessor, and the close
                // handler reads back the same slot.
                msg[input] = last;
                // The cursor stays at the line start, so a hint says how to replace the text.
                ScreenEvents.afterRender(screen).register((s, g, mx, my, d) -> {
                    String t = I18n.t("Letzte Eingabe eingesetzt – Strg+A zum Ersetzen");
                    g.method_25300(mc.field_1772, t, s.field_22789 / 2, s.field_22790 - 20, Theme.MUTED);
                });
            }
            // On close the typed text is taken from the same line; an emptied line forgets it.
            ScreenEvents.remove(screen).register(s -> {
                String typed = msg[input] == null ? "" : msg[input].trim();
                if (typed.isEmpty()) LAST.remove(prompt);
                else LAST.put(prompt, typed);
            });
        });
    }
}
