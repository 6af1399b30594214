package de.fenrilio.drophider.opsucht;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.perf.Perf;

import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_1706;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2855;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_471;

/**
 * Enters a preset amount into the server's amount prompt: either the anvil
 * window (rename text, then the result slot is clicked once it shows the
 * amount) or, if the server asks for it, a chat message.
 */
public final class AmountFlow {

    /**
     * Null when no flow is running; both tick and the chat handler stop as soon as it is cleared.
     */
    private static String amount;
    private static long deadline;
    /**
     * 0 until the amount is typed into the anvil, then 1 while waiting for the result slot.
     */
    private static int stage;
    private static int wait;
    private static int tries;

    private static boolean failed;
    private static String last;
    private static long lastUntil;

    // Current status line shown during the flow.
    private static String status = "";
    private static long statusUntil;

    private AmountFlow() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("AmountFlow", AmountFlow::tick));
        // Answer the server's "enter in chat" prompt with our amount.
        ClientReceiveMessageEvents.GAME.register((msg, overlay) -> {
            // Only acts before anything was typed into an anvil; a matching chat line during stage
            // 1 is ignored.
            if (amount == null || overlay || stage != 0) return;
            String text = msg.getString().toLowerCase(Locale.ROOT);
            if (!((text.contains("menge") || text.contains("anzahl"))
                    && (text.contains("chat") || text.contains("eingeben") || text.contains("gib"))))
                return;
            String send = amount;
            // Cleared before the send is queued, so neither a second matching message nor the next
            // tick acts again.
            amount = null;
            last = send;
            lastUntil = System.currentTimeMillis() + 20_000;
            class_310 client = class_310.method_1551();
            // Sending is deferred to the client's own loop through execute.
            client.execute(() -> {
                if (client.method_1562() != null) client.method_1562().method_45729(send);
                done(I18n.t("Menge im Chat gesendet: ") + send);
            });
        });
    }

    /** Start the auto-enter flow with the already-resolved amount. */
    public static void start(String value) {
        amount = value;
        deadline = System.currentTimeMillis() + 8_000;
        stage = 0;
        wait = 0;
        tries = 0;
        failed = false;
        last = null;
        status = I18n.t("Menge wird eingetragen: ") + value + " …";
        statusUntil = deadline;
    }

    /** True shortly after the flow gave up without the amount being taken. */
    public static boolean failed() {
        // Reported only while the failure message is still showing, which is 4 s after done().
        return failed && System.currentTimeMillis() < statusUntil;
    }

    /** The amount last entered (sent to chat or typed), only while it's still fresh. */
    public static String lastAmount() {
        return System.currentTimeMillis() < lastUntil ? last : null;
    }

    /** The current status line (empty when it has expired). */
    public static String status() {
        return System.currentTimeMillis() < statusUntil ? status : "";
    }

    private static void done(String message) {
        failed = false;
        amount = null;
        status = message;
        statusUntil = System.currentTimeMillis() + 4_000;
    }

    /**
     * Sets the text widget and the handler's name, and sends the rename packet, so client and
     * server hold the same value.
     */
    private static void type(class_471 screen, class_1706 handler, String value, class_310 client) {
        for (class_364 el : screen.method_25396()) {
            if (el instanceof class_342 widget) widget.method_1852(value);
        }
        handler.method_7625(value);
        client.method_1562().method_52787(new class_2855(value));
    }

    private static void tick(class_310 client) {
        if (amount == null) return;
        if (System.currentTimeMillis() > deadline || client.field_1724 == null
                || client.field_1761 == null || client.method_1562() == null) {
            // Timed out (or the client is not ready) without the amount being taken.
            done(I18n.t("Keine Mengen-Abfrage vom Server – bitte im Original-Menü versuchen."));
            return;
        }
        // Any other screen just waits; the 8 s deadline keeps running.
        if (!(client.field_1755 instanceof class_471 screen)) return;
        class_1706 handler = screen.method_17577();

        if (stage == 0) { // type the amount into the open window
            // Typing happens on the fifth tick the anvil is open.
            if (wait++ < 4) return;
            type(screen, handler, amount, client);
            stage = 1; wait = 0;
        } else if (stage == 1) { // wait until the result slot shows the amount
            class_1799 confirm = handler.method_7611(2).method_7677();
            // Strips § codes, then every non-digit: "§a1.000 Stück" gives "1000", so the amount
            // must be plain digits to match.
            String text = confirm.method_7964().getString().replaceAll("§.", "").replaceAll("[^0-9]", "");
            boolean unknown = confirm.method_7960();
            // A name without digits is accepted after two retries; an empty result slot never is.
            boolean ok = !unknown && (text.equals(amount) || text.isEmpty() && tries >= 2);
            if (!ok) {
                // Retypes every 8 ticks; the fifth timeout (around 40 ticks) gives up, well before
                // the deadline.
                if (++wait % 8 == 0) {
                    if (++tries > 4) { // can't read it – ask the user to finish manually
                        done(I18n.t("Menge nicht übernommen – bitte im Amboss selbst eintragen."));
                        // Set after done(), which clears it.
                        failed = true;
                        return;
                    }
                    type(screen, handler, amount, client);
                }
                return;
            }
            // wait keeps counting from the mismatch ticks, so the click waits at most two ticks,
            // and not at all after a longer mismatch.
            if (wait++ < 2) return;
            client.field_1761.method_2906(handler.field_7763, 2, 0, class_1713.field_7790, client.field_1724);
            last = amount;
            lastUntil = System.currentTimeMillis() + 20_000;
            done(I18n.t("Menge bestätigt: ") + amount);
        }
    }
}
