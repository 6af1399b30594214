package de.fenrilio.drophider.chat;

import de.fenrilio.drophider.DropHiderConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Chatnachrichten, die auf einen der frei einstellbaren Teilstring-Filter
 * passen. Standard: Geld-Meldungen.
 */
public final class MoneyChat {
    private MoneyChat() {}

    /** Standard-Filter: Geld-Meldungen. */
    public static final String DEFAULT_FILTERS = "$ erhalten.||$ gegeben.||OPSUCHT » Du hast deinen Lohn von";

    /** Die freien Teilstring-Filter (||-getrennt), leere verworfen. */
    public static List<String> filters() {
        List<String> out = new ArrayList<>();
        // "a||||b" splits into "a", "" and "b". The empty part is dropped, leaving the filters a
        // and b.
        for (String f : DropHiderConfig.moneyFilters.split("\\|\\|")) {
            if (!f.isBlank()) out.add(f);
        }
        return out;
    }

    /** Passt der (farblose) Text auf einen der Filter? */
    public static boolean matches(String plain) {
        if (plain == null) return false;
        for (String f : filters()) {
            // The test is a case-sensitive substring match. An empty filter list matches nothing.
            if (plain.contains(f)) return true;
        }
        return false;
    }
}
