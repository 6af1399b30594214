/*
 * Keeps the client's Leihcenter role and chat in step with the relay and provides the /leihcenter
 * client command. Incoming relay objects go through onRelay, which updates the role cached in the
 * config, replaces or extends the shared chat list and bumps chatVersion, or prints results to the
 * player's chat through say. Outgoing requests (chat messages, refresh, list and role changes) are
 * JSON objects sent with EmoteLink.sendAuthed. Tab and subtab visibility come from the cached role
 * string, while the admin-only commands check the logged-in account's UUID instead.
 */
package de.fenrilio.drophider.leihcenter;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.emote.EmoteLink;
import de.fenrilio.drophider.gui.DropHiderTabScreen;

import java.util.List;
import java.util.UUID;

/**
 * Leihcenter access from the mod: roles, the Leihcenter chat and the
 * /leihcenter command, all via the relay.
 */
public final class Leihcenter {

    /** Admin account: may set roles. */
    public static final UUID ADMIN = UUID.fromString("3af0ccb9-4311-4bed-a830-002db77a3e2c");
    /**
     * Roles the command accepts and suggests; "admin" is not among them, so the command can never
     * assign it.
     */
    private static final List<String> ROLES = List.of("owner", "aufsicht", "kunde");

    /** A chat message: sender name, text and timestamp ("at", 0 if missing). */
    public record Msg(String name, String text, long at) {
    }

    /**
     * Shared between onRelay and chat(); every access synchronizes on the list itself, and the lcm
     * case trims it to at most 300 entries.
     */
    private static final List<Msg> chat = new java.util.ArrayList<>();
    /**
     * Incremented after each chat change, so a reader can compare it with the last value it saw
     * and call chat() again only when it differs; volatile makes the new value visible to other
     * threads.
     */
    private static volatile int chatVersion;

    private Leihcenter() {
    }

    /** Cached role: admin|owner|aufsicht|kunde, "" = none. */
    public static String role() {
        // Persisted in the config and replaced only by an lcr relay message; the empty string
        // means no role.
        return DropHiderConfig.lcRole;
    }

    /** Whether the logged-in account is the Leihcenter admin. */
    private static boolean isAdminAccount() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Checks for a null account before reading its UUID, so this returns false instead of
        // throwing when no account is logged in.
        return mc.method_1548() != null && ADMIN.equals(mc.method_1548().method_44717());
    }

    /** Whether Leihcenter data is wanted: for the admin account always
     *  (regardless of the local role cache), otherwise only with a role. */
    public static boolean wanted() {
        return !role().isEmpty() || isAdminAccount();
    }

    /** The Leihcenter tab is shown as soon as there's a role. */
    public static boolean visible() {
        return !role().isEmpty();
    }

    /** Which Leihcenter subtabs the role sees: chat for owner and admin,
     *  lending for Aufsicht and above, stock for any role. */
    public static boolean canSee(DropHiderTabScreen.Category c) {
        // Compares exact lowercase strings. For example "kunde" gets LC_STOCK but neither LC_CHAT
        // nor LC_LEND, and a cached "admin" passes all three; categories outside the Leihcenter
        // always pass through the default branch.
        String r = role();
        return switch (c) {
            case LC_CHAT -> r.equals("admin") || r.equals("owner");
            case LC_LEND -> r.equals("admin") || r.equals("owner") || r.equals("aufsicht");
            case LC_STOCK -> !r.isEmpty();
            default -> true;
        };
    }

    /** Display name for a role. */
    public static String roleName(String r) {
        return switch (r) {
            case "admin" -> "Admin";
            case "owner" -> "Owner";
            case "aufsicht" -> "Aufsichtsperson";
            case "kunde" -> "Kunde";
            default -> "\u2013";
        };
    }

    /** Relay dispatch for lcr/lch/lcl/lcok/lcm. */
    public static void onRelay(com.google.gson.JsonObject o) {
        // Every relay message carries its type in "t"; types with no case here are ignored.
        String t = o.get("t").getAsString();
        switch (t) {
            case "lcr" -> {
                // A missing "r" clears the role, which hides the tab. The config is saved only
                // when the value actually changes.
                String r = o.has("r") ? o.get("r").getAsString() : "";
                if (!r.equals(DropHiderConfig.lcRole)) {
                    DropHiderConfig.lcRole = r;
                    DropHiderConfig.save();
                }
            }
            case "lch" -> {
                // lch replaces the whole history with the array in "l"; the version is bumped
                // after the lock is released.
                synchronized (chat) {
                    chat.clear();
                    for (com.google.gson.JsonElement e : o.getAsJsonArray("l"))
                        chat.add(msg(e.getAsJsonObject()));
                }
                chatVersion++;
            }
            case "lcm" -> {
                synchronized (chat) {
                    // Oldest entries are dropped first: the 301st message removes index 0, which
                    // keeps the list at 300.
                    chat.add(msg(o));
                    while (chat.size() > 300) chat.remove(0);
                }
                chatVersion++;
            }
            case "lcok" -> {
                // Reply to an lcset request. An empty "r" means the player was removed. Known
                // error codes become German text, and any other code is shown as is.
                boolean ok = o.get("ok").getAsBoolean();
                String n = o.get("n").getAsString();
                String r = o.get("r").getAsString();
                String why = o.has("m") ? o.get("m").getAsString() : "";
                if (ok) {
                    say(r.isEmpty() ? n + " entfernt." : n + " ist jetzt " + roleName(r) + ".",
                            0x55FF55);
                } else {
                    String s = switch (why) {
                        case "forbidden" -> "keine Berechtigung";
                        case "unknown" -> "Spieler unbekannt";
                        case "auth" -> "Anmeldung fehlgeschlagen";
                        case "slow" -> "zu schnell";
                        default -> why;
                    };
                    say("Nicht geklappt (" + s + ").", 0xFF5555);
                }
            }
            case "lcl" -> {
                com.google.gson.JsonArray l = o.getAsJsonArray("l");
                // Prints one indented line per assigned player with the display name of their
                // role, or a gray notice when the list is empty.
                if (l.isEmpty()) say("Noch niemand freigeschaltet.", 0xAAAAAA);
                for (com.google.gson.JsonElement e : l) {
                    com.google.gson.JsonObject x = e.getAsJsonObject();
                    say("  " + x.get("n").getAsString() + " \u2013 "
                            + roleName(x.get("r").getAsString()), 0xFFFFFF);
                }
            }
        }
    }

    private static Msg msg(com.google.gson.JsonObject o) {
        // Missing fields fall back to "?" for the name, "" for the text and 0 for the timestamp,
        // so incomplete entries still appear in the chat.
        return new Msg(o.has("n") ? o.get("n").getAsString() : "?",
                o.has("m") ? o.get("m").getAsString() : "",
                o.has("at") ? o.get("at").getAsLong() : 0);
    }

    public static java.util.List<Msg> chat() {
        synchronized (chat) {
            // The copy is taken under the lock, so callers can iterate it without holding the lock
            // and cannot change the shared list; List.copyOf returns an unmodifiable list.
            return java.util.List.copyOf(chat);
        }
    }

    public static int chatVersion() {
        return chatVersion;
    }

    /** Send a chat message to the relay. */
    public static void sendChat(String text) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        // Uses the same "lcm" type and "m" text field that onRelay reads from incoming chat
        // messages.
        o.addProperty("t", "lcm");
        o.addProperty("m", text);
        EmoteLink.sendAuthed(o.toString());
    }

    /** Asks the relay for the current Leihcenter state. */
    public static void refresh() {
        EmoteLink.sendAuthed("{\"t\":\"lc\"}");
    }

    // ── /leihcenter ──

    /** Registers the client command /leihcenter: help, role list and role
     *  assignment (the latter two for the admin account only). */
    public static void register() {
        // Anyone may run the bare /leihcenter, which prints the cached role and the usage. "liste"
        // and "<spieler> <rolle>" require the admin account. Because the "spieler" node has no
        // executes, "/leihcenter <spieler>" without a role is rejected by Brigadier as incomplete.
        net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback.EVENT
                .register((d, ctx) -> d.register(net.fabricmc.fabric.api.client.command.v2
                        .ClientCommandManager.literal("leihcenter")
                        .executes(c -> {
                            say("Rolle: " + roleName(role())
                                    + " \u00b7 /leihcenter <Spieler> <owner|aufsicht|kunde|entfernen> \u00b7 /leihcenter liste",
                                    0xAAAAAA);
                            return 1;
                        })
                        .then(net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
                                .literal("liste").executes(c -> {
                                    // Returning 0 reports failure to Brigadier; admin() has
                                    // already printed the reason.
                                    if (!admin()) return 0;
                                    EmoteLink.sendAuthed("{\"t\":\"lclist\"}");
                                    return 1;
                                })) // explicit list — plain /leihcenter stays the help
                        .then(net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
                                .argument("spieler", com.mojang.brigadier.arguments
                                        .StringArgumentType.word())
                                .then(net.fabricmc.fabric.api.client.command.v2
                                        .ClientCommandManager.argument("rolle",
                                                com.mojang.brigadier.arguments
                                                        .StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            // Suggestions only: the typed value is still validated
                                            // in executes, where "remove" is also accepted.
                                            for (String r : ROLES) b.suggest(r);
                                            b.suggest("entfernen");
                                            return b.buildFuture();
                                        })
                                        .executes(c -> {
                                            if (!admin()) return 0;
                                            String name = com.mojang.brigadier.arguments
                                                    .StringArgumentType.getString(c, "spieler");
                                            String r = com.mojang.brigadier.arguments
                                                    .StringArgumentType.getString(c, "rolle")
                                                    .toLowerCase(java.util.Locale.ROOT);
                                            // The role is lower-cased first, so "Owner" works.
                                            // "entfernen" and "remove" become the empty role,
                                            // which the lcok reply reports as a removal.
                                            if (r.equals("entfernen") || r.equals("remove")) r = "";
                                            else if (!ROLES.contains(r)) {
                                                say("Rolle: owner, aufsicht, kunde oder entfernen.",
                                                        0xFF5555);
                                                return 0;
                                            }
                                            com.google.gson.JsonObject o =
                                                    new com.google.gson.JsonObject();
                                            // Sends the player name as typed; success or failure
                                            // comes back later as an lcok message.
                                            o.addProperty("t", "lcset");
                                            o.addProperty("n", name);
                                            o.addProperty("r", r);
                                            EmoteLink.sendAuthed(o.toString());
                                            return 1;
                                        })))));
    }

    private static boolean admin() {
        // Checks the account UUID rather than the cached role, so a cached "admin" role alone does
        // not unlock role changes.
        if (isAdminAccount()) return true;
        say("Keine Berechtigung.", 0xFF5555);
        return false;
    }

    private static void say(String text, int color) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Handed to the client's executor via execute because onRelay may call this off the client
        // thread; if no player is present when it runs, the text is dropped.
        mc.execute(() -> {
            if (mc.field_1724 != null)
                mc.field_1724.method_7353(net.minecraft.class_2561
                        .method_43470("Leihcenter » ").method_54663(0xFFB547)
                        .method_10852(net.minecraft.class_2561.method_43470(text)
                                .method_54663(color)), false);
        });
    }
}
