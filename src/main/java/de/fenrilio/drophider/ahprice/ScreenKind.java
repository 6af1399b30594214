package de.fenrilio.drophider.ahprice;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.chesttracker.InteractionTracker;

import java.util.Locale;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1723;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2588;
import net.minecraft.class_2611;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Erkennt die Art des offenen Containers (Inventar, Lager, AH, Markt, Verkauf, GUI). */
public enum ScreenKind {
    NONE, INVENTORY, STORAGE, AH, MARKET, SELL, GUI;

    /** Ob der Screen echte Items zeigt: Inventar, Lager, AH, Markt, Verkaufs-GUI. */
    public boolean realItems() {
        return this == STORAGE || this == AH || this == MARKET || this == SELL || this == INVENTORY;
    }

    public String panelTitle() {
        return switch (this) {
            case INVENTORY -> I18n.t("Inventarwert");
            case AH -> I18n.t("AH-Seite");
            case MARKET -> I18n.t("Markt-Seite");
            case SELL -> I18n.t("Verkaufswert");
            default -> I18n.t("Kistenwert");
        };
    }

    private static class_1703 cachedMenu;
    private static int cachedState = Integer.MIN_VALUE;
    private static ScreenKind cachedKind = NONE;

    public static ScreenKind current() {
        if (class_310.method_1551().field_1755 instanceof class_465<?> screen) {
            return of(screen);
        }
        return NONE;
    }

    public static ScreenKind of(class_465<?> screen) {
        class_1703 menu = screen.method_17577();
        // The cache holds one menu. It is reused only for the same instance with an unchanged
        // method_37421 value; otherwise the menu is classified again.
        if (menu == cachedMenu && menu.method_37421() == cachedState) return cachedKind;
        ScreenKind kind = classify(screen.method_25440(), menu);
        cachedMenu = menu;
        cachedState = menu.method_37421();
        cachedKind = kind;
        return kind;
    }

    // --- Inventar-Einschau ("/invsee", "/openinv", "/inv ") = fremde Kiste, kein Live-Spielerinventar ---
    private static volatile long peekCmdAt;
    private static class_1703 peekMenu;

    private static final Pattern PEEK_CMD = Pattern.compile(
            "^(?:\\w+:)?(?:invsee|inventorysee|openinv|inv|einvsee|armor|armorsee|ruestung|rüstung|equipment|eq|equip"
                    + "|enderchestsee|ecsee|endersee)(?:\\s.*)?$", Pattern.CASE_INSENSITIVE);

    public static void register() {
        ClientSendMessageEvents.COMMAND.register(cmd -> {
            // This only records the time. An optional "namespace:" prefix, any case and trailing
            // arguments are accepted, but the command word must match whole.
            if (PEEK_CMD.matcher(cmd.trim()).matches()) peekCmdAt = System.currentTimeMillis();
        });
    }

    private static ScreenKind classify(class_2561 title, class_1703 menu) {
        // class_1723 menus are INVENTORY before any title or peek check.
        if (menu instanceof class_1723) return INVENTORY;
        String t = title.getString().toLowerCase(Locale.ROOT);

        // Inventar-Einschau per Befehl → Item-Werte zeigen, aber nicht als Live-Inventar behandeln
        if (menu == peekMenu) return STORAGE;
        // A peek command in the last 10 s claims the next classified menu. Resetting peekCmdAt
        // gives it to one menu only. Remembering that menu keeps it STORAGE when it is
        // reclassified.
        if (System.currentTimeMillis() - peekCmdAt < 10_000) {
            peekCmdAt = 0;
            peekMenu = menu;
            return STORAGE;
        }
        // Fallback über den Titel, falls der Befehl an der Erkennung vorbeiging
        if (t.contains("invsee") || t.contains("inventar von") || t.contains("inventory of")
                || t.contains("rüstung") || t.contains("ruestung") || t.contains("armor")
                || t.contains("equipment") || t.endsWith("'s inventory") || t.endsWith("s inventar")) return STORAGE;

        // The checks run top to bottom on the lower-cased title, so order decides. "auktion" wins
        // over "markt", and a title containing both "markt" and "verkauf" is MARKET.
        if (t.contains("auktion") || t.contains("auction") || Rx.AH.matcher(t).matches()) return AH;
        if (t.contains("markt") || t.contains("market")) return MARKET;
        if (t.contains("verkauf")) return SELL;
        if (t.contains("tresor")) return STORAGE;
        if (t.contains("ender") && (t.contains("kiste") || t.contains("chest") || t.contains("truhe"))) return STORAGE;
        // Normaler Kisten-Titel (container.*); sonst Rückgriff über den Block an der gemerkten Position
        if (title.method_10851() instanceof class_2588 tc
                && tc.method_11022().startsWith("container.")) return STORAGE;
        class_2338 peeked = InteractionTracker.peekAny();
        class_310 mc = class_310.method_1551();
        if (peeked != null && mc.field_1687 != null) {
            class_2586 be = mc.field_1687.method_8321(peeked);
            if (be instanceof class_1263 || be instanceof class_2611) return STORAGE;
        }

        // Rückgriff über die Lore der Menü-Slots
        int ahF = 0, mkF = 0;
        for (class_1735 slot : menu.field_7761) {
            // Slots whose inventory is a class_1661 are skipped, so only menu slots are counted.
            if (slot.field_7871 instanceof class_1661) continue;
            class_9290 lore = slot.method_7677().method_58694(class_9334.field_49632);
            if (lore == null) continue;
            StringBuilder sb = new StringBuilder();
            for (class_2561 line : lore.comp_2400()) sb.append(line.getString().toLowerCase(Locale.ROOT)).append('\n');
            String s = sb.toString();
            // With else-if, a slot counts toward AH or MARKET, never both. Any "gebot" wins over
            // the price words. Two slots are needed before the lore decides.
            if (s.contains("sofortkauf") || s.contains("verkäufer") || s.contains("höchstgebot") || s.contains("gebot")) {
                ahF++;
            } else if (s.contains("kaufpreis") || s.contains("verkaufspreis")) {
                mkF++;
            }
        }
        if (ahF >= 2) return AH;
        if (mkF >= 2) return MARKET;

        // Sonst ein beliebiges Plugin-Menü
        return GUI;
    }

    /** Ob der Stack ein Deko-/Platzhalter-Item ist (Glasscheiben, Barriere, Strukturleere, Licht). */
    public static boolean isDeco(class_1799 stack) {
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        return path.endsWith("glass_pane") || path.equals("barrier") || path.equals("structure_void") || path.equals("light");
    }

    /** Ob das Item ein Angebot im Menüteil des offenen Markt-Screens ist (keine Deko). */
    public static boolean marketOffer(class_1799 stack) {
        if (class_310.method_1551().field_1755 instanceof class_465<?> screen) {
            return of(screen) == MARKET && !isDeco(stack) && inMenuPart(screen, stack);
        }
        return false;
    }

    /** Ob der Stack in einem Slot des Menüs liegt, der nicht zum Spielerinventar gehört. */
    private static boolean inMenuPart(class_465<?> screen, class_1799 stack) {
        for (class_1735 slot : screen.method_17577().field_7761) {
            // The stack is compared by identity. An equal copy is not found and gives false.
            if (slot.method_7677() == stack) return !(slot.field_7871 instanceof class_1661);
        }
        return false;
    }

    /** Ob für diesen Stack keine Preise gezeigt werden sollen (Deko und Menü-Slots reiner GUI-Menüs). */
    public static boolean hidePrices(class_1799 stack) {
        if (class_310.method_1551().field_1755 instanceof class_465<?> screen) {
            ScreenKind kind = of(screen);
            // Lager und Inventar: Preise immer zeigen
            if (kind == STORAGE || kind == INVENTORY) return false;
            // Nur Stacks im Menüteil betreffen
            if (!inMenuPart(screen, stack)) return false;
            // In reinen GUI-Menüs alles verbergen, sonst nur Deko
            return kind == GUI || isDeco(stack);
        }
        return false;
    }

    private static final class Rx {
        /**
         * The title may start with non-word characters, then "ah" as a whole word. "» ah seite 2"
         * matches; "ahorn" does not.
         */
        static final Pattern AH = Pattern.compile("^\\W*ah\\b.*");
    }
}
