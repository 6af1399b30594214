package de.fenrilio.drophider.opsucht;

import de.fenrilio.drophider.DropHiderConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_124;

/**
 * Pet slot in the survival inventory showing the active pet (or a
 * placeholder item). Clicking it issues {@code /pet}. The active pet is
 * picked up from the pet menu or the activation chat line and persisted
 * to {@code pet.dat} in the database directory.
 */
public final class PetSlot {

    private PetSlot() {}

    /** OPSucht prints "Du hast dein Haustier [Name] aktiviert". */
    private static final Pattern ACTIVATED = Pattern.compile("Du hast dein Haustier (.+?) aktiviert");

    /** The active pet item (null = none). */
    private static net.minecraft.class_1799 pet;

    /** Shown when no pet is active. */
    private static final net.minecraft.class_1799 NO_PET = new net.minecraft.class_1799(net.minecraft.class_1802.field_8077);

    /** Pet last selected in the pet menu, cleaned - becomes the pet on activation. */
    private static net.minecraft.class_1799 lastClicked;
    /** Whether {@link #pet} was already loaded from disk. */
    private static boolean loaded;

    /** Register the inventory slot, the pet menu scan and the chat handling. */
    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            if (!(screen instanceof net.minecraft.class_465<?> acs)) return;
            var a = (de.fenrilio.drophider.mixin.ContainerScreenAccess) acs;
            // persistent slot inside the survival inventory
            if (screen instanceof net.minecraft.class_490) {
                // Reads the position each frame, so the slot follows the inventory's current
                // placement.
                ScreenEvents.afterBackground(screen).register(
                        (s, g, mx, my, pt) -> render(g, a.multimod$leftPos(), a.multimod$topPos(), mx, my));
                // Returning false cancels the click. That happens only when method_74245 returns 0
                // and click() consumed it.
                ScreenMouseEvents.allowMouseClick(screen).register(
                        (s, e) -> e.method_74245() != 0
                                || !click(a.multimod$leftPos(), a.multimod$topPos(), e.comp_4798(), e.comp_4799()));
                // The survival inventory never gets the pet menu scan.
                return;
            }
            String title = class_124.method_539(screen.method_25440().getString());
            // Screens without "Haustiere" in the title get no pet hooks.
            if (title == null || !title.contains("Haustiere")) return;
            boolean favorites = title.contains("Lieblingshaustiere");

            // a pet carrying the "Aktiv" lore line is the active one;
            // scan for a while after opening, stop after the first hit
            int[] ticks = {0};
            ScreenEvents.afterTick(screen).register(s -> {
                // -1 after a hit stops the scan; otherwise it gives up after 60 ticks.
                if (ticks[0] < 0 || ++ticks[0] > 60) return; // ~3 s window
                for (net.minecraft.class_1735 slot : acs.method_17577().field_7761) {
                    net.minecraft.class_1799 st = slot.method_7677();
                    if (st.method_7960() || name(st) == null) continue;
                    // Exact match after stripping, so a longer line that only contains "Aktiv"
                    // does not count.
                    if (lore(st).stream().anyMatch(l -> l.strip().equals("Aktiv"))) {
                        setPet(clean(st));
                        ticks[0] = -1; // found it - stop scanning
                        return;
                    }
                }
            });

            // remember the clicked pet if it can be selected: in favorites
            // by the item component, otherwise by the "Haustier auswählen" lore line
            ScreenMouseEvents.beforeMouseClick(screen).register((s, e) -> {
                net.minecraft.class_1735 slot = a.multimod$hoveredSlot();
                if (slot == null || slot.method_7677().method_7960() || name(slot.method_7677()) == null) return;
                net.minecraft.class_1799 st = slot.method_7677();
                boolean selectable = favorites
                        ? st.method_57826(net.minecraft.class_9334.field_49637)
                        : lore(st).stream().anyMatch(l -> l.contains("Haustier auswählen"));
                // A click on a non-selectable item keeps the previously remembered pet.
                if (selectable) lastClicked = clean(st);
            });
        });

        // activation and removal chat lines
        ClientReceiveMessageEvents.GAME.register((msg, overlay) -> {
            if (overlay) return;
            String text = class_124.method_539(msg.getString());
            if (text == null) return;
            // Clears any pending click and, through setPet(null), deletes the file.
            if (text.contains("Dein Haustier wurde entfernt")) {
                lastClicked = null;
                setPet(null);
                return;
            }
            Matcher m = ACTIVATED.matcher(text);
            if (m.find()) {
                // Without a prior selectable click the shown pet stays unchanged. lastClicked is
                // cleared either way, so a later activation cannot reuse it.
                if (lastClicked != null) setPet(lastClicked);
                lastClicked = null;
            }
        });
    }

    private static String name(net.minecraft.class_1799 st) {
        net.minecraft.class_2561 c = st.method_58694(net.minecraft.class_9334.field_49631);
        if (c == null) return null;
        String n = class_124.method_539(c.getString());
        // Blank names count as none; others are trimmed.
        return n == null || n.isBlank() ? null : n.trim();
    }

    /** Plain lore lines with formatting stripped. */
    private static java.util.List<String> lore(net.minecraft.class_1799 st) {
        net.minecraft.class_9290 lore = st.method_58694(net.minecraft.class_9334.field_49632);
        List<String> out = new ArrayList<>();
        if (lore != null) for (net.minecraft.class_2561 l : lore.comp_2400()) {
            String s = class_124.method_539(l.getString());
            if (s != null) out.add(s);
        }
        return out;
    }

    /** Copy of the item with the lore reduced to the "Effekt:" lines. */
    private static net.minecraft.class_1799 clean(net.minecraft.class_1799 st) {
        // Works on a copy, so the stack in the menu keeps its lore.
        net.minecraft.class_1799 c = st.method_7972();
        net.minecraft.class_9290 lore = c.method_58694(net.minecraft.class_9334.field_49632);
        if (lore != null) {
            List<net.minecraft.class_2561> keep = new ArrayList<>();
            for (net.minecraft.class_2561 l : lore.comp_2400()) {
                String s = class_124.method_539(l.getString());
                // Leading spaces are stripped before the test. Lore is replaced even when nothing
                // is kept, which leaves it empty.
                if (s != null && s.strip().startsWith("Effekt:")) keep.add(l);
            }
            c.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(keep));
        }
        return c;
    }

    /** Record the pet and persist it. */
    private static void setPet(net.minecraft.class_1799 st) {
        pet = st;
        save();
    }

    // ---- persistent inventory slot ---------------------------------------

    private static boolean hit(int left, int top, double x, double y) {
        // An 18x18 box with half-open bounds: x from left+76 up to left+93 hits, left+94 does not.
        return x >= left + 76 && x < left + 94 && y >= top + 7 && y < top + 25;
    }

    /** Draw the slot with the active pet (or the placeholder) and its tooltip. */
    private static void render(net.minecraft.class_332 g, int left, int top, int mx, int my) {
        if (!DropHiderConfig.petSlot || !DropHiderConfig.modEnabled) return;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null) return;
        // Loaded on the first render with a world present, since decoding needs the world's
        // registries.
        load();
        int x = left + 76, y = top + 7;
        // Two dark edges on top and left, two white edges on bottom and right, then a 16x16 grey
        // fill.
        g.method_25294(x, y, x + 18, y + 1, 0xFF373737);
        g.method_25294(x, y + 1, x + 1, y + 18, 0xFF373737);
        g.method_25294(x + 1, y + 17, x + 18, y + 18, 0xFFFFFFFF);
        g.method_25294(x + 17, y + 1, x + 18, y + 17, 0xFFFFFFFF);
        g.method_25294(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B);
        // placeholder when no pet is active
        net.minecraft.class_1799 show = pet != null ? pet : NO_PET;
        g.method_51427(show, x + 1, y + 1);
        g.method_51431(mc.field_1772, show, x + 1, y + 1);
        if (hit(left, top, mx, my)) {
            // The hover highlight covers only the inner 16x16 area.
            g.method_25294(x + 1, y + 1, x + 17, y + 17, 0x80FFFFFF);
            if (pet != null) {
                g.method_51446(mc.field_1772, pet, mx, my);
            } else {
                g.method_51434(mc.field_1772, java.util.List.of(
                        net.minecraft.class_2561.method_43470(de.fenrilio.drophider.I18n.t("Kein Pet aktiv."))
                                .method_27692(net.minecraft.class_124.field_1080),
                        net.minecraft.class_2561.method_43470(de.fenrilio.drophider.I18n.t("Klicke um Pet zu ändern"))
                                .method_27692(net.minecraft.class_124.field_1060)), mx, my);
            }
        }
    }

    /** A click on the slot issues /pet; returns whether the click was consumed. */
    private static boolean click(int left, int top, double x, double y) {
        if (!DropHiderConfig.petSlot || !DropHiderConfig.modEnabled) return false;
        if (hit(left, top, x, y)) {
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            // Without a connection the click is not consumed and passes on.
            if (mc.method_1562() == null) return false;
            mc.method_1562().method_45730("pet");
            return true;
        }
        return false;
    }

    private static java.nio.file.Path file() {
        return de.fenrilio.drophider.storage.Database.directory().resolve("pet.dat");
    }

    /** Load the pet item from the file once, as soon as a world is present. */
    private static void load() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (loaded || mc.field_1687 == null) return;
        // Set before reading, so a failed read is not retried.
        loaded = true; // attempt only once, regardless of the outcome
        try {
            if (!java.nio.file.Files.exists(file())) return;
            net.minecraft.class_2487 root = net.minecraft.class_2507.method_30613(
                    file(), net.minecraft.class_2505.method_53898());
            var ops = mc.field_1687.method_30349()
                    .method_57093(net.minecraft.class_2509.field_11560);
            // A file without "stack", as written when encoding failed, gives no pet. A decode
            // failure also leaves it null.
            if (root.method_10545("stack")) {
                pet = net.minecraft.class_1799.field_24671
                        .parse(ops, root.method_10580("stack")).result().orElse(null);
            }
        } catch (Exception ignored) {}
    }

    /** Persist the pet to the file, deleting it when there is none. */
    private static void save() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Without a world nothing is written, but the in-memory pet has already changed.
        if (mc.field_1687 == null) return;
        // Prevents a later load() from replacing this newer pet with the file's older content.
        loaded = true;
        try {
            java.nio.file.Files.createDirectories(file().getParent());
            if (pet == null) {
                java.nio.file.Files.deleteIfExists(file());
                return;
            }
            var ops = mc.field_1687.method_30349()
                    .method_57093(net.minecraft.class_2509.field_11560);
            net.minecraft.class_2487 root = new net.minecraft.class_2487();
            // If encoding fails, the file is written without "stack", and load reads that as no
            // pet.
            net.minecraft.class_1799.field_24671.encodeStart(ops, pet)
                    .result().ifPresent(t -> root.method_10566("stack", t));
            net.minecraft.class_2507.method_30614(root, file());
        } catch (Exception ignored) {}
    }
}
