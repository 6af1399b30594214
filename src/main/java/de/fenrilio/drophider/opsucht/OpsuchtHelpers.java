/*
 * Runs OPSucht client helpers from one end-of-tick handler, a chat listener and a screen hook.
 * Clicking a slot in a "Deine Minions" screen stores that item's name, and a later send-off chat
 * line with a return time turns it into a Minion record that is saved to minions.json; tick
 * announces and drops due records every 400 ticks. The same tick schedules /fly retries through
 * flyIn and flyTries, adds or removes the SMOL modifier on other players, and updates per-hand
 * usage counters. renderUsage reads those counters to fade its text.
 */
package de.fenrilio.drophider.opsucht;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.AhReturn;
import de.fenrilio.drophider.mixin.ContainerScreenAccess;
import de.fenrilio.drophider.perf.Perf;
import de.fenrilio.drophider.storage.WorldKey;
import de.fenrilio.drophider.util.Memo;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;

/**
 * OPSucht helpers: minion return timers and grid shading, auto-fly in the
 * Redstone world, smol players and the item usage HUD. Also registers the
 * other OPSucht menu helpers.
 */
public final class OpsuchtHelpers {

    private OpsuchtHelpers() {}

    /**
     * Loads the saved minions before any listener is hooked, so the first onChat edits the stored
     * list rather than saving over the file with an empty one.
     */
    public static void register() {
        loadMinions();
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("OpsuchtHelpers", OpsuchtHelpers::tick));
        HomeMenu.register();
        MarketMenu.register();
        MinionUpgrades.register();
        SignSearch.register();
        AhReturn.register();
        TrashBin.register();

        // Auto-fly: on the teleport message into the Redstone world schedule
        // /fly (up to 3 tries) until flight is granted.
        ClientReceiveMessageEvents.GAME.register((msg, overlay) -> {
            if (overlay) return;
            String text = class_124.method_539(msg.getString());
            // The teleport line resets the attempt count and arms a 40-tick countdown for autoFly;
            // every non-overlay line is then passed on to onChat, which itself rejects null text.
            if (text != null && text.contains("auf die Redstone-Welt teleportiert")
                    && DropHiderConfig.autoFly) {
                flyTries = 0;
                flyIn = 40;
            }
            onChat(text);
        });

        // Minion-grid title -> track slot clicks for the return timer.
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // Only container screens whose title contains "Deine Minions" get the click hook; cs
            // is kept so the hovered slot can be read when a click happens.
            if (!(screen instanceof net.minecraft.class_465<?> cs)
                    || !screen.method_25440().getString().contains("Deine Minions")) return;
            ScreenMouseEvents.beforeMouseClick(screen).register((s, e) -> {
                // The hovered slot is read before the click is handled. Clicking a non-minion item
                // sets the field to null, because minionName returns null for it, and the value
                // stays until the next click.
                var slot = ((ContainerScreenAccess) cs).multimod$hoveredSlot();
                if (slot != null && slot.method_7681()) {
                    lastClickedMinion = minionName(slot.method_7677());
                }
            });
        });
    }

    // ---- Minions ------------------------------------------------------------

    public record Minion(String name, String server, String returnsAt) {}

    private static final java.nio.file.Path MINION_FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("multimod").resolve("minions.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Group 1 is the hour and group 2 the minute; "Er wird um 7:05 Uhr zurück sein" yields "7" and
     * "05".
     */
    private static final Pattern RETURN = Pattern.compile("Er wird um (\\d{1,2}):(\\d{2}) Uhr zurück sein");

    /**
     * Replaced as a whole by loadMinions; onChat and checkMinions change it and then save it right
     * away.
     */
    private static List<Minion> minions = new ArrayList<>();
    private static String lastClickedMinion;
    private static int ticks;

    /** Item name of a minion grid entry (null if not a minion item). */
    public static String minionName(net.minecraft.class_1799 s) {
        // An item counts only if it has both checked components and "(Level" appears in its name;
        // the part before that marker is trimmed, so "Miner (Level 3)" gives "Miner".
        if (!s.method_57826(net.minecraft.class_9334.field_49617)
                || !s.method_57826(net.minecraft.class_9334.field_49631)) return null;
        String n = s.method_7964().getString();
        int i = n.indexOf("(Level");
        return i < 0 ? null : n.substring(0, i).trim();
    }

    /**
     * Persistent shading for minion grid entries: working = yellow,
     * idle = green, backpack full/collectable = red. -1 = no shading.
     */
    public static int minionColor(net.minecraft.class_1799 s) {
        // Colours are ARGB with alpha 0x60. The first lore line that matches one of the three
        // cases decides, and each line is tested for working, then collectable, then idle. A stack
        // with no lore, or with no matching line, is shaded green.
        if (!DropHiderConfig.minionOverlay || minionName(s) == null) return -1;
        var lore = s.method_58694(net.minecraft.class_9334.field_49632);
        if (lore == null) return 0x6039FF14;
        for (var c : lore.comp_2400()) {
            String l = c.getString().toLowerCase(java.util.Locale.ROOT);
            if (l.contains("gerade arbeiten")) return 0x60FFE500;           // working: yellow
            if ((l.contains("rucksack") && l.contains("voll")) || l.contains("abholen"))
                return 0x60FF1744;                                          // collectable: red
            if (l.contains("arbeiten zu schicken")) return 0x6039FF14;      // idle: green
        }
        return 0x6039FF14;
    }

    /** Cached "are we in the minion grid" check. */
    private static Object minionScreen;
    private static boolean minionResult;

    /**
     * The title is checked again only when the current screen object changes, so the result is
     * computed once per opened screen and reused on every later call.
     */
    public static boolean inMinionMenu() {
        net.minecraft.class_437 s = net.minecraft.class_310.method_1551().field_1755;
        if (s != minionScreen) {
            minionScreen = s;
            minionResult = s instanceof net.minecraft.class_465<?>
                    && s.method_25440().getString().contains("Deine Minions");
        }
        return minionResult;
    }

    private static void onChat(String text) {
        // only react to actual send-off messages
        if (text == null || !text.contains("arbeiten geschickt") || lastClickedMinion == null) return;
        Matcher m = RETURN.matcher(text);
        if (!m.find()) return;
        LocalTime t = LocalTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
        // Today's date with the announced time is moved to tomorrow if it is not in the future; at
        // 23:50, "0:10" becomes 00:10 on the next day.
        LocalDateTime at = LocalDateTime.now().with(t);
        if (!at.isAfter(LocalDateTime.now())) at = at.plusDays(1);
        String server = WorldKey.current(net.minecraft.class_310.method_1551()).label();
        String name = lastClickedMinion;
        // Any earlier record for the same name on the same server is replaced, so sending a minion
        // off again never leaves two entries. returnsAt is stored as the ISO text of the
        // LocalDateTime.
        java.util.function.Predicate<Minion> remove = x -> x.name().equals(name) && x.server().equals(server);
        minions.removeIf(remove);
        minions.add(new Minion(name, server, at.toString()));
        saveMinions();
    }

    private static void checkMinions(net.minecraft.class_310 mc) {
        if (!DropHiderConfig.minionNotify || minions.isEmpty() || mc.field_1724 == null) return;
        LocalDateTime now = LocalDateTime.now();
        java.util.List<Minion> done = new ArrayList<>();
        // Due entries are collected first and removed after the loop, so the list is not changed
        // while it is being iterated.
        for (Minion m : minions) {
            if (LocalDateTime.parse(m.returnsAt()).isBefore(now)) done.add(m);
        }
        if (done.isEmpty()) return;
        // Each finished minion gets its own chat line and sound; the file is then written once for
        // the whole batch.
        for (Minion m : done) {
            mc.field_1724.method_7353(net.minecraft.class_2561.method_43470("MULTIMOD » ")
                    .method_54663(0xFFB547)
                    .method_10852(net.minecraft.class_2561.method_43470(I18n.t("Dein Minion "))
                            .method_27692(net.minecraft.class_124.field_1054))
                    .method_10852(net.minecraft.class_2561.method_43470("'" + m.name() + "'")
                            .method_27692(net.minecraft.class_124.field_1075))
                    .method_10852(net.minecraft.class_2561.method_43470(" (" + m.server() + ") ")
                            .method_27692(net.minecraft.class_124.field_1080))
                    .method_10852(net.minecraft.class_2561.method_43470(I18n.t("ist fertig!"))
                            .method_27692(net.minecraft.class_124.field_1054)), false);
            mc.field_1724.method_5783(net.minecraft.class_3417.field_14622.comp_349(), 0.8f, 1.4f);
        }
        minions.removeAll(done);
        saveMinions();
    }

    private static void loadMinions() {
        try {
            // If the file is missing, the list stays empty. A parse result of null, or any read
            // error, leaves the current list unchanged. The result is copied into a new ArrayList
            // so removeIf and add always work on a mutable list.
            if (java.nio.file.Files.exists(MINION_FILE)) {
                java.util.List<Minion> l = GSON.fromJson(
                        java.nio.file.Files.readString(MINION_FILE, java.nio.charset.StandardCharsets.UTF_8),
                        new TypeToken<java.util.List<Minion>>() {}.getType());
                if (l != null) minions = new ArrayList<>(l);
            }
        } catch (Exception ignored) {}
    }

    private static void saveMinions() {
        try {
            // Creates the multimod config folder if it is missing and rewrites the whole list.
            // Errors are swallowed, so the file can lag behind the list held in memory.
            java.nio.file.Files.createDirectories(MINION_FILE.getParent());
            java.nio.file.Files.writeString(MINION_FILE, GSON.toJson(minions),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception ignored) {}
    }

    // ---- Auto-fly -----------------------------------------------------------

    /** Server the auto-fly was already handled for - re-issues only on server change. */
    private static String lastServer = "";
    /** Ticks until the next /fly try; -1 = idle. */
    private static int flyIn = -1;
    /** Attempts so far for the current arrival. */
    private static int flyTries;

    private static void autoFly(net.minecraft.class_310 mc) {
        String server = de.fenrilio.drophider.storage.WorldKey.current(mc).getSubServerName();
        // An empty server name leaves the state as it is. On a change of server, the countdown is
        // set to 60 ticks for the first server seen and 40 afterwards, but only when autoFly is on
        // and the name contains REDSTONE; otherwise it is set to -1, which cancels a pending try.
        if (!server.isEmpty() && !server.equals(lastServer)) {
            boolean first = lastServer.isEmpty();
            lastServer = server;
            flyTries = 0;
            flyIn = DropHiderConfig.autoFly && server.toUpperCase(java.util.Locale.ROOT).contains("REDSTONE")
                    ? (first ? 60 : 40) : -1;
        }
        // When the countdown reaches zero, up to three /fly commands are sent 60 ticks apart. Each
        // one is sent only if the checked flag is still false and a connection exists.
        if (flyIn > 0 && --flyIn == 0) {
            if (!DropHiderConfig.autoFly || mc.field_1724.method_31549().field_7478
                    || mc.method_1562() == null) {
                flyIn = -1; // disabled or already flying -> done
            } else if (flyTries < 3) {
                flyTries++;
                mc.method_1562().method_45730("fly");
                flyIn = 60; // re-check in 3 seconds
            } else {
                flyIn = -1; // give up after 3 tries
            }
        }
    }

    // ---- Smol people ----------------------------------------------------------

    private static final net.minecraft.class_2960 SMOL = net.minecraft.class_2960.method_60655("multimod", "smol_people");

    private static void tick(net.minecraft.class_310 mc) {
        if (mc.field_1724 == null || mc.field_1687 == null || !DropHiderConfig.modEnabled) return;
        // 400 ticks is 20 seconds at 20 ticks per second, which matches the 60 ticks equal 3
        // seconds noted in autoFly.
        if (++ticks % 400 == 0) checkMinions(mc);
        autoFly(mc);
        for (net.minecraft.class_742 p : mc.field_1687.method_18456()) {
            if (p == mc.field_1724) continue;
            var inst = p.method_5996(net.minecraft.class_5134.field_47760);
            if (inst == null) continue;
            // The check for an existing modifier keeps the -0.4 modifier from being added twice,
            // and it is removed once smolPeople is turned off. The local player is skipped.
            boolean has = inst.method_6196(SMOL);
            if (DropHiderConfig.smolPeople && !has) {
                inst.method_26835(new net.minecraft.class_1322(SMOL, -0.4,
                        net.minecraft.class_1322.class_1323.field_6331));
            } else if (!DropHiderConfig.smolPeople && has) {
                inst.method_6200(SMOL);
            }
        }
        usageTick(mc);
    }

    // ---- Item usage countdown HUD ---------------------------------------------

    /** Ticks each hand has held the same item+usage, -1 = not tracked. */
    private static final int[] usageTicks = {-1, -1};
    /**
     * Index 0 tracks the main hand and index 1 the offhand, matching the hands array in usageTick
     * and renderUsage.
     */
    private static final String[] usageKey = {"", ""};

    // Memoized by the custom-data component instance.
    private static final Memo<net.minecraft.class_9279, int[]> USAGE = new Memo<>(256);

    /** OPSucht usage counter as {current, max} from the IW custom data. Null if none. */
    public static int[] usage(net.minecraft.class_1799 s) {
        net.minecraft.class_9279 cd = s.method_7960() ? null
                : s.method_58694(net.minecraft.class_9334.field_49628);
        if (cd == null) return null;
        // Lookups are keyed by the component instance, so the per-tick and per-frame calls on an
        // unchanged stack reuse one parse.
        return USAGE.get(cd, OpsuchtHelpers::parseUsage);
    }

    private static int[] parseUsage(net.minecraft.class_9279 cd) {
        net.minecraft.class_2487 root = cd.method_57461();
        net.minecraft.class_2487 iw = root.method_68568("IWCustomItems");
        net.minecraft.class_2487 u = iw.method_68568("usage");
        // A missing or zero max gives null, so only items with a real limit are counted; current 3
        // and max 10 give {3, 10}.
        int max = u.method_68083("max", 0);
        return max > 0 ? new int[]{u.method_68083("current", 0), max} : null;
    }

    private static void usageTick(net.minecraft.class_310 mc) {
        net.minecraft.class_1799[] hands = {mc.field_1724.method_6047(), mc.field_1724.method_6079()};
        for (int i = 0; i < 2; i++) {
            int[] u = usage(hands[i]);
            // The key joins the item with current/max, for example "…:3/10". One use changes the
            // key and restarts the counter at 0 (or -1 when there is no usage); an unchanged key
            // only keeps counting up.
            String key = u == null ? "" : hands[i].method_7909() + ":" + u[0] + "/" + u[1];
            if (!key.equals(usageKey[i])) { usageKey[i] = key; usageTicks[i] = u == null ? -1 : 0; }
            else if (usageTicks[i] >= 0) usageTicks[i]++;
        }
    }

    /**
     * Fading usage countdown above the hotbar: shown for 1.5 s after
     * a usage change, then fades (unless set to permanent).
     */
    public static void renderUsage(net.minecraft.class_332 g, net.minecraft.class_9779 delta) {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1690.field_1842 || mc.field_1755 != null
                || !DropHiderConfig.usageHud || !DropHiderConfig.modEnabled) return;
        net.minecraft.class_1799[] hands = {mc.field_1724.method_6047(), mc.field_1724.method_6079()};
        for (int i = 0; i < 2; i++) {
            int[] u = usage(hands[i]);
            if (u == null || usageTicks[i] < 0) continue;
            // permanent -> always visible; otherwise 1.5 s visible + 0.5 s fade
            float alpha = DropHiderConfig.usageHudPermanent ? 1f
                    : usageTicks[i] <= 30 ? 1f : 1f - (usageTicks[i] - 30) / 10f;
            if (alpha <= 0.05f) continue;
            // For current 3 and max 10 this shows "Haltbarkeit: 3/10" or "7 Nutzungen übrig"; the
            // remaining count never goes below zero.
            String text = DropHiderConfig.usageHudOpsuchtFormat
                    ? de.fenrilio.drophider.I18n.t("Haltbarkeit: ") + u[0] + "/" + u[1]
                    : Math.max(u[1] - u[0], 0) + de.fenrilio.drophider.I18n.t(" Nutzungen übrig");
            // just above the hotbar (offhand one row higher)
            int y = g.method_51443() - (i == 0 ? 80 : 92) - 9;
            // The alpha goes into the top byte and is joined with the colour 0x55FFFF; an alpha of
            // 0.5 gives 128 shifted left by 24.
            int a = Math.round(alpha * 255f) << 24;
            // The text is centred horizontally on half the screen width.
            g.method_25300(mc.field_1772, text, g.method_51421() / 2, y, a | 0x55FFFF);
        }
    }
}
