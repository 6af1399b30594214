package de.fenrilio.drophider.opsucht;

import com.google.gson.Gson;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.storage.Database;
import de.fenrilio.drophider.util.Memo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Marks collected/locked BattlePass rewards with a red X / lock. Rewards sit on
 * container slots 11-15 (free) and 29-33 (premium). The collected state is read
 * from the lore and remembered in battlepass.json, keyed by the tier shown in
 * slots 20-24 + row + reward name, so it is still drawn when the lore is missing.
 */
public final class BattlePass {

    private static final Path FILE = Database.directory().resolve("battlepass.json");
    private static final Gson GSON = new Gson();
    /**
     * Loaded lazily by saved(); holds only COLLECTED entries.
     */
    private static Map<String, Integer> saved;

    // Reward states read from the lore; only COLLECTED is persisted.
    private static final int NONE = 0;
    private static final int COLLECTED = 1;
    private static final int LOCKED = 2;

    /**
     * Caches the state per lore component, so the lore is not rescanned for every drawn slot.
     */
    private static final Memo<class_9290, Integer> STATE = new Memo<>(1024);
    private static final Pattern DIGITS = Pattern.compile("(\\d+)");

    // Result of the BattlePass check, cached per screen instance: title, item
    // name or lore containing "Battlepass".
    private static Object checkedScreen;
    private static boolean isBattlepass;

    private static boolean battlepassScreen(class_1703 handler) {
        class_437 screen = class_310.method_1551().field_1755;
        // A new screen resets the result; a positive result sticks for that screen, while a
        // negative one is rechecked on every call.
        if (screen != checkedScreen) {
            checkedScreen = screen;
            isBattlepass = false;
        }
        if (isBattlepass || screen == null) return isBattlepass;

        if (has(screen.method_25440().getString())) {
            isBattlepass = true;
            return true;
        }
        for (class_1735 slot : handler.field_7761) {
            // Player inventory and empty slots cannot mark the screen.
            if (slot.field_7871 instanceof class_1661 || slot.method_7677().method_7960()) continue;
            class_1799 stack = slot.method_7677();
            if (has(stack.method_7964().getString())) {
                isBattlepass = true;
                return true;
            }
            class_9290 lore = stack.method_58694(class_9334.field_49632);
            if (lore != null) for (class_2561 line : lore.comp_2400()) if (has(line.getString())) {
                isBattlepass = true;
                return true;
            }
        }
        return false;
    }

    /** Whether the open screen's title names the login streak. */
    private static boolean loginStreakScreen() {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen == null) return false;
        String title = class_124.method_539(screen.method_25440().getString());
        // Spaces are removed, so "Login Streak" matches as well.
        return title != null && title.toLowerCase(Locale.ROOT).replace(" ", "").contains("loginstreak");
    }

    private static boolean has(String text) {
        String plain = class_124.method_539(text);
        return plain != null && plain.toLowerCase(Locale.ROOT).contains("battlepass");
    }

    private static String key(class_1703 handler, class_1735 slot, class_1799 stack) {
        // The tier for a reward column is read from slots 20-24 for both rows.
        int col = slot.field_7874 <= 15 ? slot.field_7874 - 11 : slot.field_7874 - 29;
        String stars = "?";
        if (handler.field_7761.size() > 20 + col) {
            class_1799 tier = handler.field_7761.get(20 + col).method_7677();
            Matcher m = DIGITS.matcher(class_124.method_539(tier.method_7964().getString()));
            // Tier is the first digit run in the tier item's name ("Stufe 12" gives "12"), else
            // its stack count; "?" if the tier slot is empty or missing.
            stars = m.find() ? m.group(1) : tier.method_7960() ? "?" : String.valueOf(tier.method_7947());
        }
        // A key looks like "12|o|<reward name>"; "o" is the free row, "g" the premium row.
        return stars + "|" + (slot.field_7874 <= 15 ? "o" : "g") + "|"
                + class_124.method_539(stack.method_7964().getString());
    }

    /** Persisted collected keys (key -> COLLECTED), loaded lazily from FILE. */
    private static synchronized Map<String, Integer> saved() {
        if (saved == null) {
            saved = new HashMap<>();
            try {
                if (Files.exists(FILE)) {
                    // An untyped Gson map reads numbers as Double, hence intValue; a missing or
                    // unreadable file leaves the map empty and is not read again.
                    Map<String, Double> map = GSON.fromJson(Files.readString(FILE), Map.class);
                    if (map != null) map.forEach((k, v) -> {
                        if (v.intValue() == COLLECTED) saved.put(k, v.intValue());
                    });
                }
            } catch (Exception ignored) {
            }
        }
        return saved;
    }

    /** Forget a key whose lore no longer shows it as collected. */
    private static void forget(String key) {
        // No write when nothing was removed, since overlay calls this for every slot on every
        // frame.
        if (saved().remove(key) == null) return;
        write();
    }

    private static void remember(String key, int value) {
        Integer old = saved().put(key, value);
        // Unchanged entries skip the write; the Integer is unboxed, so the comparison is by value.
        if (old != null && old == value) return;
        write();
    }

    private static void write() {
        // Serialized on the caller's thread; only the file write runs asynchronously, and its
        // errors are dropped.
        String json = GSON.toJson(saved());
        CompletableFuture.runAsync(() -> {
            try {
                Files.createDirectories(FILE.getParent());
                Files.writeString(FILE, json);
            } catch (Exception ignored) {
            }
        });
    }

    /** Reward slots: free row 11-15, premium row 29-33. */
    private static boolean watched(int id) {
        return (id >= 11 && id <= 15) || (id >= 29 && id <= 33);
    }

    private static int state(class_1799 stack) {
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore == null) return NONE;
        return STATE.get(lore, component -> {
            boolean locked = false;
            for (class_2561 line : component.comp_2400()) {
                String text = class_124.method_539(line.getString());
                if (text == null) continue;
                String normalized = text.toLowerCase(Locale.ROOT).replace(" ", "");
                // Returns on the first collected line, so it wins over a pass line anywhere in the
                // lore.
                if (normalized.contains("bereitseingesammelt")) return COLLECTED;
                if (normalized.contains("oppass")) locked = true;
            }
            return locked ? LOCKED : NONE;
        });
    }

    public static void overlay(class_332 context, class_1703 handler, class_1735 slot) {
        if (!DropHiderConfig.battlepassMarks || !DropHiderConfig.modEnabled) return;
        // Login-streak screen: only collected rewards get a cross.
        if (!(slot.field_7871 instanceof class_1661) && loginStreakScreen()) {
            // Login streak: any non-inventory slot of any container, and nothing is persisted.
            if (!slot.method_7677().method_7960() && state(slot.method_7677()) == COLLECTED)
                cross(context, slot.field_7873, slot.field_7872);
            return;
        }
        if (!(handler instanceof class_1707)) return;
        if (slot.field_7871 instanceof class_1661 || !watched(slot.field_7874)) return;
        class_1799 stack = slot.method_7677();
        if (stack.method_7960() || !battlepassScreen(handler)) return;
        int st = state(stack);
        String key = key(handler, slot, stack);
        // The saved state is used only when the stack has no lore lines at all (every item carries
        // the lore component, empty by default, so its presence alone says nothing).
        class_9290 lines = stack.method_58694(class_9334.field_49632);
        if (lines != null && !lines.comp_2400().isEmpty()) {
            // Lore present: remember or forget the claim.
            if (st == COLLECTED) remember(key, st); else forget(key);
        } else if (saved().getOrDefault(key, NONE) == COLLECTED && !key.startsWith("?|")) {
            st = COLLECTED;
        }
        if (st == COLLECTED) cross(context, slot.field_7873, slot.field_7872);
        else if (st == LOCKED) lock(context, slot.field_7873, slot.field_7872);
    }

    /** Thick red X with a dark shadow, drawn over the slot. */
    private static void cross(class_332 context, int x, int y) {
        // Semi-transparent plate so the red X reads over the item.
        context.method_25294(x, y, x + 16, y + 16, 0x55000000);
        // Diagonals run from (x+1,y+1) to (x+14,y+14) and mirrored; each step is a 2x2 red square
        // over a 4x2 shadow.
        for (int i = 0; i < 14; i++) {
            int a = x + 1 + i, b = y + 1 + i, c = x + 14 - i;
            context.method_25294(a - 1, b, a + 3, b + 2, 0xFF3A0000);   // \ shadow
            context.method_25294(c - 1, b, c + 3, b + 2, 0xFF3A0000);   // / shadow
        }
        // A separate pass, so no shadow is drawn over an earlier red square.
        for (int i = 0; i < 14; i++) {
            int a = x + 1 + i, b = y + 1 + i, c = x + 14 - i;
            context.method_25294(a, b, a + 2, b + 2, 0xFFFF3030);        // \ red
            context.method_25294(c, b, c + 2, b + 2, 0xFFFF3030);        // / red
        }
    }

    /** Gold padlock with a grey shackle, drawn over the slot. */
    private static void lock(class_332 context, int x, int y) {
        // A dark translucent plate the lock sits on, so it reads over bright items.
        context.method_25294(x, y, x + 16, y + 16, 0x55000000);
        // The lock spans x+2 to x+14 and y+2 to y+15 inside the 16x16 slot.
        int lx = x + 3, ly = y + 2;
        // Shackle: dark outline with light inner highlights.
        context.method_25294(lx + 2, ly, lx + 8, ly + 1, 0xFF202020);    // top
        context.method_25294(lx + 1, ly + 1, lx + 3, ly + 6, 0xFF202020);    // left leg
        context.method_25294(lx + 7, ly + 1, lx + 9, ly + 6, 0xFF202020);    // right leg
        context.method_25294(lx + 3, ly + 1, lx + 7, ly + 2, 0xFFD8D8D8);    // top highlight
        context.method_25294(lx + 2, ly + 2, lx + 3, ly + 6, 0xFFD8D8D8);    // inner highlight
        context.method_25294(lx + 7, ly + 2, lx + 8, ly + 6, 0xFFD8D8D8);
        // Body, dark outline + gold fill + top highlight.
        context.method_25294(lx - 1, ly + 5, lx + 11, ly + 13, 0xFF202020);
        context.method_25294(lx, ly + 6, lx + 10, ly + 12, 0xFFFFC23A);
        context.method_25294(lx, ly + 6, lx + 10, ly + 7, 0xFFFFE08A);
        // Keyhole.
        context.method_25294(lx + 4, ly + 8, lx + 6, ly + 10, 0xFF402A00);
        context.method_25294(lx + 4, ly + 10, lx + 6, ly + 11, 0xFF402A00);
    }
}
