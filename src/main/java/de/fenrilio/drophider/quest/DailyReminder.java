package de.fenrilio.drophider.quest;

/**
 * Erinnert auf Opsucht dezent daran, wenn die Tages- bzw. Wochen-Quests noch
 * nicht geöffnet wurden.
 *
 * Erste Erinnerung 30 Sekunden nach dem Join, danach höchstens stündlich. Das
 * "geöffnet" wird gemerkt, sobald /daily bzw. /weekly angefordert wird - bis
 * zum nächsten Tag bzw. zur nächsten Woche kommt dann keine Erinnerung mehr.
 */
public final class DailyReminder {
    // Tages- und Wochenwechsel nach Berliner Zeit, nicht nach der JVM-Zeitzone.
    private static final java.time.ZoneId ZONE = java.time.ZoneId.of("Europe/Berlin");

    private static final long FIRST_MS = 30_000;      // erst 30 Sek nach dem Join
    private static final long AGAIN_MS = 60L * 60_000; // danach höchstens stündlich
    /**
     * joinedAt stays 0 until onJoin runs, and tick does nothing before that.
     */
    private static long joinedAt, lastShown;

    /**
     * Resetting lastShown makes the first reminder after each join wait only FIRST_MS.
     */
    public static void onJoin() { joinedAt = System.currentTimeMillis(); lastShown = 0; }

    static String today() { return java.time.LocalDate.now(ZONE).toString(); }
    static String week()  {
        var d = java.time.LocalDate.now(ZONE);
        // Using the week-based year keeps weeks that span New Year under one key. Late December
        // days can belong to week 1 of the next year.
        return String.format(java.util.Locale.ROOT, "%d-W%02d",
            d.get(java.time.temporal.IsoFields.WEEK_BASED_YEAR),
            d.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR));
    }

    /** aufgerufen, sobald /daily bzw. /weekly angefordert wird */
    public static void opened(boolean weekly) {
        if (weekly) de.fenrilio.drophider.DropHiderConfig.weeklyLast = week();
        else        de.fenrilio.drophider.DropHiderConfig.dailyLast = today();
        // Saved at once so the opened state survives a restart.
        de.fenrilio.drophider.DropHiderConfig.save();
    }

    private DailyReminder() {}

    public static void tick(net.minecraft.class_310 mc) {
        if (!de.fenrilio.drophider.DropHiderConfig.dailyRemind || mc.field_1724 == null || joinedAt == 0) return;
        var server = mc.method_1558();
        // Only runs on servers whose field_3761 contains "opsucht", ignoring case.
        if (server == null || server.field_3761 == null
                || !server.field_3761.toLowerCase(java.util.Locale.ROOT).contains("opsucht")) return;
        long now = System.currentTimeMillis();
        // lastShown 0 means no reminder yet in this session, so only the join delay applies.
        if (now - joinedAt < FIRST_MS || (lastShown != 0 && now - lastShown < AGAIN_MS)) return;

        boolean daily  = !today().equals(de.fenrilio.drophider.DropHiderConfig.dailyLast);
        boolean weekly = !week().equals(de.fenrilio.drophider.DropHiderConfig.weeklyLast);
        if (!daily && !weekly) return;
        // Stamped before sending, so the hourly limit counts from this reminder.
        lastShown = now;

        var msg = net.minecraft.class_2561.method_43470("MULTIMOD » ").method_54663(0xFFB547)
            .method_10852(net.minecraft.class_2561.method_43470((daily && weekly)
                ? de.fenrilio.drophider.I18n.t("Tägliche und wöchentliche Quests noch offen: ") : (daily
                ? de.fenrilio.drophider.I18n.t("Tägliche Quests heute noch nicht geöffnet: ")
                : de.fenrilio.drophider.I18n.t("Wöchentliche Quests diese Woche noch nicht geöffnet: "))).method_54663(0xFFFFFF));
        if (daily)  msg.method_10852(button("[/daily]", "/daily"));
        // The space appears only between two buttons.
        if (daily && weekly) msg.method_10852(net.minecraft.class_2561.method_43470(" "));
        if (weekly) msg.method_10852(button("[/weekly]", "/weekly"));
        mc.field_1724.method_7353(msg, false);
        mc.method_1483().method_4873(
            net.minecraft.class_1109.method_4757(net.minecraft.class_3417.field_14725.comp_349(), 1.2f, 0.7f));
    }

    /** klickbarer, grüner Button - führt den Befehl aus, wenn darauf geklickt wird */
    private static net.minecraft.class_2561 button(String label, String cmd) {
        return net.minecraft.class_2561.method_43470(label).method_27694(s -> s.method_36139(0x5AD07A)   // grünlich
            .method_30938(true)                       // unterstrichen
            .method_10958(new net.minecraft.class_2558.class_10609(cmd))
            .method_10949(new net.minecraft.class_2568.class_10613(
                net.minecraft.class_2561.method_43470(de.fenrilio.drophider.I18n.t("Klick öffnet ") + cmd))));
    }
}
