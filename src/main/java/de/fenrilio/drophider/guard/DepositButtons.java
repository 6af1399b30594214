package de.fenrilio.drophider.guard;

import com.google.gson.Gson;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.ScreenKind;
import de.fenrilio.drophider.breakguard.BreakGuard;
import de.fenrilio.drophider.chesttracker.InteractionTracker;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.mixin.ContainerScreenAccess;
import de.fenrilio.drophider.storage.WorldKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_465;
import net.minecraft.class_481;

/**
 * Three quick-action buttons at the upper right of open container UIs:
 *
 * <ul>
 *   <li><b>lock</b> toggles a per-inventory flag: items guarded by {@link BreakGuard}
 *       can't be put into a locked inventory.</li>
 *   <li><b>deposit</b> moves all unprotected, unlocked inventory items in;
 *       armour, offhand, hotbar (if configured), locked slots and guarded items aren't touched.</li>
 *   <li><b>withdraw</b> appears once you've deposited through the button and
 *       pulls back the recorded amounts from the slots they went into.</li>
 * </ul>
 */
public final class DepositButtons {

    private DepositButtons() {}

    /** Remembered deposit for withdraw: which container slot got an amount of which item. */
    private record Entry(int slot, class_1799 sample, int amount) {}

    /** Pending withdraw bookkeeping per world+container — kept in memory only. */
    private static final Map<String, List<Entry>> deposits = new HashMap<>();

    /** Locked inventories, persisted across login sessions (multimod/locked-inventories.json). */
    private static final Path LOCK_FILE = FabricLoader.getInstance().getConfigDir()
        .resolve("multimod").resolve("locked-inventories.json");
    /**
     * This stays null until locked() first loads it, so the file is read only once per session.
     */
    private static Set<String> locked;

    private static String openKey;
    private static int openContainer = -1;
    private static long lastNotice;

    private static final int SIZE = 14;

    public static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, w, h) -> {
            // Creative screens are left out, so no hooks are registered on them.
            if (!(screen instanceof class_465<?> hs) || screen instanceof class_481) return;

            class_2338 pos = InteractionTracker.peekAny();
            String world = WorldKey.current(client).key();
            // The block position is the key when one is known; otherwise the screen title is used.
            // Two containers with the same title in the same world then share one lock and one
            // deposit list.
            String key = world + "|" + (pos != null ? pos.method_23854()
                : "title:" + screen.method_25440().getString());
            openKey = key;
            // blocksClick uses this menu id to ignore clicks that belong to any other open menu.
            openContainer = hs.method_17577().field_7763;

            ScreenEvents.afterBackground(screen).register((s, graphics, mx, my, delta) ->
                render(hs, key, graphics, mx, my));
            // only handled left-clicks are swallowed, the rest pass on
            ScreenMouseEvents.allowMouseClick(screen).register((s, click) ->
                click.method_74245() != 0 || !click(hs, key, click.comp_4798(), click.comp_4799()));
        });
    }

    private static boolean active(class_465<?> hs) {
        return DropHiderConfig.depositButtons
            && DropHiderConfig.modEnabled
            && ScreenKind.of(hs) == ScreenKind.STORAGE;
    }

    private static Set<String> locked() {
        // A missing, unreadable or malformed file leaves the set empty instead of failing, and the
        // error is not reported.
        if (locked == null) {
            locked = new HashSet<>();
            try {
                if (Files.exists(LOCK_FILE)) {
                    String[] arr = new Gson().fromJson(Files.readString(LOCK_FILE), String[].class);
                    if (arr != null) locked.addAll(List.of(arr));
                }
            } catch (Exception ignored) {
            }
        }
        return locked;
    }

    private static void saveLocked() {
        try {
            Files.createDirectories(LOCK_FILE.getParent());
            // The whole set is rewritten on every toggle.
            Files.writeString(LOCK_FILE, new Gson().toJson(locked().toArray(new String[0])));
        } catch (Exception ignored) {
            // non-critical UI state anyway
        }
    }

    /**
     * Decides whether a slot click in the open container must be blocked: clicks that would put or
     * swap a guarded item into a locked inventory — covering shift-click, hotkey swaps, offhand
     * swaps and placing from the cursor.
     */
    public static boolean blocksClick(int containerId, int slotId, int button, class_1713 type, class_1657 player) {
        // Blocking applies only while the tracked menu is open, the mod is on and its key is
        // locked. Any other case lets the click through.
        if (openKey == null || containerId != openContainer) return false;
        if (!DropHiderConfig.modEnabled || !locked().contains(openKey)) return false;
        class_1703 menu = player.field_7512;
        if (menu == null || menu.field_7763 != containerId
            || slotId < 0 || slotId >= menu.field_7761.size()) return false;
        class_1735 slot = menu.field_7761.get(slotId);
        boolean block = false;
        if (type == class_1713.field_7794 && slot.field_7871 instanceof class_1661
            && BreakGuard.isProtected(slot.method_7677())) {
            block = true; // shift-click of a protected item into the locked inventory
        }
        if (type == class_1713.field_7791 && !(slot.field_7871 instanceof class_1661)
            && button >= 0 && button < 9
            && BreakGuard.isProtected(player.method_31548().method_5438(button))) {
            block = true; // number key swapping a protected hotbar item into the container
        }
        if (type == class_1713.field_7791 && !(slot.field_7871 instanceof class_1661)
            && button == 40 && BreakGuard.isProtected(player.method_6079())) {
            block = true; // offhand key (button 40) swapping a protected offhand item
        }
        if ((type == class_1713.field_7790 || type == class_1713.field_7789)
            && !(slot.field_7871 instanceof class_1661)
            && BreakGuard.isProtected(menu.method_34255())) {
            block = true; // placing a protected cursor item into a container slot
        }
        if (block) {
            long now = System.currentTimeMillis();
            // The chat notice and sound play at most once per 1000 ms. The click is still blocked
            // every time.
            if (now - lastNotice > 1000) {
                lastNotice = now;
                class_310 client = class_310.method_1551();
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43470(
                        I18n.t("🔒 Dieses Inventar ist gesperrt – geschützte Items bleiben draußen"))
                        .method_27692(class_124.field_1061), true);
                    client.field_1724.method_5783(class_3417.field_15008, 0.8f, 1.0f);
                }
            }
        }
        return block;
    }

    private static int[] box(class_465<?> hs, int index) {
        ContainerScreenAccess a = (ContainerScreenAccess) hs;
        // Index 0 is the rightmost button, and each next one sits SIZE + 2 = 16 px further left.
        // Example: leftPos 100 and imageWidth 176 put the buttons at x 260, 244 and 228, with y at
        // topPos − 17, just above the panel.
        int x = a.multimod$leftPos() + a.multimod$imageWidth() - (SIZE + 2) * (index + 1);
        int y = a.multimod$topPos() - SIZE - 3;
        return new int[]{x, y, SIZE, SIZE};
    }

    private static boolean hit(int[] b, double mx, double my) {
        // The right and bottom edges are excluded, so neighbouring boxes never both match one
        // point.
        return mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3];
    }

    private static void render(class_465<?> hs, String key, class_332 graphics, int mx, int my) {
        if (!active(hs)) return;
        // The withdraw button is drawn only while entries are pending. click() uses the same test,
        // so a hidden button can't be clicked.
        boolean withdraw = !deposits.getOrDefault(key, List.of()).isEmpty();
        boolean isLocked = locked().contains(key);
        var font = class_310.method_1551().field_1772;

        for (int i = 0; i < (withdraw ? 3 : 2); i++) {
            int[] b = box(hs, i);
            boolean hover = hit(b, mx, my);
            int border = i == 0 && isLocked ? Theme.GREEN : hover ? Theme.ACCENT : Theme.BUTTON_EDGE;
            Theme.box(graphics, b[0], b[1], b[2], b[3],
                hover ? Theme.BUTTON_HOVER : Theme.BUTTON, border);
            String sym = i == 0 ? (isLocked ? "🔒" : "🔓") : i == 1 ? "⬆" : "⬇";
            int sw = font.method_1727(sym);
            graphics.method_51433(font, sym, b[0] + (b[2] - sw) / 2 + 1, b[1] + 3,
                i == 0 && isLocked ? Theme.GREEN : hover ? Theme.ACCENT : Theme.TEXT, false);
            if (hover) {
                List<class_2561> tip = switch (i) {
                    case 0 -> isLocked
                        ? List.of(
                        class_2561.method_43470(I18n.t("Inventar gesperrt")).method_54663(Theme.GREEN),
                        class_2561.method_43470(I18n.t("Klicken zum Entsperren")).method_54663(Theme.MUTED))
                        : List.of(
                        class_2561.method_43470(I18n.t("Inventar sperren")).method_54663(Theme.RED),
                        class_2561.method_43470(I18n.t("Geschützte Items können hier nicht hinein"))
                            .method_54663(Theme.MUTED));
                    case 1 -> List.of(
                        class_2561.method_43470(I18n.t("Einlagern")).method_54663(Theme.ACCENT),
                        class_2561.method_43470(I18n.t("Legt alles ab – außer Hotbar, gesperrten Slots"))
                            .method_54663(Theme.MUTED),
                        class_2561.method_43470(I18n.t("und geschützten Items")).method_54663(Theme.MUTED));
                    default -> List.of(
                        class_2561.method_43470(I18n.t("Zurückholen")).method_54663(Theme.ACCENT),
                        class_2561.method_43470(I18n.t("Holt die zuletzt eingelagerten Items zurück"))
                            .method_54663(Theme.MUTED));
                };
                graphics.method_51434(font, tip, mx, my);
            }
        }

        // locked state: mark the protected items in the player inventory
        if (isLocked) {
            var a = (ContainerScreenAccess) hs;
            for (class_1735 slot : hs.method_17577().field_7761) {
                if (slot.field_7871 instanceof class_1661 && BreakGuard.isProtected(slot.method_7677())) {
                    // Slot positions are relative to the panel, so the panel origin is added to
                    // get screen coordinates.
                    int sx = a.multimod$leftPos() + slot.field_7873;
                    int sy = a.multimod$topPos() + slot.field_7872;
                    // translucent red wash
                    graphics.method_25294(sx, sy, sx + 16, sy + 16, 0x40FF0000);
                }
            }
        }
    }

    private static boolean click(class_465<?> hs, String key, double mx, double my) {
        if (!active(hs)) return false;
        if (hit(box(hs, 0), mx, my)) {
            // remove() returns false when the key was not present, and then it is added. This
            // makes one call a toggle.
            if (!locked().remove(key)) locked().add(key);
            saveLocked();
            return true;
        }
        if (hit(box(hs, 1), mx, my)) {
            deposit(hs.method_17577(), key);
            return true;
        }
        if (!deposits.getOrDefault(key, List.of()).isEmpty() && hit(box(hs, 2), mx, my)) {
            withdraw(hs.method_17577(), key);
            return true;
        }
        return false;
    }

    private static boolean isProtected(class_1735 slot) {
        int idx = slot.method_34266();
        // Indexes 36 and up are never deposited; indexes 0–8 are kept too when depositKeepHotbar
        // is set.
        if (idx >= 36) return true; // armour + offhand — deposit never strips gear
        if (DropHiderConfig.depositKeepHotbar && idx < 9) return true;
        if (SlotLock.isLocked(idx)) return true;
        return BreakGuard.isProtected(slot.method_7677());
    }

    private static void deposit(class_1703 h, String key) {
        class_310 mc = class_310.method_1551();
        class_1657 player = mc.field_1724;
        if (player == null || mc.field_1761 == null) return;
        // snapshot every slot's count before the moves so the deposited amounts can be recorded
        int[] before = new int[h.field_7761.size()];
        for (int i = 0; i < before.length; i++) before[i] = h.field_7761.get(i).method_7677().method_7947();
        for (class_1735 slot : h.field_7761) {
            // Only non-empty player-inventory slots are quick-moved into the container.
            if (!(slot.field_7871 instanceof class_1661) || !slot.method_7681()) continue;
            if (isProtected(slot)) continue;
            mc.field_1761.method_2906(h.field_7763, slot.field_7874, 0, class_1713.field_7794, player);
        }
        // Entries for this key pile up across deposits until withdraw empties them. They live only
        // in memory, so they are lost on restart.
        List<Entry> list = deposits.computeIfAbsent(key, k -> new ArrayList<>());
        for (int i = 0; i < before.length; i++) {
            class_1735 slot = h.field_7761.get(i);
            if (slot.field_7871 instanceof class_1661) continue;
            int delta = slot.method_7677().method_7947() - before[i];
            if (delta <= 0) continue;
            // A one-item copy is stored only to compare the item later; the amount is kept
            // separately.
            class_1799 sample = slot.method_7677().method_46651(1);
            boolean merged = false;
            for (int j = 0; j < list.size(); j++) {
                Entry e = list.get(j);
                // Repeated deposits of the same item into the same slot add up in one entry, so
                // one withdraw takes back their total.
                if (e.slot() == i && class_1799.method_31577(e.sample(), sample)) {
                    list.set(j, new Entry(i, sample, e.amount() + delta));
                    merged = true;
                    break;
                }
            }
            if (!merged) list.add(new Entry(i, sample, delta));
        }
    }

    private static void withdraw(class_1703 h, String key) {
        class_310 mc = class_310.method_1551();
        class_1657 player = mc.field_1724;
        List<Entry> list = deposits.get(key);
        if (player == null || mc.field_1761 == null || list == null) return;
        // Last deposited first. Takes back exactly the recorded amount; if the slot holds more,
        // the stack is split by single clicks instead of a quick-move.
        for (int j = list.size() - 1; j >= 0; j--) {
            Entry e = list.get(j);
            // The entry is removed before any check, so an entry that gets skipped is dropped for
            // good. Each deposit can be withdrawn once at most.
            list.remove(j);
            if (e.slot() < 0 || e.slot() >= h.field_7761.size()) continue;
            class_1735 src = h.field_7761.get(e.slot());
            class_1799 st = src.method_7677();
            // The slot is skipped if it is empty now or holds a different item than was recorded.
            if (src.field_7871 instanceof class_1661 || st.method_7960()
                || !class_1799.method_31577(st, e.sample())) continue; // moved/changed meanwhile
            // If the slot now holds fewer than were recorded, only what is there is taken. When
            // take equals the whole count, the quick-move branch runs.
            int take = Math.min(e.amount(), st.method_7947());
            if (take < st.method_7947()) {
                // partial: needs an empty main-inventory slot that accepts the item
                class_1735 target = null;
                for (class_1735 t : h.field_7761) {
                    // The target must be an empty main-inventory slot (index below 36, so never
                    // armour or offhand) that accepts the stack. Otherwise the split items would
                    // have nowhere to land.
                    if (t.field_7871 instanceof class_1661 && t.method_34266() < 36
                        && !t.method_7681() && t.method_7680(st)) {
                        target = t;
                        break;
                    }
                }
                if (target == null) continue; // no place for the split — leave the item untouched
                // pick up the whole source stack and split it between source and target with the fewest clicks
                int keep = st.method_7947() - take;
                // Clicks come to min(take, keep) + 2: pick up the whole stack, place single items,
                // then drop the rest. Example: 10 in the slot and 3 to take gives keep 7, so it
                // places 3 singles on the target and puts 7 back. With 8 to take, keep is 2, so it
                // places 2 singles back and drops 8 on the target.
                if (take <= keep) {
                    // put one-by-one into the target, then put the source remainder back
                    mc.field_1761.method_2906(h.field_7763, src.field_7874, 0, class_1713.field_7790, player);
                    for (int k = 0; k < take; k++) {
                        mc.field_1761.method_2906(h.field_7763, target.field_7874, 1,
                            class_1713.field_7790, player);
                    }
                    mc.field_1761.method_2906(h.field_7763, src.field_7874, 0, class_1713.field_7790, player);
                } else {
                    // put the kept amount back one-by-one, then drop the rest onto the target
                    mc.field_1761.method_2906(h.field_7763, src.field_7874, 0, class_1713.field_7790, player);
                    for (int k = 0; k < keep; k++) {
                        mc.field_1761.method_2906(h.field_7763, src.field_7874, 1,
                            class_1713.field_7790, player);
                    }
                    mc.field_1761.method_2906(h.field_7763, target.field_7874, 0,
                        class_1713.field_7790, player);
                }
            } else {
                // whole stack coming out anyway — quick-move it to the player inventory
                mc.field_1761.method_2906(h.field_7763, src.field_7874, 0, class_1713.field_7794, player);
            }
        }
    }

}
