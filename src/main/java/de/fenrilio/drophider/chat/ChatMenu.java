/*
 * Adds a clickable sender name to incoming game chat and a small popup of actions for that player.
 * The message hook finds the sender span with ChatBlock.senderSpan, rebuilds the message segment
 * by segment, and gives only the name's characters a click that runs /multimod chatmenu with the
 * name. That command opens MenuScreen for the name on a later tick. Each popup button works on
 * that one name: it drafts a /msg, toggles the ChatBlock entry, sends a profile command or copies
 * the name, and most of them then close the popup.
 */
package de.fenrilio.drophider.chat;

import com.mojang.brigadier.arguments.StringArgumentType;

import de.fenrilio.drophider.DropHider;
import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.Optional;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_5250;

/**
 * Interactive chat per nick. Clicking the sender name of a chat message
 * opens a small context menu:
 *   write a message · block in chat · view profile · copy name
 * Uses the name detection already in ChatBlock.
 */
public final class ChatMenu {
    private ChatMenu() {}

    public static void register() {
        // Messages flagged as overlay, and every message while either toggle is off, go through
        // unchanged.
        ClientReceiveMessageEvents.MODIFY_GAME.register((msg, overlay) -> {
            if (overlay || !DropHiderConfig.chatMenu || !DropHiderConfig.modEnabled) return msg;
            return decorate(msg);
        });
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, ctx) ->
                dispatcher.register(ClientCommandManager.literal("multimod")
                        .then(ClientCommandManager.literal("chatmenu")
                                .then(ClientCommandManager.argument("name", StringArgumentType.string())
                                        .executes(c -> {
                                            String name = StringArgumentType.getString(c, "name");
                                            // The screen is handed to openScreenNextTick rather
                                            // than opened inside the command callback.
                                            DropHider.openScreenNextTick(() -> new MenuScreen(name));
                                            return 1;
                                        })))));
    }

    /** A click-area over the sender name of the message. */
    private static class_2561 decorate(class_2561 msg) {
        try {
            StringBuilder plain = new StringBuilder();
            // A one-element array, because the visitor lambda can only capture effectively final
            // locals.
            final boolean[] legacy = {false};
            msg.method_27658((style, s) -> {
                if (s.indexOf('§') >= 0) legacy[0] = true;
                plain.append(s);
                return Optional.empty();
            }, class_2583.field_24360);
            // never mess with messages carrying legacy §-formatting codes
            if (legacy[0]) return msg;
            // Works on the plain concatenated text; a null span means no sender was recognised,
            // and the message stays as it was.
            int[] span = ChatBlock.senderSpan(plain.toString());
            if (span == null) return msg;
            String name = plain.substring(span[0], span[1]);
            // The two listed names are never made clickable.
            if (name.equalsIgnoreCase("OPSUCHT") || name.equalsIgnoreCase("MULTIMOD")) return msg;

            // The name is quoted so the string() argument reads it back as one token.
            class_2558 click = new class_2558.class_10609("/multimod chatmenu \"" + name + "\"");
            class_2568 hover = new class_2568.class_10613(class_2561.method_43470(name)
                    .method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470("\n" + I18n.t("Klick: Nachricht, Blockieren, Profil …"))
                            .method_27692(class_124.field_1080)));
            class_5250 out = class_2561.method_43473();
            final int[] pos = {0};
            // Each segment covers [start, end) of the plain text and is split into the parts
            // before, inside and after the span; only the inside part gets the click and hover.
            // Example: segments "<" and "Alex> hi" with span [1,5]: the first gives from=1, to=1
            // and is copied unchanged; the second gives from=1, to=5, so "Alex" is styled and ">
            // hi" is appended with its old style.
            msg.method_27658((style, s) -> {
                int start = pos[0], end = start + s.length();
                pos[0] = end;
                int from = Math.max(start, span[0]), to = Math.min(end, span[1]);
                if (from >= to) { out.method_10852(class_2561.method_43470(s).method_10862(style)); return Optional.empty(); }
                if (from > start) out.method_10852(class_2561.method_43470(s.substring(0, from - start)).method_10862(style));
                out.method_10852(class_2561.method_43470(s.substring(from - start, to - start))
                        .method_10862(style.method_10958(click).method_10949(hover)));
                if (to < end) out.method_10852(class_2561.method_43470(s.substring(to - start)).method_10862(style));
                return Optional.empty();
            }, class_2583.field_24360);
            return out;
        } catch (Exception e) {
            return msg;   // never break the chat over this
        }
    }

    /** The small popup: actions for one player name. */
    static final class MenuScreen extends class_437 {
        private final String name;
        private int px, py;
        private static final int W = 170, H = 128;

        MenuScreen(String name) { super(class_2561.method_43470(name)); this.name = name; }

        @Override protected void method_25426() {
            // Centres the 170x128 panel; the four 18-pixel buttons start 26 pixels down, 22 apart,
            // so the last one ends at py+110.
            px = (field_22789 - W) / 2; py = (field_22790 - H) / 2;
            int y = py + 26, x = px + 10, w = W - 20;
            // Only one leading dot is stripped, so ".Alex" and "alex" count as the same player in
            // the blocked check below.
            String bare = name.replaceFirst("^\\.", "");

            method_37063(FlatButton.of(class_2561.method_43470("✉ " + I18n.t("Nachricht schreiben")), b -> {
                // Swaps the popup for a screen seeded with "/msg <name> " so the user only types
                // the text.
                field_22787.method_1507(new class_408("/msg " + name + " ", false));
            }).bounds(x, y, w, 18).build());
            y += 22;

            boolean blocked = ChatBlock.users().stream()
                    .anyMatch(u -> u.replaceFirst("^\\.", "").equalsIgnoreCase(bare));
            method_37063(FlatButton.of(class_2561.method_43470((blocked ? "✔ " : "⛔ ")
                    + (blocked ? I18n.t("Nicht mehr blockieren") : I18n.t("Im Chat blockieren"))), b -> {
                // The returned flag is the new state, true meaning the player is now blocked, and
                // it picks the confirmation text.
                boolean now = ChatBlock.toggleUser(name);
                msg(now ? I18n.t("Spieler blockiert: ") + name
                        : I18n.t("Spieler wieder sichtbar: ") + name);
                method_25419();
            }).bounds(x, y, w, 18).build());
            y += 22;

            method_37063(FlatButton.of(class_2561.method_43470("☺ " + I18n.t("Profil ansehen")), b -> {
                // Closes first, then sends "profil <name>" as a command; with no connection
                // nothing is sent.
                method_25419();
                if (field_22787.method_1562() != null) field_22787.method_1562().method_45730("profil " + name);
            }).bounds(x, y, w, 18).build());
            y += 22;

            method_37063(FlatButton.of(class_2561.method_43470("⎘ " + I18n.t("Name kopieren")), b -> {
                field_22787.field_1774.method_1455(name);
                msg(I18n.t("Name kopiert: ") + name);
                method_25419();
            }).bounds(x, y, w, 18).build());
        }

        /**
         * Prints locally with an orange prefix; it does nothing when there is no player.
         */
        private static void msg(String text) {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                    .method_10852(class_2561.method_43470(text).method_27692(class_124.field_1080)), false);
        }

        /**
         * Left empty so the default background is not drawn; method_25394 paints its own dim
         * layer.
         */
        @Override public void method_25420(class_332 g, int mx, int my, float d) {}

        /**
         * Drawing order matters: dim overlay, panel, one-pixel accent strip, name title, then
         * super draws the buttons on top.
         */
        @Override public void method_25394(class_332 g, int mx, int my, float d) {
            g.method_25294(0, 0, field_22789, field_22790, Theme.DIM);
            Theme.box(g, px, py, W, H, Theme.WINDOW, Theme.WINDOW_EDGE);
            g.method_25294(px + 1, py + 1, px + W - 1, py + 2, Theme.ACCENT);
            g.method_51433(field_22793, name, px + 10, py + 9, Theme.ACCENT, false);
            super.method_25394(g, mx, my, d);
        }

        @Override public boolean method_25421() { return false; }
    }
}
