/*
 * Tracks minion upgrade timers read from container menus, reminds the player in chat when they
 * finish, and keeps the state in a JSON file. register loads that file first, then hooks join,
 * client tick, screen init and command registration. The screen hooks feed readUpgradeMenu and
 * learn, the tick hook passes due upgrades to remind, and each change to upgrades or known ends in
 * save. The callbacks share the static upgrades list and known set, and pending links the command
 * to the next overview screen: send sets it, and the overview's per-tick callback uses it only
 * within 15 seconds of being set.
 */
package de.fenrilio.drophider.opsucht;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.arguments.StringArgumentType;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.perf.Perf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_465;
import net.minecraft.class_5250;
import net.minecraft.class_642;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Opsucht minion-upgrade tracker plus the /minionupgrade command.
 *
 * Upgrade timers are read from each minion's upgrade menu and a chat reminder follows once an
 * upgrade is done. /minionupgrade runs /minion and, if a minion was named, clicks it in the
 * overview as soon as the overview's slots are filled.
 */
public final class MinionUpgrades {
    /**
     * doneAt is the wall-clock millisecond when the upgrade completes, and notified records
     * whether the first reminder went out; the record is immutable, so tick swaps in a new
     * instance rather than editing one.
     */
    public record Upgrade(String name, long doneAt, boolean notified) {}

    // one document: active upgrades plus the learned minion names (the default pair sits in code)
    private record Store(List<Upgrade> upgrades, List<String> known) {}

    /**
     * The parent directory is created again on every save, so it does not have to exist at
     * startup.
     */
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("multimod").resolve("minion-upgrades.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Group 1 is the count and group 2 the unit; plural forms share their singular's prefix, which
     * lets duration pick the factor with startsWith.
     */
    private static final Pattern PART = Pattern.compile("(\\d+)\\s*(Tag|Tage|Stunde|Stunden|Minute|Minuten|Sekunde|Sekunden)", Pattern.CASE_INSENSITIVE);

    // always offered as suggestions; whatever else turns up in /minion gets learned on top
    private static final List<String> DEFAULT = List.of("Holzfäller", "Netherarbeiter");

    /**
     * At most one entry per name, because readUpgradeMenu removes any same-named entry before
     * adding.
     */
    private static final List<Upgrade> upgrades = new ArrayList<>();
    /**
     * Case-insensitive ordering makes names that differ only by case count as one entry.
     */
    private static final TreeSet<String> known = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Zero means no join reminder is pending; join sets it, and tick resets it after one reminder
     * pass.
     */
    private static long joinedAt;
    private static int ticks;
    private static String pending; // minion the next /minion overview should open

    private static long pendingAt; // when that request was filed; it is dropped after 15 seconds

    private MinionUpgrades() {}

    public static void register() {
        load();
        ClientPlayConnectionEvents.JOIN.register((h, s, mc) -> joinedAt = System.currentTimeMillis());
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("MinionUpgrades", MinionUpgrades::tick));

        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof class_465<?> cs)) return;
            String title = class_124.method_539(screen.method_25440().getString());
            if (title == null) return;

            if (title.contains("Deine Minions")) {
                // A one-element array lets the lambda update the counter; -1 marks it done, and
                // later ticks then return at once.
                int[] wait = {0};
                ScreenEvents.afterTick(screen).register(sc -> {
                    if (wait[0] < 0) return;
                    wait[0]++;
                    // keep trying to click the requested minion until the slots are filled;
                    // give up after 60 ticks
                    if (pending != null && System.currentTimeMillis() - pendingAt < 15_000) {
                        if (openUpgrade(cs, pending)) {
                            pending = null;
                            learn(cs);
                            wait[0] = -1;
                            return;
                        }
                        if (wait[0] < 60) return;
                        class_310.method_1551().field_1724.method_7353(
                                class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                                        .method_10852(class_2561.method_43470(I18n.t("Minion nicht gefunden: ") + pending)
                                                .method_54663(0xFFFFFF)), false);
                        pending = null;
                    }
                    // Without a usable request, names are learned once on the tenth tick so the
                    // slots have time to fill; after the 60-tick give-up this runs in the same
                    // tick.
                    if (wait[0] < 10) return;
                    wait[0] = -1;
                    learn(cs);
                });
                return;
            }

            // the minion's name follows the last '»' in the menu title
            int i = title.lastIndexOf('»');
            // Example: "Minion » Holzfäller" yields "Holzfäller"; a title without '»' is used
            // whole. Every other container screen with a short title reaches here, so
            // readUpgradeMenu does the real filtering.
            String name = (i < 0 ? title : title.substring(i + 1)).trim();
            if (name.isEmpty() || name.length() > 40) return;
            int[] wait = {0};
            ScreenEvents.afterTick(screen).register(sc -> {
                if (wait[0] < 0) return;
                // The menu is read exactly once, on the tenth tick after init.
                if (++wait[0] < 10) return;
                wait[0] = -1;
                readUpgradeMenu(cs, name);
            });
        });

        // Without an argument only /minion is sent; the greedy argument allows names with spaces,
        // and that name is queued.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, reg) ->
                dispatcher.register(ClientCommandManager.literal("minionupgrade")
                        .executes(c -> send(""))
                        .then(ClientCommandManager.argument("minion", StringArgumentType.greedyString())
                                .suggests((c, b) -> {
                                    // Prefix match ignoring case, e.g. typing "net" suggests
                                    // "Netherarbeiter".
                                    String rest = b.getRemaining().toLowerCase(Locale.ROOT);
                                    for (String n : names()) if (n.toLowerCase(Locale.ROOT).startsWith(rest)) b.suggest(n);
                                    return b.buildFuture();
                                })
                                .executes(c -> send(StringArgumentType.getString(c, "minion"))))));
    }

    private static int send(String arg) {
        class_310 mc = class_310.method_1551();
        // When method_1562 is null, nothing is queued or sent, but the command still reports 1.
        if (mc.method_1562() == null) return 1;
        // file the request; the overview opened by /minion picks it up
        pending = arg.isBlank() ? null : arg.trim();
        pendingAt = System.currentTimeMillis();
        mc.method_1562().method_45730("minion");
        return 1;
    }

    // the minion overview shows one item per minion; click the named one
    private static boolean openUpgrade(class_465<?> cs, String name) {
        class_310 mc = class_310.method_1551();
        // Slots of class_1661 are skipped, and the first case-insensitive name match is clicked
        // with button 1 and field_7790. Returning false tells the caller to retry on the next
        // tick.
        for (class_1735 sl : cs.method_17577().field_7761) {
            if (sl.field_7871 instanceof class_1661) continue;
            String n = OpsuchtHelpers.minionName(sl.method_7677());
            if (n != null && n.equalsIgnoreCase(name)) {
                mc.field_1761.method_2906(cs.method_17577().field_7763, sl.field_7874,
                        1, class_1713.field_7790, mc.field_1724);
                return true;
            }
        }
        return false;
    }

    /**
     * Merges defaults and learned names in a fresh case-insensitive set, so duplicates collapse,
     * and returns a sorted copy.
     */
    private static List<String> names() {
        TreeSet<String> all = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        all.addAll(DEFAULT);
        all.addAll(known);
        return new ArrayList<>(all);
    }

    private static void learn(class_465<?> cs) {
        boolean changed = false;
        for (class_1735 sl : cs.method_17577().field_7761) {
            if (sl.field_7871 instanceof class_1661) continue;
            String n = OpsuchtHelpers.minionName(sl.method_7677());
            // known.add returns false for a name already present in any case, so the file is
            // written only when a new name appears.
            if (n != null && !n.isEmpty() && known.add(n)) changed = true;
        }
        if (changed) save();
    }

    // per-minion upgrade menu: the item 'Wird verbessert' carries the remaining duration
    private static void readUpgradeMenu(class_465<?> cs, String name) {
        boolean minionMenu = false;
        Long left = null;
        // Any lore line containing "Minion" marks the screen as a minion menu. A "Fertig in:" line
        // on an item whose name starts with "wird verbessert" sets the remaining time, and if
        // several match, the last one wins.
        for (class_1735 sl : cs.method_17577().field_7761) {
            if (sl.field_7871 instanceof class_1661) continue;
            class_1799 st = sl.method_7677();
            if (st.method_7960()) continue;
            String n = class_124.method_539(st.method_7964().getString());
            class_9290 lore = st.method_58694(class_9334.field_49632);
            if (lore == null) continue;
            for (class_2561 line : lore.comp_2400()) {
                String l = class_124.method_539(line.getString());
                if (l == null) continue;
                if (l.contains("Minion")) minionMenu = true;
                if (n != null && n.toLowerCase(Locale.ROOT).startsWith("wird verbessert") && l.startsWith("Fertig in:"))
                    left = duration(l);
            }
        }
        // ignore menus that show no sign of being a minion menu for an unknown name
        if (!minionMenu && left == null && !known.contains(name)) return;
        // Reading a timer is enough to learn the name, even when it was not in the overview.
        if (left != null) known.add(name);
        // The old entry is always replaced, so a menu with no timer, or with zero left, drops that
        // minion's tracked upgrade. Example: "Fertig in: 2 Stunden 5 Minuten" stores doneAt = now
        // + 7_500_000.
        upgrades.removeIf(u -> u.name().equalsIgnoreCase(name));
        if (left != null && left > 0) upgrades.add(new Upgrade(name, System.currentTimeMillis() + left, false));
        save();
    }

    /**
     * Adds up every number-unit pair found anywhere in the text; text without a match returns 0.
     * Example: "1 Tag 3 Stunden 20 Sekunden" gives 86_400_000 + 10_800_000 + 20_000 = 97_220_000.
     */
    static long duration(String s) {
        Matcher m = PART.matcher(s);
        long ms = 0;
        while (m.find()) {
            long v = Long.parseLong(m.group(1));
            String u = m.group(2).toLowerCase(Locale.ROOT);
            // Only "sekunde" is left once the other prefixes fail, since the pattern allows no
            // other unit.
            ms += v * (u.startsWith("tag") ? 86_400_000L : u.startsWith("stunde") ? 3_600_000L
                    : u.startsWith("minute") ? 60_000L : 1_000L);
        }
        return ms;
    }

    private static void tick(class_310 mc) {
        // The rest of the logic runs once every 20 client ticks.
        if (++ticks % 20 != 0) return;
        if (mc.field_1724 == null || !DropHiderConfig.minionUpgradeRemind || !DropHiderConfig.modEnabled) return;
        if (upgrades.isEmpty()) return;
        class_642 server = mc.method_1558();
        // Reminders fire only while the current server entry's field_3761 contains the checked
        // substring.
        if (server == null || server.field_3761 == null || !server.field_3761.toLowerCase(Locale.ROOT).contains("opsucht")) return;
        long now = System.currentTimeMillis();
        // 20 seconds after joining, finished upgrades are reminded once more even if already notified
        boolean joinReminder = joinedAt != 0 && now - joinedAt > 20_000;
        boolean changed = false;
        for (int i = 0; i < upgrades.size(); i++) {
            Upgrade u = upgrades.get(i);
            // Example: an upgrade that is done and notified, 25 seconds after join, is reminded
            // again, but nothing is saved because its flag does not change.
            if (u.doneAt() > now || u.notified() && !joinReminder) continue;
            remind(mc, u.name());
            if (!u.notified()) {
                // Finished entries stay in the list until the minion's menu is read again; only
                // the flag flips.
                upgrades.set(i, new Upgrade(u.name(), u.doneAt(), true));
                changed = true;
            }
        }
        // Also cleared when nothing was due; but if the list is empty, tick returns earlier, so
        // the reminder waits for a later tick.
        if (joinReminder) joinedAt = 0; // once per join is enough
        if (changed) save();
    }

    private static void remind(class_310 mc, String name) {
        String cmd = "/minionupgrade " + name;
        // The green bracketed part runs /minionupgrade with the name on click, which goes through
        // send and opens that minion in the overview; hovering shows the command.
        class_5250 msg = class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                .method_10852(class_2561.method_43470(I18n.t("Upgrade von ")).method_54663(0xFFFFFF))
                .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(I18n.t(" ist fertig – nächstes Upgrade möglich: ")).method_54663(0xFFFFFF))
                .method_10852(class_2561.method_43470("[" + I18n.t("Upgrade-Menü") + "]")
                        .method_27694(s -> s.method_36139(0x5AD07A).method_30938(true)
                                .method_10958(new class_2558.class_10609(cmd))
                                .method_10949(new class_2568.class_10613(
                                        class_2561.method_43470(I18n.t("Klick öffnet ") + cmd)))));
        mc.field_1724.method_7353(msg, false);
        mc.method_1483().method_4873(class_1109.method_4757(
                (class_3414) class_3417.field_14725.comp_349(), 1.2f, 0.7f));
    }

    private static void load() {
        try {
            // Runs once before any hook is registered, so callbacks see the stored data; a missing
            // file leaves both collections empty, and read or parse errors are ignored.
            if (!Files.exists(FILE)) return;
            Store s = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), new TypeToken<Store>() {}.getType());
            if (s == null) return;
            if (s.upgrades() != null) upgrades.addAll(s.upgrades());
            if (s.known() != null) known.addAll(s.known());
        } catch (Exception ignored) {}
    }

    private static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            // Rewrites the whole document each time, copying known into a list; write errors are
            // dropped, so the state in memory can differ from the file.
            Files.writeString(FILE, GSON.toJson(new Store(upgrades, new ArrayList<>(known))), StandardCharsets.UTF_8);
        } catch (Exception ignored) {}
    }
}
