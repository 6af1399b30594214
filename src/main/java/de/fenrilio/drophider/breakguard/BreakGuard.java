package de.fenrilio.drophider.breakguard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.guard.DropLock;
import de.fenrilio.drophider.perf.Perf;
import de.fenrilio.drophider.storage.WorldKey;
import de.fenrilio.drophider.util.ItemIds;
import de.fenrilio.drophider.util.TpReport;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10192;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1743;
import net.minecraft.class_1747;
import net.minecraft.class_1753;
import net.minecraft.class_1758;
import net.minecraft.class_1764;
import net.minecraft.class_1786;
import net.minecraft.class_1787;
import net.minecraft.class_1792;
import net.minecraft.class_1794;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_1820;
import net.minecraft.class_1821;
import net.minecraft.class_1835;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3928;
import net.minecraft.class_408;
import net.minecraft.class_7923;
import net.minecraft.class_8162;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Warns before your tools and weapons break.
 */
public final class BreakGuard {

    private static final Logger LOGGER = LoggerFactory.getLogger("multimod");
    private static final Path FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("multimod").resolve("break-items.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static final class Rule {
        public int threshold = -1;           // -1 = global default
        public boolean enchantedOnly = false;
        /** Interaction allowed for a listed item that has no durability. */
        public boolean interact = true;
        /** Throwing away allowed. */
        public boolean droppable = true;
    }

    /**
     * Insertion order is kept, so the file keeps its entry order across load and save.
     */
    private static final Map<String, Rule> items = new LinkedHashMap<>();
    /** Last known remaining durability per stack (keyed by slot+item+name). */
    private static final Map<String, Integer> lastRemaining = new HashMap<>();
    /** Stacks already warned, with the remaining durability at warning time. */
    private static final Map<String, Integer> warned = new HashMap<>();
    /** Automated command with timeout/retry. */
    private static final class Pending {
        final String type;       // "warn" | "repair" | "full"
        final String cmd;        // without the leading slash
        long notBefore;          // no send before this moment
        long sentAt;             // last send (0 = not sent yet)
        long watchUntil;         // watch window for teleport detection
        int tries;
        double x, y, z;
        Object level;
        String sub = "", reply = "";
        Pending(String type, String cmd, long notBefore) {
            this.type = type; this.cmd = cmd; this.notBefore = notBefore;
        }
    }

    /**
     * Keyed by command type, so there is at most one entry per type.
     */
    private static final Map<String, Pending> pending = new LinkedHashMap<>();
    /** Server rate-limit hint in the command reply ("warte erneut in 00:30" / "erneut in 30 Minuten"). */
    private static final Pattern COOLDOWN = Pattern.compile(
            "(?i)\\b(?:noch|warte|warten|erneut|cooldown|abklingzeit|erst in|wieder in)\\b\\D{0,40}?"
                    + "(?:(\\d+):(\\d{2})|(\\d+)\\s*(minuten|minute|min|sekunden|sekunde|sek|s)\\b)");
    /** Duration hint in a server teleport message ("in 5 Sekunden teleportieren"). */
    private static final Pattern SECONDS = Pattern.compile(
            "(?i)(\\d+)\\s*(?:sekunden|sekunde|sek|s)\\b");
    private static final Map<String, Long> lastCommand = new HashMap<>();
    private static boolean lastFullSlots, lastFullStacks;
    private static long lastFullWarn;
    private static long lastNotice;
    /** Durability history of the held stack for breakage prediction. */
    private static final Deque<long[]> samples = new ArrayDeque<>();
    private static String sampleKey = "";

    private BreakGuard() {
    }

    public static void register() {
        load();
        ClientReceiveMessageEvents.GAME.register((msg, overlay) -> onServerMessage(msg.getString()));
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("BreakGuard", BreakGuard::tick));
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (!level.method_8608()) return class_1269.field_5811;
            class_1799 stack = player.method_5998(hand);
            // Safety mode: no placing special items.
            if (DropHiderConfig.safetyMode && active() && stack.method_7909() instanceof class_1747
                    && isSafetyItem(stack)) {
                notice(stack, I18n.t("Sonderitem – Platzieren gesperrt (Safety Mode)"));
                return class_1269.field_5814;
            }
            // Offhand: a blocked item is refused for any right-click.
            if (hand != class_1268.field_5808) {
                if (DropHiderConfig.breakBlockOffhand && blocked(stack)) {
                    notice(stack); return class_1269.field_5814;
                }
                return class_1269.field_5811;
            }
            if (blocked(stack) && consumesOnBlock(stack,
                    level.method_8320(hit.method_17777()).method_26204())) {
                notice(stack); return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
        UseItemCallback.EVENT.register((player, level, hand) -> {
            if (!level.method_8608()) return class_1269.field_5811;
            class_1799 stack = player.method_5998(hand);
            // Offhand: a blocked item is refused for any right-click.
            if (hand != class_1268.field_5808) {
                if (DropHiderConfig.breakBlockOffhand && blocked(stack)) {
                    notice(stack); return class_1269.field_5814;
                }
                return class_1269.field_5811;
            }
            // Only right-click actions that actually consume durability.
            class_1792 it = stack.method_7909();
            if (blocked(stack) && (it instanceof class_1753 || it instanceof class_1764
                    || it instanceof class_1835 || it instanceof class_1787
                    || it instanceof class_1758)) {
                notice(stack); return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            if (!level.method_8608()) return class_1269.field_5811;
            class_1799 stack = player.method_5998(hand);
            // Offhand: a blocked item is refused for any right-click.
            if (hand != class_1268.field_5808) {
                if (DropHiderConfig.breakBlockOffhand && blocked(stack)) {
                    notice(stack); return class_1269.field_5814;
                }
                return class_1269.field_5811;
            }
            if (blocked(stack) && (stack.method_7909() instanceof class_1820
                    || stack.method_7909() instanceof class_8162)) {
                notice(stack); return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
    }

    public static boolean active() {
        return DropHiderConfig.isModuleActive(DropHiderConfig.Module.BREAK_GUARD);
    }

    public static boolean isArmor(class_1799 stack) {
        class_10192 eq = stack.method_58694(class_9334.field_54196);
        return eq != null && eq.comp_3174().method_46643();
    }

    /** Effective warning threshold for the stack, or -1 if no check applies. */
    public static int threshold(class_1799 stack) {
        if (stack.method_7960() || !stack.method_7963()) return -1;
        // Once any item is listed, the global breakOnlyEnchanted setting no longer applies; only
        // the rule's own enchantedOnly counts.
        if (!items.isEmpty()) {                          // named list: watch ONLY listed items
            Rule own = items.get(id(stack.method_7909()));
            if (own == null) return -1;
            if (own.enchantedOnly && !stack.method_7942()) return -1;
            return own.threshold < 0 ? fit(stack, DropHiderConfig.breakThreshold)
                    : (own.threshold >= stack.method_7936()
                            ? fit(stack, own.threshold) : own.threshold);
        }
        if (DropHiderConfig.breakOnlyEnchanted && !stack.method_7942()) return -1;
        return fit(stack, DropHiderConfig.breakThreshold);
    }

    /** Adapts the threshold to the item class and durability size. */
    private static int fit(class_1799 stack, int t) {
        // Fishing rod: own threshold, kept below the max durability.
        if (stack.method_7909() instanceof class_1787) {
            // The inner max keeps the result at 0 or more when the max durability is 0 or 1.
            return Math.min(DropHiderConfig.breakThresholdRod, Math.max(0, stack.method_7936() - 1));
        }
        // If the threshold covers a quarter or more of the durability,
        // warn at the last ~10% of the bar instead.
        int max = stack.method_7936();
        // With max 250, a threshold of 100 gives 400 >= 250, so it becomes round(25.0) = 25. With
        // max 5 and threshold 2 it becomes max(1, round(0.5)) = 1, so the result is never 0 here.
        if (max > 0 && t * 4 >= max) return Math.max(1, Math.round(max * 0.1f));
        return t;
    }

    /** Remaining durability points. */
    public static int remaining(class_1799 stack) {
        return stack.method_7936() - stack.method_7919();
    }

    public static Rule rule(class_1799 stack) {
        return stack.method_7960() ? null : items.get(id(stack.method_7909()));
    }

    /**
     * Is this a special item (named, enchanted, lore-lined)? Such items are
     * protected by the safety mode.
     */
    public static boolean isSafetyItem(class_1799 stack) {
        if (stack.method_7960()) return false;
        if (stack.method_57826(class_9334.field_49631) || stack.method_7942()) return true;
        // Lore counts only if it differs from the item's default lore.
        class_9290 lore =
                stack.method_58694(class_9334.field_49632);
        class_9290 def = stack.method_7909()
                .method_57347().method_58694(class_9334.field_49632);
        return lore != null && !lore.comp_2400().isEmpty()
                && !Objects.equals(lore, def);
    }

    /**
     * Does this stack count as worth protecting (UI markers)?
     * Listed or client warning threshold or safety item.
     */
    public static boolean isProtected(class_1799 stack) {
        if (stack.method_7960() || !active()) return false;
        if (rule(stack) != null) return true;
        if (threshold(stack) >= 0) return true;
        return DropHiderConfig.safetyMode && isSafetyItem(stack);
    }

    /**
     * Is dropping this stack blocked?
     * Sources: the global DropLock, a listed item that is not droppable,
     * and the safety mode (special items).
     */
    public static boolean dropBlocked(class_1799 stack) {
        if (stack.method_7960() || !DropHiderConfig.modEnabled) return false;
        if (DropLock.locked(stack)) return true;
        if (!active()) return false;
        Rule r = rule(stack);
        if (r != null && !r.droppable) return true;
        return DropHiderConfig.safetyMode && isSafetyItem(stack);
    }

    /** Would this stack become unusable at the current stage? */
    public static boolean blocked(class_1799 stack) {
        if (!active() || !DropHiderConfig.breakProtect || isArmor(stack)) return false;
        if (stack.method_7909() instanceof class_1819) return false;
        Rule r = rule(stack);
        // A listed item without durability and with interact=false is always blocked:
        // it never breaks, so the threshold-based check below would never catch it.
        if (r != null && !stack.method_7963() && stack.method_7936() <= 0
                && !r.interact) return true;
        int t = threshold(stack);
        // A threshold of 0 blocks only at 0 remaining; -1 never blocks.
        return t >= 0 && remaining(stack) <= t;
    }

    /**
     * Whether a right-click on this block actually consumes durability:
     * axes on strippable/scrapable blocks, shovels and hoes on soil;
     * flint and steel, shears and brushes on any block.
     */
    private static boolean consumesOnBlock(class_1799 stack, class_2248 block) {
        class_1792 item = stack.method_7909();
        String b = class_7923.field_41175.method_10221(block).method_12832();
        if (item instanceof class_1743) {
            return b.endsWith("_log") || b.endsWith("_wood") || b.endsWith("_stem")
                    || b.endsWith("_hyphae") || b.equals("bamboo_block") || b.contains("copper");
        }
        if (item instanceof class_1821) {
            return b.equals("grass_block") || b.contains("dirt") || b.equals("podzol")
                    || b.equals("mycelium") || b.contains("campfire");
        }
        if (item instanceof class_1794) {
            return b.equals("grass_block") || b.contains("dirt") || b.equals("dirt_path");
        }
        return item instanceof class_1820 || item instanceof class_1786
                || item instanceof class_8162;
    }

    /** Blocks an attack while the main-hand item is close to breaking. */
    public static boolean blocksAttack(class_1657 player) {
        class_1799 stack = player.method_6047();
        if (!blocked(stack)) return false;
        notice(stack);
        return true;
    }

    /** Public variant with freely chosen text; rate-limited. */
    public static void notice(class_1799 stack, String text) {
        long now = System.currentTimeMillis();
        // Both notice variants share lastNotice, so together they show at most one message per 1.5
        // s.
        if (now - lastNotice < 1500) return;
        lastNotice = now;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        mc.field_1724.method_7353(class_2561.method_43470("🛡 ")
                .method_27692(class_124.field_1061)
                .method_10852(stack.method_7964().method_27661().method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(": " + text).method_27692(class_124.field_1080)), true);
    }

    /** Single notice, rate-limited, with full item name. */
    private static void notice(class_1799 stack) {
        long now = System.currentTimeMillis();
        if (now - lastNotice < 1500) return;
        lastNotice = now;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        mc.field_1724.method_7353(class_2561.method_43470(I18n.t("🛡 Gesperrt: "))
                .method_27692(class_124.field_1061)
                .method_10852(stack.method_7964().method_27661().method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(I18n.t(" hat nur noch ") + remaining(stack)
                        + I18n.t(" Haltbarkeit – erst reparieren"))
                        .method_27692(class_124.field_1080)), true);
    }

    private static void tick(class_310 mc) {
        if (mc.field_1724 == null || !active()) return;
        class_1657 p = mc.field_1724;
        check(mc, "main", p.method_6047(), false);
        if (DropHiderConfig.breakArmor) {
            for (class_1304 slot : new class_1304[]{ class_1304.field_6169,
                    class_1304.field_6174, class_1304.field_6172, class_1304.field_6166 }) {
                check(mc, slot.method_5923(), p.method_6118(slot), true);
            }
        }
        sample(p.method_6047());
        inventoryFull(mc, p.method_31548());
        // Every 10 ticks, check warned stacks anywhere in the inventory for a repair.
        if (!warned.isEmpty() && mc.field_1687 != null && mc.field_1687.method_75260() % 10 == 0) {
            var inv = p.method_31548();
            for (int i = 0; i < inv.method_5439(); i++) {
                checkRepaired(mc, inv.method_5438(i));
            }
        }
        runPending(mc);
    }

    /** True once the stack is fully repaired and above the threshold. */
    private static boolean repairedEnough(class_1799 stack, int t, int atWarn) {
        return stack.method_7919() <= 0 && remaining(stack) > t;
    }

    /** Clears the warning of a repaired stack and runs the repair command (not for armor). */
    private static void checkRepaired(class_310 mc, class_1799 stack) {
        if (stack.method_7960() || !stack.method_7963()) return;
        String ident = identity(stack);
        Integer atWarn = warned.get(ident);
        if (atWarn == null) return;
        // A stack with no applicable threshold (-1) is treated as 0, so any fully repaired stack
        // clears its warning.
        int t = Math.max(0, threshold(stack));
        if (!repairedEnough(stack, t, atWarn)) return;
        warned.remove(ident);
        if (isArmor(stack)) return;
        chat(mc, "✔ " + stack.method_7964().getString() + I18n.t(" repariert"), class_124.field_1060);
        runCommand(mc, "repair", DropHiderConfig.breakCmdRepair);
    }

    private static String identity(class_1799 stack) {
        // Key independent of the slot: stacks move in the inventory.
        // The name tells apart items of the same type.
        return id(stack.method_7909()) + "|" + stack.method_7964().getString();
    }

    private static void check(class_310 mc, String slot, class_1799 stack, boolean armor) {
        int t = threshold(stack);
        if (t < 0) return;
        String ident = identity(stack);
        String key = slot + "|" + ident;
        int rem = remaining(stack);
        Integer last = lastRemaining.put(key, rem);
        // Runs before the edge check below, so a stack repaired since the last tick drops its
        // warning and can be warned again later.
        if (warned.containsKey(ident)) checkRepaired(mc, stack);
        // The first sighting only records state. A stack already at or below the threshold is
        // marked as warned, without a title, sound or command, and putIfAbsent keeps an earlier
        // value.
        if (last == null) {                               // first sighting
            if (rem <= t && !armor) warned.putIfAbsent(ident, rem);
            return;
        }
        // Early warning when crossing 2× the threshold.
        if (!armor && DropHiderConfig.breakPreWarn && t > 0 && last > t * 2 && rem <= t * 2 && rem > t) {
            mc.field_1724.method_7353(class_2561.method_43470("⚠ ").method_27692(class_124.field_1065)
                    .method_10852(stack.method_7964().method_27661().method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(I18n.t(": noch ") + rem + I18n.t(" Haltbarkeit"))
                            .method_27692(class_124.field_1065)), true);
            if (DropHiderConfig.breakSound) {
                mc.field_1724.method_5783(class_3417.field_14793.comp_349(), 0.6f, 1.2f);
            }
        }
        // Any jump that passes the threshold counts, so 50 → 5 still fires exactly once. Staying
        // below does not fire again.
        if (last > t && rem <= t) {                       // edge: exactly once on crossing
            warned.put(ident, rem);
            if (DropHiderConfig.breakTitle) {
                mc.field_1705.method_34001(5, 50, 15);
                mc.field_1705.method_34004(class_2561.method_43470(armor ? I18n.t("Rüstung-Warnung!")
                        : I18n.t("Werkzeug-Warnung!"))
                        .method_27695(class_124.field_1061, class_124.field_1067));
                mc.field_1705.method_34002(class_2561.method_43470(stack.method_7964().getString()
                        + I18n.t(" · noch ") + rem).method_27692(class_124.field_1080));
            }
            // Armor gets the title only, with no sound and no command.
            if (armor) return;
            if (DropHiderConfig.breakSound) {
                mc.field_1724.method_5783(class_3417.field_14833, 0.5f, 1.4f);
            }
            runCommand(mc, "warn", DropHiderConfig.breakCmdWarn);
        }
    }

    /** Full inventory check (only while the feature is on). */
    private static void inventoryFull(class_310 mc, class_1661 inv) {
        if (!DropHiderConfig.invFullWarn) {
            lastFullStacks = false; lastFullSlots = false; return;
        }
        boolean slots = true, stacks = true;
        // Only the first 36 slots count. An empty one means neither full-slots nor full-stacks,
        // and the loop ends early.
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) { stacks = false; slots = false; break; }
            if (s.method_7947() < s.method_7914()) stacks = false;
        }
        int mode = DropHiderConfig.invFullMode;
        long now = System.currentTimeMillis();
        boolean repeat = DropHiderConfig.invFullInterval > 0
                && now - lastFullWarn >= DropHiderConfig.invFullInterval * 60_000L;
        // Fires on the edge; with an interval, repeats while still full.
        boolean fireStacks = mode != 0 && stacks && (!lastFullStacks || repeat);
        boolean fireSlots = mode != 1 && slots && (!lastFullSlots || repeat) && !fireStacks;
        if (fireStacks || fireSlots) lastFullWarn = now;
        if (fireStacks || fireSlots) {
            if (DropHiderConfig.breakTitle) {
                mc.field_1705.method_34001(5, 40, 10);
                mc.field_1705.method_34004(class_2561.method_43470(I18n.t("Inventar voll!"))
                        .method_27695(class_124.field_1061, class_124.field_1067));
                mc.field_1705.method_34002(class_2561.method_43470(fireStacks ? I18n.t("alle Stapel voll")
                        : I18n.t("alle Slots belegt")).method_27692(class_124.field_1080));
            }
            if (DropHiderConfig.breakSound) {
                mc.field_1724.method_5783(class_3417.field_14622.comp_349(), 0.8f, 0.8f);
            }
            runCommand(mc, "full", DropHiderConfig.breakCmdInvFull);
        }
        lastFullSlots = slots;
        lastFullStacks = stacks;
    }

    /** Queues an automatic server command; sending, retries and teleport detection happen in runPending. */
    private static void runCommand(class_310 mc, String type, String command) {
        if (command == null || command.isBlank() || mc.method_1562() == null) return;
        long now = System.currentTimeMillis();
        Long last = lastCommand.get(type);
        // At most one queued command per type every 5 s. A new one replaces any pending entry of
        // that type, which resets its tries.
        if (last != null && now - last < 5000) return;    // anti-spam
        lastCommand.put(type, now);
        // A leading slash is removed because the command is sent without one.
        String cmd = command.trim().startsWith("/")
                ? command.trim().substring(1) : command.trim();
        // Delay before sending: 1.5 s for a repair, 0.3 s otherwise.
        pending.put(type, new Pending(type, cmd, now + ("repair".equals(type) ? 1500 : 300)));
    }

    private static void runPending(class_310 mc) {
        if (pending.isEmpty() || mc.field_1724 == null || mc.method_1562() == null
                || mc.field_1687 == null) return;
        long now = System.currentTimeMillis();
        Iterator<Pending> it = pending.values().iterator();
        while (it.hasNext()) {
            Pending q = it.next();
            // Once sent, an entry waits here. Unsent entries fall through to the send block below.
            if (q.sentAt > 0) {
                // Repairs end with a detected teleport or after the last try;
                // other commands are dropped once their watch window ends.
                if (!"repair".equals(q.type)) {
                    if (now > q.watchUntil) it.remove();
                    continue;
                }
                var pl = mc.field_1724;
                double dx = pl.method_23317() - q.x, dy = pl.method_23318() - q.y, dz = pl.method_23321() - q.z;
                String sub = WorldKey.subServer(mc);
                // A change of level object or sub-server, or moving more than 4 blocks (squared
                // distance > 16), counts as the teleport having happened.
                if (mc.field_1687 != q.level || !sub.equals(q.sub)
                        || dx * dx + dy * dy + dz * dz > 16) {
                    LOGGER.info("Auto-Befehl /{}: Teleport erkannt", q.cmd);
                    it.remove();
                    continue;
                }
                // The window is 6 s from sending; a teleport announcement can extend it.
                if (now < q.watchUntil) continue;          // keep watching
                // Timeout: report, then retry (at most 3 tries).
                TpReport.send("Break-Schutz Rückkehr", q.cmd, q.tries,
                        q.tries >= 3 ? "kein Teleport nach 3 Versuchen"
                                : "kein Teleport innerhalb der Wartezeit", q.reply);
                // With tries counted at send, this gives up after the third send has timed out, so
                // a repair is sent at most 3 times.
                if (q.tries >= 3) {
                    chat(mc, I18n.t("Auto-Befehl /") + q.cmd
                            + I18n.t(" hat dich nicht teleportiert – bitte selbst ausführen."),
                            class_124.field_1061);
                    LOGGER.info("Auto-Befehl /{}: nach {} Versuchen kein Teleport", q.cmd, q.tries);
                    it.remove();
                    continue;
                }
                // Clearing sentAt sends the entry back through the send path after 2 s.
                q.sentAt = 0;                              // retry
                q.notBefore = now + 2000;
                continue;
            }
            if (now < q.notBefore) continue;
            // Send only with no screen or the chat open, never while the level is loading.
            if (mc.field_1755 != null && !(mc.field_1755 instanceof class_408)) continue;
            if (mc.field_1755 instanceof class_3928) continue;
            // The position, level and sub-server are captured at send time as the reference for
            // teleport detection.
            q.tries++;
            q.sentAt = now;
            q.watchUntil = now + 6000;
            q.x = mc.field_1724.method_23317(); q.y = mc.field_1724.method_23318(); q.z = mc.field_1724.method_23321();
            q.level = mc.field_1687;
            q.sub = WorldKey.subServer(mc);
            // Only replies to the current try are reported.
            q.reply = "";
            mc.method_1562().method_45730(q.cmd);
            chat(mc, I18n.t("Auto-Befehl: /") + q.cmd + (q.tries > 1 ? " (" + q.tries + ".)" : ""),
                    class_124.field_1080);
            LOGGER.info("Auto-Befehl /{} gesendet (Versuch {})", q.cmd, q.tries);
        }
    }

    /** Parses server replies to a freshly sent command for cooldown and teleport hints. */
    private static void onServerMessage(String text) {
        if (pending.isEmpty() || text == null) return;
        long now = System.currentTimeMillis();
        String plain = class_124.method_539(text);
        // Messages from chat() carry this prefix, so the mod's own "Auto-Befehl" line is not taken
        // as the server's reply.
        if (plain == null || plain.startsWith("MULTIMOD »")) return;     // no own feedback
        for (Pending q : pending.values()) {
            // Every entry sent within the last 4 s takes the same message, so two commands sent
            // close together can both react to one reply.
            if (q.sentAt <= 0 || now - q.sentAt > 4000) continue;       // only shortly after the send
            // The reply is cut to 250 characters for the report.
            q.reply = plain.length() > 250 ? plain.substring(0, 250) : plain;
            Matcher c = COOLDOWN.matcher(plain);
            if (c.find()) {                                              // server rate-limit in the reply
                // "00:30" gives (0·60 + 30)·1000 = 30000 ms. "5 min" gives 5·60000 = 300000 ms.
                // Unit words starting with "min" mean minutes; all others mean seconds.
                long ms = c.group(1) != null
                        ? (Long.parseLong(c.group(1)) * 60 + Long.parseLong(c.group(2))) * 1000L
                        : Long.parseLong(c.group(3))
                                * (c.group(4).toLowerCase(Locale.ROOT).startsWith("min") ? 60_000L : 1_000L);
                // Hints of 0 or over 10 minutes are ignored. "30 Minuten" is 1800000 ms, so it
                // does not re-queue, and the teleport branch is skipped as well.
                if (ms > 0 && ms <= 10 * 60_000L) {
                    // A wait hint means the repair command failed: report it right away.
                    if ("repair".equals(q.type)) {
                        TpReport.send(
                                "Break-Schutz Rückkehr", q.cmd, q.tries,
                                "Wartezeit/Abklingzeit " + ms / 1000 + " s – wird wiederholt", plain);
                    }
                    q.sentAt = 0;                                        // re-queue after the wait
                    // The extra 500 ms puts the resend after the server's wait. The chat shows
                    // ms/1000 + 1, so 30000 ms is shown as 31 s.
                    q.notBefore = now + ms + 500;
                    chat(mc(), I18n.t("Auto-Befehl /") + q.cmd + I18n.t(" – Wartezeit, neuer Versuch in ")
                            + (ms / 1000 + 1) + " s", class_124.field_1080);
                }
            } else if (plain.toLowerCase(Locale.ROOT).contains("teleport")) {
                // Server announced a teleport: extend the watch window by the
                // announced seconds (at most 30) plus 3 s slack.
                Matcher w = SECONDS.matcher(plain);
                // Without a number, 5 s is assumed, so the window runs to at least now + 8 s. "60
                // Sekunden" is capped to 30 s, which gives now + 33 s.
                int secs = w.find() ? Integer.parseInt(w.group(1)) : 5;
                // The max only ever lengthens the window, never shortens it.
                q.watchUntil = Math.max(q.watchUntil, now + Math.min(secs, 30) * 1000L + 3000L);
            }
            // Other replies: the watch window times the command out.
        }
    }

    private static class_310 mc() { return class_310.method_1551(); }

    private static void chat(class_310 mc, String text, class_124 color) {
        if (mc.field_1724 != null) mc.field_1724.method_7353(
                class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
                        .method_10852(class_2561.method_43470(text).method_27692(color)), false);
    }

    // ---- breakage prediction ----

    private static void sample(class_1799 stack) {
        if (stack.method_7960() || !stack.method_7963()) {
            samples.clear(); sampleKey = ""; return;
        }
        String key = identity(stack);
        // Switching to a different stack identity drops the old history.
        if (!key.equals(sampleKey)) { samples.clear(); sampleKey = key; }
        long now = System.currentTimeMillis();
        int rem = remaining(stack);
        // A point is added only when the remaining durability changes, so the last timestamp is
        // the time of the last wear.
        if (samples.isEmpty() || samples.peekLast()[1] != rem) {
            samples.addLast(new long[]{ now, rem });
        }
        // Points older than 2 minutes are dropped from the front.
        while (!samples.isEmpty() && now - samples.peekFirst()[0] > 120_000) {
            samples.removeFirst();                        // 2-minute window
        }
    }

    /** Estimated seconds until warning threshold; -1 without enough data. */
    public static long secondsUntilWarning(class_1799 stack) {
        int t = Math.max(0, threshold(stack));
        // The estimate applies only to the stack currently sampled in the main hand.
        if (!identity(stack).equals(sampleKey) || samples.size() < 2) return -1;
        long[] first = samples.peekFirst(), last = samples.peekLast();
        double used = first[1] - last[1];             // durability used up
        double secs = (last[0] - first[0]) / 1000.0;
        if (used <= 0 || secs <= 0) return -1;        // no wear recently
        // No wear for over 30 s makes the rate stale.
        if (System.currentTimeMillis() - last[0] > 30_000) return -1;  // stale
        // Example: (t0, 100) and (t0 + 20 s, 80) give 20 points in 20 s, which is 1 point per
        // second. With 80 remaining and a threshold of 10, that is 70 s.
        return Math.max(0, Math.round((remaining(stack) - t) / (used / secs)));
    }

    // ---- list ----

    private static String id(class_1792 item) {
        return ItemIds.of(item);
    }

    public static Map<String, Rule> items() {
        // The map is a copy, but the Rule objects are the live ones. Edits to them apply at once
        // and are written only by changed().
        return new LinkedHashMap<>(items);
    }

    /** Toggle: present and watched → off; absent → on. Returns the new watch state. */
    public static boolean toggle(class_1792 item) {
        String id = id(item);
        // remove returns null when the item was absent, so absent means added with default rules
        // and present means removed.
        boolean added = items.remove(id) == null;
        if (added) items.put(id, new Rule());
        save();
        return added;
    }

    public static void changed() { save(); }

    public static void setThreshold(String id, int value) {
        Rule r = items.get(id);
        if (r != null) { r.threshold = value; save(); }
    }

    public static void remove(String id) {
        if (items.remove(id) != null) save();
    }

    public static void load() {
        // Clearing first means a missing file leaves the list empty, which switches threshold()
        // back to the global settings.
        items.clear();
        try {
            if (!Files.exists(FILE)) return;
            JsonObject o = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                Rule r;
                // A plain number keeps all other rule fields at their defaults. A primitive that
                // is not a number throws and ends loading, but entries read before it stay in the
                // list.
                if (e.getValue().isJsonPrimitive()) {          // plain number: value = threshold
                    r = new Rule();
                    r.threshold = e.getValue().getAsInt();
                } else {
                    // Rule has public fields → Gson (de)serialises them directly.
                    r = GSON.fromJson(e.getValue(), Rule.class);
                }
                items.put(e.getKey(), r);
            }
        } catch (Exception e) {
            LOGGER.warn("Break-Schutz-Liste nicht lesbar: {}", e.toString());
        }
    }

    private static void save() {
        JsonObject o = new JsonObject();
        // Every rule is written as an object, so plain-number entries are rewritten in object form
        // on the next save.
        items.forEach((k, v) -> o.add(k, GSON.toJsonTree(v)));
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(o), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOGGER.warn("Break-Schutz-Liste nicht speicherbar: {}", e.toString());
        }
    }
}
