/*
 * Registers a client-side "/multimod icon" command that lets the account matching OWNER grant or
 * revoke a role icon for another player. Brigadier reads the player name, the role and an optional
 * "an" or "aus" word, and all three command paths call run. run checks the input and hands the
 * request to EmoteLink.sendGrant. result turns a reported outcome into a chat line on the client
 * thread, and both methods print through say.
 */
package de.fenrilio.drophider.tags;

import com.mojang.brigadier.arguments.StringArgumentType;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.emote.EmoteLink;

import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_320;

/**
 * Client-side command to grant or revoke an icon for a player.
 * Restricted to the owner account.
 *
 *   /multimod icon <spieler> <team|vip|dev|owner>          – on
 *   /multimod icon <spieler> <team|vip|dev|owner> an       – on
 *   /multimod icon <spieler> <team|vip|dev|owner> aus      – off
 */
public final class IconGrant {
    public static final String OWNER = "SampleOwner";
    /**
     * These roles are both the tab-completion suggestions and the list run checks against. run
     * lower-cases the role first, so "VIP" is accepted.
     */
    private static final List<String> ROLES = List.of("team", "vip", "dev", "owner");

    private IconGrant() {}

    /**
     * Compares the session user name with OWNER, ignoring case. With no session object it returns
     * false.
     */
    private static boolean owner() {
        class_320 u = class_310.method_1551().method_1548();
        return u != null && OWNER.equalsIgnoreCase(u.method_1676());
    }

    /**
     * The requires check hides the icon branch from every other account. Leaving out the third
     * word behaves the same as "an".
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
            ClientCommandManager.literal("multimod").then(ClientCommandManager.literal("icon")
                .requires(s -> owner())
                .then(ClientCommandManager.argument("spieler", StringArgumentType.word())
                    .then(ClientCommandManager.argument("icon", StringArgumentType.word())
                        .suggests((ctx, b) -> { for (String r : ROLES) b.suggest(r); return b.buildFuture(); })
                        .executes(ctx -> run(StringArgumentType.getString(ctx, "spieler"),
                                StringArgumentType.getString(ctx, "icon"), true))
                        .then(ClientCommandManager.literal("an")
                            .executes(ctx -> run(StringArgumentType.getString(ctx, "spieler"),
                                    StringArgumentType.getString(ctx, "icon"), true)))
                        .then(ClientCommandManager.literal("aus")
                            .executes(ctx -> run(StringArgumentType.getString(ctx, "spieler"),
                                    StringArgumentType.getString(ctx, "icon"), false)))))))
        );
    }

    private static int run(String name, String role, boolean on) {
        role = role.toLowerCase(Locale.ROOT);
        // The owner is checked again here, so run returns 0 without a message even if it is
        // reached without the requires gate.
        if (!owner()) return 0;
        if (!ROLES.contains(role)) {
            say(I18n.t("Unbekanntes Icon – erlaubt: ") + String.join(", ", ROLES), class_124.field_1061);
            return 0;
        }
        // Accepts 1 to 16 letters, digits or underscores: "Steve_01" passes, while "a-b" or a
        // 17-character name is rejected before anything is sent.
        if (!name.matches("[A-Za-z0-9_]{1,16}")) {
            say(I18n.t("Ungültiger Spielername."), class_124.field_1061);
            return 0;
        }
        say((on ? I18n.t("Schalte frei: ") : I18n.t("Entziehe: ")) + role + " → " + name + " …", class_124.field_1080);
        EmoteLink.sendGrant(name, role, on);
        return 1;
    }

    /** Reports the result of a grant in chat, on the client thread. */
    public static void result(boolean ok, String name, String role, boolean on, String why) {
        // execute queues the message onto the client thread, so result may be called from another
        // thread.
        class_310.method_1551().execute(() -> {
            if (ok) {
                say((on ? I18n.t("Icon freigeschaltet: ") : I18n.t("Icon entzogen: ")) + role + " – " + name, class_124.field_1060);
            } else {
                String prefix = I18n.t("Icon-Freischaltung fehlgeschlagen (");
                String reason;
                // Known reason codes map to translated texts. Any other code is shown as it is
                // inside the parentheses.
                switch (why) {
                    case "auth": reason = I18n.t("Anmeldung bei Mojang fehlgeschlagen"); break;
                    case "forbidden": reason = I18n.t("nur SampleOwner"); break;
                    case "unknown": reason = I18n.t("Spieler nicht gefunden"); break;
                    case "offline": reason = I18n.t("keine Verbindung zum MULTIMOD-Server, gleich nochmal"); break;
                    default: reason = why; break;
                }
                say(prefix + reason + ")", class_124.field_1061);
            }
        });
    }

    private static void say(String s, class_124 color) {
        class_310 mc = class_310.method_1551();
        // Messages are dropped while there is no local player, for example on the title screen.
        // Passing false sends the line to chat rather than the action bar.
        if (mc.field_1724 != null) mc.field_1724.method_7353(
            class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                .method_10852(class_2561.method_43470(s).method_27692(color)), false);
    }
}
