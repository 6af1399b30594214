package de.fenrilio.drophider.quest;

/**
 * /daily und /weekly öffnen per "quest" das Quest-Menü und klicken danach
 * die passende Karte an (Slot 0 = täglich, Slot 18 = wöchentlich).
 */
public final class QuestShortcuts {
    private QuestShortcuts() {}

    public static final int DAILY_SLOT = 0;
    public static final int WEEKLY_SLOT = 18;

    private static final long TIMEOUT_MS = 3_000;

    /**
     * -1 means no click is pending.
     */
    private static volatile int wantedSlot = -1;
    private static volatile long expiresAt;

    /** Sendet "quest" und merkt sich den Slot, der im nächsten Container angeklickt wird. */
    public static void request(int slot) {
        var mc = net.minecraft.class_310.method_1551();
        if (mc.field_1724 == null) return;
        wantedSlot = slot;
        // The reminder is cleared at request time, even if the click later times out.
        DailyReminder.opened(slot == WEEKLY_SLOT);   // das Erinnern hat sich damit erledigt
        expiresAt = System.currentTimeMillis() + TIMEOUT_MS;
        mc.field_1724.field_3944.method_45730("quest");
    }

    public static void tick(net.minecraft.class_310 mc) {
        // Read once so all checks below use the same value.
        int slot = wantedSlot;
        if (slot < 0) return;
        // A pending click is dropped after 3 seconds, without a player, or with the quest module
        // off.
        if (System.currentTimeMillis() > expiresAt || mc.field_1724 == null
                || !de.fenrilio.drophider.DropHiderConfig.isModuleActive(de.fenrilio.drophider.DropHiderConfig.Module.QUESTS)) {
            wantedSlot = -1; return;
        }
        if (!(mc.field_1755 instanceof net.minecraft.class_465<?> screen)) return;

        // Erst klicken, wenn ein fremder Container mit genug Slots offen ist;
        // bis dahin bleibt der gewünschte Slot bestehen.
        var menu = screen.method_17577();
        // The slot must be a valid index into the menu's slot list.
        if (menu instanceof net.minecraft.class_1723 || menu.field_7761.size() <= slot) return;
        // Cleared before clicking, so each request clicks at most once.
        wantedSlot = -1;
        mc.field_1761.method_2906(menu.field_7763, slot, 0,
            net.minecraft.class_1713.field_7790, mc.field_1724);
    }
}
