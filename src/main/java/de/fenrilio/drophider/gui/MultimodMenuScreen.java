/*
 * Builds and draws one scrollable settings page that gathers update, module, price, guard, look,
 * comfort, HUD, menu, sharing and key-binding controls. method_25426 lays the page out from a
 * running y coordinate that starts shifted up by scroll. It records headings, input-field labels
 * and key buttons on the way, and hands each widget to place, which registers it only if it fits
 * inside the content area. renderCardsBelowWidgets later draws the recorded headings and labels,
 * the share status, the module counter and the scrollbar. Scroll changes, language cycling and
 * settings imports call method_41843 after changing state, and every toggle writes its setting and
 * saves at once.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHider;
import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.anim.ItemAnimations;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.KeyBindButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.Tile;
import de.fenrilio.drophider.gui.ui.TileGrid;
import de.fenrilio.drophider.hand.HandTransform;
import de.fenrilio.drophider.hud.HudEditScreen;
import de.fenrilio.drophider.settings.SettingsShare;
import de.fenrilio.drophider.update.Updater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_11908;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * /multimod hub: categorized toggle tiles, section headings, a live module
 * counter and inline hints. Click a tile to toggle it.
 */
public class MultimodMenuScreen extends DropHiderTabScreen {

    /**
     * Icon per module for the module tiles; a module missing from this map gets
     * class_1799.field_8037 through getOrDefault in the tile loop, and Map.of rejects duplicate
     * keys when the class loads.
     */
    private static final Map<DropHiderConfig.Module, class_1799> ICONS = Map.of(
            DropHiderConfig.Module.BREAK_GUARD, new class_1799(class_1802.field_8782),
            DropHiderConfig.Module.JOBS, new class_1799(class_1802.field_8403),
            DropHiderConfig.Module.DROP_HIDER, new class_1799(class_1802.field_8239),
            DropHiderConfig.Module.CHEST_TRACKER, new class_1799(class_1802.field_8106),
            DropHiderConfig.Module.EC_HUB, new class_1799(class_1802.field_8466),
            DropHiderConfig.Module.CHAT_LOGS, new class_1799(class_1802.field_8674),
            DropHiderConfig.Module.TOOL_STATS, new class_1799(class_1802.field_8377),
            DropHiderConfig.Module.QUESTS, new class_1799(class_1802.field_8360),
            DropHiderConfig.Module.AH_PRICES, new class_1799(class_1802.field_8695));

    private static final int[] MINUTES = {1, 5, 10, 30, 60};

    /**
     * A heading's key is either a translation key or a string already passed through I18n.t; the
     * renderer hands both to method_43471. Keys ending in "_hint" are drawn as faint hint lines,
     * and y is a screen coordinate that already includes the scroll offset.
     */
    private record Heading(String key, int y) {}
    /**
     * Refilled on every layout pass, so it holds only the headings of the current layout.
     */
    private final List<Heading> headings = new ArrayList<>();
    /**
     * Lets method_25404 find a button that is waiting for a new key binding.
     */
    private final List<KeyBindButton> keyButtons = new ArrayList<>();
    /**
     * Pixel offset of the content, clamped to 0..contentHeight minus the visible height in
     * method_25401. It is not reset in method_25426, so it survives rebuilds.
     */
    private int scroll;
    /**
     * Total height of the laid-out content, independent of scroll; it drives the scroll clamp and
     * the scrollbar thumb.
     */
    private int contentHeight;

    /** Field labels: [text, x, y]. */
    private final List<Object[]> fieldLabels = new ArrayList<>();

    private static long lastApiReload;

    public MultimodMenuScreen(class_437 parent) {
        super(parent, DropHiderTabScreen.Category.OVERVIEW);
        // shareStatus is static, so clearing it here keeps a status message from an earlier
        // opening of the screen from showing again.
        shareStatus = "";
    }

    /**
     * Lays out the whole page top to bottom. Each section adds a heading at the current y,
     * advances y by 12, places its widgets and advances y past them. The final y minus the
     * unscrolled top becomes contentHeight. Because positions are computed as top - scroll plus
     * offsets, running this again after scroll changes moves every widget.
     */
    @Override
    protected void method_25426() {
        addTabs();
        // The lists are cleared because the layout runs again on each rebuild; without this,
        // headings, labels and key buttons would pile up as duplicates.
        headings.clear();
        fieldLabels.clear();
        keyButtons.clear();
        // Column count and tile width both come from the content width, so every tile grid below
        // uses the same columns and the same w.
        int cols = TileGrid.cols(cw());
        int w = TileGrid.tileW(cw(), cols);
        int top = ct() + 2;
        // Starting at top - scroll shifts everything up as scroll grows; for example, scroll 52
        // moves every widget up exactly two 26-pixel tile rows.
        int y = top - scroll;

        // --- mod updates ---
        place(new Tile(cl(), y, cw(), new class_1799(class_1802.field_8557),
                class_2561.method_43470(I18n.t("Update-Meldung im Chat")),
                class_2561.method_43470(I18n.t("Bei einer neuen Version eine Nachricht im Chat (mit „Jetzt aktualisieren“). "
                        + "Aus = nur Hinweis hier im Menü und /multimod update.")),
                () -> DropHiderConfig.updateChatNotice,
                v -> { DropHiderConfig.updateChatNotice = v; DropHiderConfig.save();
                    // The update check runs only when the notice is switched on. It runs on a
                    // separate thread named multimod-update, so the click handler returns without
                    // waiting for it.
                    if (v) new Thread(Updater::noticeEnabled, "multimod-update").start(); }));
        // The full-width update tile takes 30 pixels: a 22-pixel tile plus spacing.
        y += 30;

        // --- module tiles ---
        headings.add(new Heading("gui.multimod.section.modules", y));
        y += 12;
        var modules = DropHiderConfig.Module.values();
        for (int i = 0; i < modules.length; i++) {
            DropHiderConfig.Module module = modules[i];
            // The translation key comes from the enum name in lower case, e.g. BREAK_GUARD becomes
            // gui.drophider.module.break_guard, with ".desc" appended for the description.
            String key = "gui.drophider.module." + module.name().toLowerCase();

            // Tile i goes to column i % cols and row i / cols, with a pitch of w + 4 across and 26
            // down; with 3 columns, i = 4 lands in column 1, row 1 at x = cl() + w + 4, y + 26.
            Tile tile = new Tile(cl() + (i % cols) * (w + 4), y + (i / cols) * 26, w,
                    ICONS.getOrDefault(module, class_1799.field_8037),
                    class_2561.method_43471(key), class_2561.method_43471(key + ".desc"),
                    () -> DropHiderConfig.isModuleEnabled(module),
                    v -> { DropHiderConfig.setModuleEnabled(module, v); DropHiderConfig.save(); });
            // place may skip the tile when it lies outside the visible area; the tile still counts
            // toward y, so the layout height does not change.
            place(tile);
        }
        // rows returns ceil(count / cols) * 26, e.g. 7 tiles in 3 columns take 3 rows = 78 pixels,
        // plus an 8-pixel gap before the next heading.
        y += rows(modules.length, cols) + 8;

        // --- price tooltips ---
        headings.add(new Heading("gui.multimod.section.prices", y));
        y += 12;
        // Each row is {item, translation key, getter, setter}; the casts give the lambdas a target
        // type, which an Object[] element cannot supply.
        Object[][] priceTiles = {
                {class_1802.field_8695, "gui.multimod.price.ah",
                        (BooleanSupplier)() -> DropHiderConfig.priceAh,
                        (Consumer<Boolean>)v -> DropHiderConfig.priceAh = v},
                {class_1802.field_8687, "gui.multimod.price.market",
                        (BooleanSupplier)() -> DropHiderConfig.priceMarket,
                        (Consumer<Boolean>)v -> DropHiderConfig.priceMarket = v},
                {class_1802.field_8131, "gui.multimod.price.abc",
                        (BooleanSupplier)() -> DropHiderConfig.priceAbc,
                        (Consumer<Boolean>)v -> DropHiderConfig.priceAbc = v},
                {class_1802.field_8106, "gui.multimod.price.container",
                        (BooleanSupplier)() -> DropHiderConfig.containerValue,
                        (Consumer<Boolean>)v -> DropHiderConfig.containerValue = v},
                {class_1802.field_27023, "gui.multimod.price.inventory",
                        (BooleanSupplier)() -> DropHiderConfig.inventoryValue,
                        (Consumer<Boolean>)v -> DropHiderConfig.inventoryValue = v},
                {class_1802.field_8545, "gui.multimod.price.shulker",
                        (BooleanSupplier)() -> DropHiderConfig.shulkerValue,
                        (Consumer<Boolean>)v -> DropHiderConfig.shulkerValue = v},
                {class_1802.field_8603, "gui.multimod.price.selltip",
                        (BooleanSupplier)() -> DropHiderConfig.sellTip,
                        (Consumer<Boolean>)v -> DropHiderConfig.sellTip = v},
                {class_1802.field_8340, "gui.multimod.price.sellmarks",
                        (BooleanSupplier)() -> DropHiderConfig.sellMarks,
                        (Consumer<Boolean>)v -> DropHiderConfig.sellMarks = v},
                {class_1802.field_8557, "gui.multimod.price.history",
                        (BooleanSupplier)() -> DropHiderConfig.priceHistory,
                        (Consumer<Boolean>)v -> DropHiderConfig.priceHistory = v},
                {class_1802.field_16315, "gui.multimod.price.deals",
                        (BooleanSupplier)() -> DropHiderConfig.dealAlarm,
                        (Consumer<Boolean>)v -> DropHiderConfig.dealAlarm = v}
        };
        for (int i = 0; i < priceTiles.length; i++) {
            Object[] t = priceTiles[i];
            // The stored setter is wrapped below so each toggle both sets the flag and calls
            // DropHiderConfig.save.
            @SuppressWarnings("unchecked")
            Consumer<Boolean> setter =
                    (Consumer<Boolean>) t[3];
            place(new Tile(cl() + (i % cols) * (w + 4), y + (i / cols) * 26, w,
                    new class_1799((class_1792) t[0]),
                    class_2561.method_43471((String) t[1]),
                    class_2561.method_43471((String) t[1] + ".desc"),
                    (BooleanSupplier) t[2],
                    v -> { setter.accept(v); DropHiderConfig.save(); }));
        }
        // No 8-pixel gap here because the hint line directly follows the price grid.
        y += rows(priceTiles.length, cols);

        headings.add(new Heading("gui.multimod.prices_hint", y));
        // The hint line takes 14 pixels before the guard heading.
        y += 14;

        // --- guard ---
        headings.add(new Heading("gui.multimod.section.guard", y));
        y += 12;
        // Same four-entry row format and grid layout as the price tiles.
        Object[][] guardTiles = {
                {class_1802.field_8788, "gui.multimod.guard.sign",
                        (BooleanSupplier)() -> DropHiderConfig.signConfirm,
                        (Consumer<Boolean>)v -> DropHiderConfig.signConfirm = v},
                {class_1802.field_8448, "gui.multimod.guard.rename",
                        (BooleanSupplier)() -> DropHiderConfig.renameConfirm,
                        (Consumer<Boolean>)v -> DropHiderConfig.renameConfirm = v},
                {class_1802.field_8366, "gui.multimod.guard.links",
                        (BooleanSupplier)() -> DropHiderConfig.linkProtection,
                        (Consumer<Boolean>)v -> DropHiderConfig.linkProtection = v},
                {class_1802.field_8255, "gui.multimod.guard.offhand",
                        (BooleanSupplier)() -> DropHiderConfig.offhandLock,
                        (Consumer<Boolean>)v -> DropHiderConfig.offhandLock = v},
                {class_1802.field_8076, "gui.multimod.guard.slotlock",
                        (BooleanSupplier)() -> DropHiderConfig.slotLock,
                        (Consumer<Boolean>)v -> DropHiderConfig.slotLock = v}
        };
        for (int i = 0; i < guardTiles.length; i++) {
            Object[] t = guardTiles[i];
            @SuppressWarnings("unchecked")
            Consumer<Boolean> setter =
                    (Consumer<Boolean>) t[3];
            place(new Tile(cl() + (i % cols) * (w + 4), y + (i / cols) * 26, w,
                    new class_1799((class_1792) t[0]),
                    class_2561.method_43471((String) t[1]),
                    class_2561.method_43471((String) t[1] + ".desc"),
                    (BooleanSupplier) t[2],
                    v -> { setter.accept(v); DropHiderConfig.save(); }));
        }
        // The 8-pixel gap separates the guard grid from the empty-chest section.
        y += rows(guardTiles.length, cols) + 8;

        // --- empty-chest markers ---
        headings.add(new Heading("gui.multimod.section.empty", y));
        y += 12;
        place(new Tile(cl(), y, w, new class_1799(class_1802.field_16307),
                class_2561.method_43471("gui.multimod.empty.markers"),
                class_2561.method_43471("gui.multimod.empty.markers.desc"),
                () -> DropHiderConfig.emptyMarkers,
                v -> { DropHiderConfig.emptyMarkers = v; DropHiderConfig.save(); }));
        // With at least two columns the expiry tile sits beside the first tile; with one column it
        // stacks below at y + 26, a 22-pixel tile plus a 4-pixel gap, matching the grid pitch.
        int x2 = cols > 1 ? cl() + w + 4 : cl();
        int y2 = cols > 1 ? y : y + 22 + 4;
        place(new Tile(x2, y2, w, new class_1799(class_1802.field_8557),
                class_2561.method_43471("gui.multimod.empty.expire"),
                class_2561.method_43471("gui.multimod.empty.expire.desc"),
                () -> DropHiderConfig.emptyMarkersExpire,
                v -> { DropHiderConfig.emptyMarkersExpire = v; DropHiderConfig.save(); }));
        // The minutes slot takes column 2 only when there are three or more columns; with two
        // columns it drops below the first tile at column 0 (y3 = y + 26), and with one it goes
        // below the expiry tile.
        int x3 = cols > 2 ? cl() + 2 * (w + 4) : cl();
        int y3 = cols > 2 ? y : y2 + 22 + 4;
        // minutes field with its label in front
        var minLabel = class_2561.method_43471("gui.multimod.empty.minutes_field").getString();
        // The label width plus 8 pixels of padding decides where the text field starts, so label
        // and field share one slot without overlapping.
        int lw = field_22793.method_1727(minLabel) + 8;
        // The label is only recorded here and drawn by renderCardsBelowWidgets, offset 7 pixels
        // down to line up with the 16-pixel field placed 3 pixels into the 22-pixel slot.
        fieldLabels.add(new Object[]{minLabel, x3 + 4, y3 + 7});
        // The field fills the rest of the slot width but never narrower than 30 pixels, even when
        // the label is wide.
        var minutes = new class_342(field_22793, x3 + lw, y3 + 3,
                Math.max(30, w - lw), 16, class_2561.method_43470(I18n.t("Minuten")));
        // Only zero to four digits are accepted, so the parseInt calls below never see non-digits
        // and never exceed 9999; the empty string is allowed so the field can be cleared while
        // typing.
        minutes.method_1890(s -> s.matches("\\d{0,4}"));
        minutes.method_1852(String.valueOf(DropHiderConfig.emptyMarkersMinutes));
        // Runs on every edit: an empty field or a value of 0 is ignored and the saved minutes stay
        // as they were. Typing "15" saves 1 after the first keystroke and 15 after the second.
        minutes.method_1863(s -> {
            if (!s.isEmpty() && Integer.parseInt(s) > 0) {
                DropHiderConfig.emptyMarkersMinutes = Integer.parseInt(s);
                DropHiderConfig.save();
            }
        });
        place(minutes);
        // The section continues below whichever row held the minutes slot, plus an 8-pixel gap.
        y = y3 + 22 + 8;

        // --- look tiles ---
        headings.add(new Heading("gui.multimod.section.look", y));
        y += 12;
        place(new Tile(cl(), y, w, new class_1799(class_1802.field_8141),
                class_2561.method_43471("gui.multimod.look.hud"),
                class_2561.method_43471("gui.multimod.look.hud.desc"),
                () -> DropHiderConfig.textOnlyHud,
                v -> { DropHiderConfig.textOnlyHud = v; DropHiderConfig.save(); }));
        // Same beside-or-below placement as the empty-chest tiles, with the third slot holding the
        // sign studio button.
        int lx2 = cols > 1 ? cl() + w + 4 : cl();
        int ly2 = cols > 1 ? y : y + 22 + 4;
        place(new Tile(lx2, ly2, w, new class_1799(class_1802.field_8407),
                class_2561.method_43471("gui.multimod.look.chatlogs"),
                class_2561.method_43471("gui.multimod.look.chatlogs.desc"),
                () -> DropHiderConfig.textOnlyChatLogs,
                v -> { DropHiderConfig.textOnlyChatLogs = v; DropHiderConfig.save(); }));
        int lx3 = cols > 2 ? cl() + 2 * (w + 4) : cl();
        int ly3 = cols > 2 ? y : ly2 + 22 + 4;
        // The sign studio screen gets this screen as its parent.
        place(FlatButton
                .of(class_2561.method_43471("gui.multimod.sign_studio"),
                        b -> field_22787.method_1507(new SignStudioScreen(this)))
                .bounds(lx3, ly3, w, 22).build());
        // The language button always gets its own full row below the look slots.
        y = ly3 + 22 + 4;
        // After I18n.cycle, method_41843 is called so that labels built from I18n.t strings during
        // layout are produced again in the newly selected language.
        place(FlatButton
                .of(class_2561.method_43470(I18n.label()), b -> { I18n.cycle(); method_41843(); })
                .bounds(cl(), y, w, 20).build());
        // 20-pixel button plus an 8-pixel gap.
        y += 28;

        // --- tool / comfort / HUD toggles ---
        headings.add(new Heading(I18n.t("Werkzeuge & Schutz"), y));
        y += 12;
        // tiles takes five-entry rows {item, label, description, getter, setter} whose texts are
        // already translated, unlike the key-based rows above, and returns the y below the grid.
        y = tiles(y, cols, w, new Object[][] {
                {class_1802.field_8782, I18n.t("Break-Schutz-Sperre"), I18n.t("Fast kaputte Werkzeuge sperren"),
                        (BooleanSupplier)() -> DropHiderConfig.breakProtect,
                        (Consumer<Boolean>)v -> DropHiderConfig.breakProtect = v},
                {class_1802.field_8448, "Safety Mode", I18n.t("Sonderitems nicht platzieren/wegwerfen"),
                        (BooleanSupplier)() -> DropHiderConfig.safetyMode,
                        (Consumer<Boolean>)v -> DropHiderConfig.safetyMode = v},
                {class_1802.field_8255, I18n.t("Zweithand schützen"), I18n.t("Gesperrte Items auch in der Zweithand"),
                        (BooleanSupplier)() -> DropHiderConfig.breakBlockOffhand,
                        (Consumer<Boolean>)v -> DropHiderConfig.breakBlockOffhand = v},
                {class_1802.field_8131, I18n.t("Items markieren"), I18n.t("Geschützte Items im Inventar hervorheben"),
                        (BooleanSupplier)() -> DropHiderConfig.itemHighlight,
                        (Consumer<Boolean>)v -> DropHiderConfig.itemHighlight = v},
                {class_1802.field_8388, I18n.t("Inventar-voll-Warnung"), I18n.t("Titel/Ton, wenn das Inventar voll ist"),
                        (BooleanSupplier)() -> DropHiderConfig.invFullWarn,
                        (Consumer<Boolean>)v -> DropHiderConfig.invFullWarn = v},
                {class_1802.field_8894, I18n.t("Item-Animationen"), I18n.t("Pull-Out-Animationen beim Ziehen"),
                        (BooleanSupplier)() -> ItemAnimations.data().enabled,
                        (Consumer<Boolean>)v -> { ItemAnimations.data().enabled = v;
                            // Item animations keep their own data and save method; the tiles
                            // wrapper still calls DropHiderConfig.save afterwards.
                            ItemAnimations.save(); }},
                {class_1802.field_8371, I18n.t("Hand-Anpassung"), I18n.t("Größe/Position des Items in der Hand"),
                        (BooleanSupplier)() -> HandTransform.data().enabled,
                        (Consumer<Boolean>)v -> { HandTransform.data().enabled = v;
                            HandTransform.save(); }},
                {class_1802.field_8076,
                        I18n.t("Slot-Sperre"), I18n.t("Slots per Taste sperren"),
                        (BooleanSupplier)() -> DropHiderConfig.slotLock,
                        (Consumer<Boolean>)v -> DropHiderConfig.slotLock = v}
        });

        headings.add(new Heading(I18n.t("Komfort"), y));
        y += 12;
        y = tiles(y, cols, w, new Object[][] {
                {class_1802.field_8397, I18n.t("Betrags-Helfer"), I18n.t("/pay, /bank, Amboss: 1,5k → 1500"),
                        (BooleanSupplier)() -> DropHiderConfig.amountHelper,
                        (Consumer<Boolean>)v -> DropHiderConfig.amountHelper = v},
                {class_1802.field_8782, I18n.t("Amboss leer"), I18n.t("Namensfeld sofort leer zum Tippen"),
                        (BooleanSupplier)() -> DropHiderConfig.anvilEmptyName,
                        (Consumer<Boolean>)v -> DropHiderConfig.anvilEmptyName = v},
                {class_1802.field_8674, I18n.t("Textersatz"), I18n.t("Eigene Kürzel beim Senden ersetzen"),
                        (BooleanSupplier)() -> DropHiderConfig.textReplace,
                        (Consumer<Boolean>)v -> DropHiderConfig.textReplace = v},
                {class_1802.field_8557, I18n.t("AFK-Warnung"), I18n.t("Titel, wenn OPSUCHT dich AFK meldet"),
                        (BooleanSupplier)() -> DropHiderConfig.afkWarn,
                        (Consumer<Boolean>)v -> DropHiderConfig.afkWarn = v},
                {class_1802.field_8634, I18n.t("RTP-Zeiten"), I18n.t("Abbruch, Abklingzeit, Spawn-Schutz"),
                        (BooleanSupplier)() -> DropHiderConfig.rtpHud,
                        (Consumer<Boolean>)v -> DropHiderConfig.rtpHud = v},
                {class_1802.field_27063, I18n.t("Shard-Kurse (Tooltip)"), I18n.t("Shardwert im Tooltip"),
                        (BooleanSupplier)() -> DropHiderConfig.shardTooltip,
                        (Consumer<Boolean>)v -> DropHiderConfig.shardTooltip = v},
                {class_1802.field_8662, I18n.t("Shard-Kurse (HUD)"), I18n.t("Kurse im Info-HUD"),
                        (BooleanSupplier)() -> DropHiderConfig.shardHud,
                        (Consumer<Boolean>)v -> DropHiderConfig.shardHud = v},
                {class_1802.field_8239, I18n.t("Einlagern & Sperre"), I18n.t("Knöpfe an Kisten"),
                        (BooleanSupplier)() -> DropHiderConfig.depositButtons,
                        (Consumer<Boolean>)v -> DropHiderConfig.depositButtons = v},
                {class_1802.field_27023, I18n.t("Inhaltsvorschau"), I18n.t("Rucksack, Filter, Kompressor"),
                        (BooleanSupplier)() -> DropHiderConfig.contentPreview,
                        (Consumer<Boolean>)v -> DropHiderConfig.contentPreview = v},
                {class_1802.field_8598, I18n.t("RGB-Verzauberungen"), I18n.t("Hohe Stufen als Regenbogen"),
                        (BooleanSupplier)() -> DropHiderConfig.rainbowEnchants,
                        (Consumer<Boolean>)v -> DropHiderConfig.rainbowEnchants = v},
                {class_1802.field_8137, I18n.t("Seltenheit markieren"), I18n.t("Farbe je Seltenheit im Slot"),
                        (BooleanSupplier)() -> DropHiderConfig.rarityHighlight,
                        (Consumer<Boolean>)v -> DropHiderConfig.rarityHighlight = v}
        });

        headings.add(new Heading(I18n.t("Optik & HUDs"), y));
        y += 12;
        y = tiles(y, cols, w, new Object[][] {
                {class_1802.field_22024, "Break-HUD", I18n.t("Haltbarkeit des Werkzeugs"),
                        (BooleanSupplier)() -> DropHiderConfig.breakHud,
                        (Consumer<Boolean>)v -> DropHiderConfig.breakHud = v},
                {class_1802.field_8403, "Job-HUD",
                        I18n.t("Geld, XP, Level-Up"),
                        (BooleanSupplier)() -> DropHiderConfig.jobHud,
                        (Consumer<Boolean>)v -> DropHiderConfig.jobHud = v},
                {class_1802.field_8861, I18n.t("Job-Aufgaben-HUD"),
                        I18n.t("Farmer/Jäger/Händler: Tagesaufgaben, Boni"),
                        (BooleanSupplier)() -> DropHiderConfig.jobQuestHud,
                        (Consumer<Boolean>)v -> DropHiderConfig.jobQuestHud = v},
                {class_1802.field_8557, I18n.t("Job-Aufgaben laden"),
                        I18n.t("/farmer, /hunter, /merchant unsichtbar abfragen"),
                        (BooleanSupplier)() -> DropHiderConfig.jobQuestAuto,
                        (Consumer<Boolean>)v -> DropHiderConfig.jobQuestAuto = v},
                {class_1802.field_8287, I18n.t("Job-Aufgaben: x-fach"), I18n.t("Crops/Mobs mit x-fachem Geld"),
                        (BooleanSupplier)() -> DropHiderConfig.jobQuestBonus,
                        (Consumer<Boolean>)v -> DropHiderConfig.jobQuestBonus = v},
                {class_1802.field_8270, "Block-HUD",
                        I18n.t("Block, Werkzeug, Marktpreis"),
                        (BooleanSupplier)() -> DropHiderConfig.blockHud,
                        (Consumer<Boolean>)v -> DropHiderConfig.blockHud = v},
                {class_1802.field_16307, I18n.t("Kisten-HUD"),
                        I18n.t("Kiste gespeichert / nicht gespeichert"),
                        (BooleanSupplier)() -> DropHiderConfig.hudEnabled,
                        (Consumer<Boolean>)v -> DropHiderConfig.hudEnabled = v},
                {class_1802.field_8892, I18n.t("Bessere Tooltips"), I18n.t("Rahmen in den Farben des Namens"),
                        (BooleanSupplier)() -> DropHiderConfig.tooltipColors,
                        (Consumer<Boolean>)v -> DropHiderConfig.tooltipColors = v},
                {class_1802.field_8255, I18n.t("Nebenhand ausblenden"), I18n.t("Offhand nicht im Bild zeigen"),
                        (BooleanSupplier)() -> DropHiderConfig.hideOffhand,
                        (Consumer<Boolean>)v -> DropHiderConfig.hideOffhand = v},
                {class_1802.field_8577, I18n.t("Rüstung ausblenden"), I18n.t("Eigene/andere Rüstung verstecken"),
                        (BooleanSupplier)() -> DropHiderConfig.hideArmor,
                        (Consumer<Boolean>)v -> DropHiderConfig.hideArmor = v},
                {class_1802.field_8106, I18n.t("Inventar-Widget"), I18n.t("Inventar als HUD"),
                        (BooleanSupplier)() -> DropHiderConfig.invWidget,
                        (Consumer<Boolean>)v -> DropHiderConfig.invWidget = v},
                {class_1802.field_8058, I18n.t("Rüstungs-Widget"), I18n.t("Rüstung neben der Hotbar"),
                        (BooleanSupplier)() -> DropHiderConfig.armorWidget,
                        (Consumer<Boolean>)v -> DropHiderConfig.armorWidget = v}
        });
        // The editor button spans the content width but is capped at 260 pixels.
        place(FlatButton
                .of(class_2561.method_43470(I18n.t("HUDs, Widgets & Hotbar verschieben …")),
                        b -> field_22787.method_1507(new HudEditScreen(this)))
                .bounds(cl(), y, Math.min(cw(), 260), 18).build());
        // 18-pixel button plus an 8-pixel gap.
        y += 26;

        // --- own menus ---
        headings.add(new Heading(I18n.t("Eigene Menüs & Extras"), y));
        y += 12;
        y = tiles(y, cols, w, new Object[][] {
                {class_1802.field_8789, I18n.t("/home-Menü"), I18n.t("Eigenes Design, Suche, Favoriten"),
                        (BooleanSupplier)() -> DropHiderConfig.homeMenu,
                        (Consumer<Boolean>)v -> DropHiderConfig.homeMenu = v},
                {class_1802.field_8687, I18n.t("/markt-Menü"), I18n.t("Suchleiste, Verlauf, Aufträge"),
                        (BooleanSupplier)() -> DropHiderConfig.marketMenu,
                        (Consumer<Boolean>)v -> DropHiderConfig.marketMenu = v},
                {class_1802.field_8251, I18n.t("RTP-Menü"), I18n.t("Eigenes Menü statt Server-GUI"),
                        (BooleanSupplier)() -> DropHiderConfig.rtpReplaceMenu,
                        (Consumer<Boolean>)v -> DropHiderConfig.rtpReplaceMenu = v},
                {class_1802.field_8270, I18n.t("RTP aus der Plotwelt"), I18n.t("Zurück in die Farmwelt per Klick"),
                        (BooleanSupplier)() -> DropHiderConfig.rtpPlotMenu,
                        (Consumer<Boolean>)v -> DropHiderConfig.rtpPlotMenu = v},
                {class_1802.field_8077, I18n.t("Chat-Filter"), I18n.t("Spieler & Wörter ausblenden"),
                        (BooleanSupplier)() -> DropHiderConfig.chatBlock,
                        (Consumer<Boolean>)v -> DropHiderConfig.chatBlock = v},
                {class_1802.field_8448, I18n.t("Chat-Rechtsklick"), I18n.t("Name anklicken: Blockieren, Nachricht, Profil"),
                        (BooleanSupplier)() -> DropHiderConfig.chatMenu,
                        (Consumer<Boolean>)v -> DropHiderConfig.chatMenu = v},
                {class_1802.field_8153, I18n.t("Auto /fly Redstone"), I18n.t("Fly beim Betreten der Redstonewelt"),
                        (BooleanSupplier)() -> DropHiderConfig.autoFly,
                        (Consumer<Boolean>)v -> DropHiderConfig.autoFly = v},
                {class_1802.field_8466, I18n.t("Enderkiste sofort laden"), I18n.t("/ec beim Inventar (1 s Sperre)"),
                        (BooleanSupplier)() -> DropHiderConfig.ecHubAutoLoad,
                        (Consumer<Boolean>)v -> DropHiderConfig.ecHubAutoLoad = v},
                {class_1802.field_8575, I18n.t("Emotes"), I18n.t("Emote-Rad und Emotes anderer"),
                        (BooleanSupplier)() -> DropHiderConfig.emotesEnabled,
                        (Consumer<Boolean>)v -> DropHiderConfig.emotesEnabled = v},
                {class_1802.field_8449, I18n.t("Partner LIVE"), I18n.t("Zeigt in /partner, wer gerade streamt"),
                        (BooleanSupplier)() -> DropHiderConfig.partnerLive,
                        (Consumer<Boolean>)v -> DropHiderConfig.partnerLive = v},
                {class_1802.field_8674, I18n.t("Nutzungsstatistik"), I18n.t("Anonym: Anzahl Spieler & Version"),
                        (BooleanSupplier)() -> DropHiderConfig.usageStats,
                        (Consumer<Boolean>)v -> DropHiderConfig.usageStats = v}
        });

        // --- share settings ---
        headings.add(new Heading("gui.multimod.section.share", y));
        y += 12;
        // The export button gets half the width minus the gap, and import gets the rest, so an odd
        // width loses no pixel; cw() = 301 gives 148 and 149.
        int sw = (cw() - 4) / 2;
        place(FlatButton
                .of(class_2561.method_43471("gui.multimod.share.export"), b -> {
                    try {
                        // The returned length is shown in the status so the user sees that
                        // something was copied.
                        int len = SettingsShare.exportToClipboard();
                        shareStatus = I18n.t("Code kopiert (") + len + I18n.t(" Zeichen) – bei Freunden mit „Importieren“ einfügen");
                        shareColor = Theme.GREEN;
                    } catch (Exception e) {
                        shareStatus = I18n.t("Export fehlgeschlagen: ") + e.getMessage();
                        shareColor = Theme.RED;
                    }
                }).bounds(cl(), y, sw, 18).build());
        // The label is chosen from importArmed at layout time, so a rebuild while armed keeps
        // showing the confirm text.
        place(FlatButton
                .of(class_2561.method_43471(importArmed
                        ? "gui.multimod.share.confirm"
                        : "gui.multimod.share.import"), b -> {
                    // The first click only arms the import and relabels this button in place; the
                    // clipboard is read only on a second click.
                    if (!importArmed) {
                        importArmed = true;
                        b.method_25355(class_2561.method_43471("gui.multimod.share.confirm"));
                        return;
                    }
                    // Disarming before the import means a failed import still needs two new
                    // clicks.
                    importArmed = false;
                    try {
                        SettingsShare.importFromClipboard();
                        shareStatus = I18n.t("Einstellungen übernommen ✔");
                        shareColor = Theme.GREEN;
                    } catch (Exception e) {
                        // Some exceptions carry no message, so toString is used then to keep the
                        // status line from being empty.
                        shareStatus = e.getMessage() != null ? e.getMessage() : e.toString();
                        shareColor = Theme.RED;
                    }
                    // Rebuilding makes the tiles show the imported values, resets the button to
                    // its import label and reserves space for the new status line.
                    method_41843();
                }).bounds(cl() + sw + 4, y, cw() - sw - 4, 18).build());
        y += 20;
        // Records where the renderer draws the status line, one line below the share buttons.
        shareStatusY = y;
        // A non-empty status takes 11 pixels, so the hint and everything after it move down by
        // that much.
        headings.add(new Heading("gui.multimod.share_hint", y + (shareStatus.isEmpty() ? 0 : 11)));
        y += 14 + (shareStatus.isEmpty() ? 0 : 11);

        // --- keys ---
        headings.add(new Heading("gui.multimod.section.keys", y));
        y += 12;

        List<class_304> keys = DropHider.keyMappings();
        // Two key columns once the content is at least 300 pixels wide; kw splits the width minus
        // one 4-pixel gap per extra column, e.g. 300 gives 148 each.
        int kcols = cw() >= 300 ? 2 : 1;
        int kw = (cw() - (kcols - 1) * 4) / kcols;
        for (int i = 0; i < keys.size(); i++) {
            var kb = new KeyBindButton(
                    cl() + (i % kcols) * (kw + 4), y + (i / kcols) * 24, kw, keys.get(i));
            keyButtons.add(kb);
            place(kb);
        }
        // Rows are ceil(keys / kcols) at 24 pixels each, e.g. 5 keys in 2 columns take 3 rows = 72
        // pixels.
        y += (keys.size() + kcols - 1) / kcols * 24;
        headings.add(new Heading("gui.multimod.keys_hint", y + 2));
        y += 14;

        // Subtracting the scrolled start removes the scroll offset, so contentHeight is the same
        // at any scroll position.
        contentHeight = y - (top - scroll);
    }

    /**
     * Static, so the status outlives rebuilds of this screen; the constructor clears the text,
     * while the color stays until the next export or import.
     */
    private static String shareStatus = "";
    private static int shareColor = Theme.GREEN;
    /**
     * Per instance and not reset during layout, so the armed state survives the rebuild that
     * re-creates the import button.
     */
    private boolean importArmed;

    /**
     * Places five-entry tile rows in the shared grid pattern and returns the y after the last row
     * plus an 8-pixel gap. Each setter is wrapped to call DropHiderConfig.save after it runs.
     */
    private int tiles(int y, int cols, int w, Object[][] defs) {
        for (int i = 0; i < defs.length; i++) {
            Object[] t = defs[i];
            @SuppressWarnings("unchecked")
            Consumer<Boolean> setter =
                    (Consumer<Boolean>) t[4];
            place(new Tile(cl() + (i % cols) * (w + 4), y + (i / cols) * 26, w,
                    new class_1799((class_1792) t[0]),
                    class_2561.method_43470((String) t[1]), class_2561.method_43470((String) t[2]),
                    (BooleanSupplier) t[3],
                    v -> { setter.accept(v); DropHiderConfig.save(); }));
        }
        return y + rows(defs.length, cols) + 8;
    }

    /**
     * Height in pixels of a grid with count tiles, rounding rows up at 26 pixels each; count 0
     * gives 0.
     */
    private static int rows(int count, int cols) {
        return ((count + cols - 1) / cols) * 26;
    }

    /** Only visible widgets are registered, so clicks never reach clipped areas. */
    private void place(class_339 widget) {
        // Skips any widget whose top is above ct() - 1 or whose bottom is below cb() + 1, so a
        // partly visible widget is left out entirely, with 1 pixel of tolerance at each edge.
        if (widget.method_46427() < ct() - 1 || widget.method_46427() + widget.method_25364() > cb() + 1) {
            return;
        }
        method_37063(widget);
    }

    /**
     * Stays at Integer.MIN_VALUE until the first layout, so the renderer's shareStatusY >= ct()
     * check fails and no status is drawn before then.
     */
    private int shareStatusY = Integer.MIN_VALUE;

    private static class_2561 minutesLabel() {
        return class_2561.method_43469("gui.multimod.empty.minutes",
                DropHiderConfig.emptyMarkersMinutes);
    }

    /**
     * Draws the text and decorations recorded during layout. Each element is culled against the
     * content area the same way widgets are. The module heading also gets an enabled-module count,
     * and a scrollbar appears when the content is taller than the visible area.
     */
    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        for (Heading h : headings) {
            // Headings are skipped unless their top lies between ct() - 2 and cb() - 8, which
            // keeps a line of text from being drawn past the bottom edge.
            if (h.y() < ct() - 2 || h.y() > cb() - 8) {
                continue;
            }
            boolean hint = h.key().endsWith("_hint");
            String text = class_2561.method_43471(h.key()).getString();
            // overlong hints get ellipsized
            if (hint && field_22793.method_1727(text) > cw()) {
                // Hints wider than the content are cut to the width left after reserving room for
                // the ellipsis, then the ellipsis is appended.
                text = field_22793.method_27523(text, cw() - field_22793.method_1727("…")) + "…";
            }
            // Section headings are drawn upper-case in the accent color, hints as-is in the faint
            // color.
            g.method_51433(field_22793, hint ? text : text.toUpperCase(), cl(), h.y() + 2,
                    hint ? Theme.FAINT : Theme.ACCENT_SOFT, false);
            // Only the modules heading counts the enabled modules on each frame and draws the
            // count right-aligned on the same line.
            if (h.key().equals("gui.multimod.section.modules")) {
                int on = 0;
                for (DropHiderConfig.Module m : DropHiderConfig.Module.values()) {
                    if (DropHiderConfig.isModuleEnabled(m)) {
                        on++;
                    }
                }
                String count = class_2561.method_43469("gui.multimod.modules_on", on,
                        DropHiderConfig.Module.values().length).getString();
                g.method_51433(field_22793, count, cl() + cw() - field_22793.method_1727(count), h.y() + 2,
                        Theme.FAINT, false);
            }
        }
        // labels for input fields
        for (Object[] l : fieldLabels) {
            // Field labels use the same vertical culling as headings.
            int ly = (int) l[2];
            if (ly >= ct() - 2 && ly <= cb() - 8) {
                g.method_51433(field_22793, (String) l[0], (int) l[1], ly, Theme.TEXT, false);
            }
        }
        // The status line is drawn only when text exists and its position is inside the content
        // area, trimmed to the content width.
        if (!shareStatus.isEmpty() && shareStatusY >= ct() && shareStatusY < cb() - 8) {
            g.method_51433(field_22793, field_22793.method_27523(shareStatus, cw()), cl(),
                    shareStatusY + 1, shareColor, false);
        }
        // The thumb is proportional to the visible fraction but at least 12 pixels tall. With a
        // track of 200 and content of 800 the thumb is 50; at scroll 300 of the maximum 600, its
        // top is ct() + 150 * 300 / 600 = ct() + 75. Math.max(1, …) guards the division.
        if (contentHeight > cb() - ct()) {
            int trackH = cb() - ct();
            int thumbH = Math.max(12, trackH * trackH / contentHeight);
            int thumbY = ct() + (trackH - thumbH) * scroll / Math.max(1, contentHeight - trackH);
            g.method_25294(cl() + cw() + 3, thumbY, cl() + cw() + 5, thumbY + thumbH, Theme.FAINT);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The maximum scroll is the amount of content that does not fit; it is 0 when everything
        // fits, so scroll stays 0.
        int max = Math.max(0, contentHeight - (cb() - ct()));
        int before = scroll;
        // wheel is given the 26-pixel tile pitch, and the result is clamped into 0..max so the
        // page can't scroll past either end.
        scroll = Math.max(0, Math.min(max, scroll - wheel(scrollY, 26)));
        // The page is rebuilt only when the offset actually changed, so wheel events at either
        // limit cost nothing.
        if (scroll != before) {
            method_41843();
        }
        // Returns true on every wheel event, including those that did not move the page.
        return true;
    }

    /**
     * While a key button is listening for a new binding, it receives the key press.
     */
    @Override
    public boolean method_25404(class_11908 event) {
        // The first button waiting for a binding gets the key press, and its result is returned
        // without passing the event to the parent screen; otherwise normal handling applies.
        for (var kb : keyButtons) {
            if (kb.isListening()) {
                return kb.method_25404(event);
            }
        }
        return super.method_25404(event);
    }
}
