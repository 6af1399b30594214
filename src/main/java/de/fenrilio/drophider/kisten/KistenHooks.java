/*
 * Registers the client hooks that help the player find stored items: two key bindings, a tick
 * handler, a tooltip provider and extensions to storage container screens. The tick handler turns
 * key presses into opening KistenScreen or toggling a Waypoint. It also runs one backup check per
 * joined world and periodically asks Stock to refresh. When a trackable storage screen opens,
 * AFTER_INIT records the box's normalised position in the shared openPos and openDim fields, and
 * the screen's remove hook clears them again. The button actions, takeContents, takeHand and
 * renderWrong all read these fields. The button row keeps static state (mainButton, MENU and the
 * drag fields) that belongs to whichever screen built it last.
 */
package de.fenrilio.drophider.kisten;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.ahprice.ContainerValue;
import de.fenrilio.drophider.chesttracker.InteractionTracker;
import de.fenrilio.drophider.chesttracker.StorageBlocks;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.mixin.ContainerScreenAccess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_1707;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_465;
import net.minecraft.class_7923;

import org.lwjgl.glfw.GLFW;

/**
 * Client glue for "Welche Kiste hat's?": <b>R opens a search menu</b>,
 * <b>G</b> toggles the compass straight at the item in your hand. Hovering an
 * item shows the stock and the nearest box. Fixed home spots add a button in
 * every storage screen.
 */
public final class KistenHooks {
    private KistenHooks() {}

    private static class_304 menuKey;
    private static class_304 handKey;

    /** Key bindings contributed to the options screen. */
    public static List<class_304> keys() {
        // A null menuKey means register has not run yet, so no bindings are offered to the options
        // screen.
        return menuKey == null ? List.of() : List.of(menuKey, handKey);
    }

    /**
     * Must run once during client setup before keys() returns anything; every call registers a
     * fresh set of listeners, so a second call would add duplicate handlers.
     */
    public static void register(class_304.class_11900 category) {
        menuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.kisten", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_R, category));
        handKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.multimod.kisten_hand", class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_G, category));

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // The while loop drains every press queued since the last tick, so each press acts
            // once; presses made with no player present are consumed and dropped.
            while (menuKey.method_1436()) {
                if (DropHiderConfig.modEnabled && mc.field_1724 != null)
                    mc.method_1507(new KistenScreen(mc.field_1755));
            }
            while (handKey.method_1436()) {
                if (DropHiderConfig.modEnabled && mc.field_1724 != null)
                    handWaypoint(mc);
            }
            // Leaving the world resets backupChecked, so the next join calls Kisten.backupIfDue
            // once more.
            if (mc.field_1724 == null) { backupChecked = false; return; }
            if (!backupChecked) { backupChecked = true; Kisten.backupIfDue(); }
            Waypoint.tick(mc);
            // Refresh the cached stock every 100 ticks.
            if (mc.field_1724.field_6012 % 100 == 0) Stock.sorts();
        });

        ItemTooltipCallback.EVENT.register((stack, ctx, type, lines) ->
                tooltip(stack, lines));

        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            // Only screens whose menu passes storage() are hooked; openPos is reset first so an
            // untracked block never inherits the previous box's position.
            if (!(screen instanceof class_465<?> as) || !storage(as)) return;
            openPos = null;
            // Without a last clicked block from InteractionTracker, without a loaded level, or
            // with the mod off, the screen gets no hooks beyond that reset.
            var clicked = InteractionTracker.peekAny();
            if (clicked == null || mc.field_1687 == null || !DropHiderConfig.modEnabled)
                return;
            class_2680 st = mc.field_1687.method_8320(clicked);
            if (!StorageBlocks.isTrackable(st.method_26204()))
                return;
            // The position comes from StorageBlocks.canonicalPos rather than the raw click, so
            // fixed spots, waypoints and the wrong-slot check all compare against the same
            // normalised position.
            openPos = StorageBlocks.canonicalPos(clicked, st).method_10062();
            openDim = Kisten.dim();
            // Opening a box while a waypoint runs reports it to Waypoint, which decides whether
            // this is the target.
            if (Waypoint.active()) Waypoint.arrivedAt(openDim, openPos);
            // Closing the screen clears openPos, so button actions and renderWrong do nothing once
            // the screen is gone.
            ScreenEvents.remove(screen).register(s -> openPos = null);
            var container = as;
            // The outlines are drawn after the screen's own rendering, so they sit on top of the
            // slots.
            ScreenEvents.afterRender(screen).register((s, g, mx, my, d) ->
                    renderWrong(container, g));
            if (DropHiderConfig.kistenFixedEnabled && DropHiderConfig.kistenButton)
                addButton(as);
        });
    }

    /**
     * Only the two menu types checked here count as storage; every other container screen gets no
     * hooks.
     */
    private static boolean storage(class_465<?> screen) {
        var m = screen.method_17577();
        return m instanceof class_1707 || m instanceof class_1733;
    }

    // --- compass ------------------------------------------------------------

    private static void handWaypoint(class_310 mc) {
        // G toggles: while a waypoint runs, pressing it stops the waypoint instead of starting a
        // new one.
        if (Waypoint.active()) { Waypoint.stop(); Kisten.msg("Wegweiser aus."); return; }
        class_1799 hand = mc.field_1724.method_6047();
        String key = Stock.key(hand);
        // Stock.key returns null for an empty hand, so this ends with a hint and no waypoint.
        if (key == null) { Kisten.msg("Nimm das gesuchte Item in die Hand."); return; }
        goTo(key, hand.method_7964().getString());
    }

    /** Show the way to the best known box for a group key. */
    public static void goTo(String key, String name) {
        // Fixed spots in the current dimension win over remembered stock, chosen by smallest
        // rounded distance; for example, spots at 12 m and 40 m pick the 12 m one, and a tie keeps
        // the earlier spot because the test is strict.
        class_2338 best = null;
        String bestDim = null; int bd = Integer.MAX_VALUE;
        String dim = Kisten.dim();
        if (DropHiderConfig.kistenFixedEnabled) {
            for (Kisten.Fixed f : Kisten.fixedFor(key)) {
                if (!f.dim.equals(dim)) continue;
                int d = Stock.dist(f.x, f.y, f.z);
                if (d < bd) { bd = d; best = f.pos(); bestDim = f.dim; }
            }
        }
        // Only when no fixed spot qualifies is the remembered stock asked; Stock.nearest also
        // ignores other dimensions and returns null for an unknown key.
        if (best == null) {
            Stock.Loc l = Stock.nearest(Stock.get(key));
            if (l != null) { best = l.pos(); bestDim = l.dim; }
        }
        if (best == null) {
            Kisten.msg(name + ": in keiner gemerkten Kiste in dieser Welt.");
            return;
        }
        // With waypoints disabled, the coordinates and rounded distance go to chat instead.
        if (!DropHiderConfig.kistenWaypoint) {
            Kisten.msg(name + ": " + best.method_10263() + " " + best.method_10264() + " " + best.method_10260()
                    + " (" + Stock.dist(best.method_10263(), best.method_10264(), best.method_10260()) + " m)");
            return;
        }
        Waypoint.start(bestDim, best, key, name);
    }

    // --- tooltip lines -------------------------------------------------------

    /** Hover info; mode 0 = off, 1 = only with ctrl held, otherwise always. */
    private static void tooltip(class_1799 stack, List<class_2561> lines) {
        int mode = DropHiderConfig.kistenTooltip;
        var mc = class_310.method_1551();
        if (mode == 0 || !DropHiderConfig.modEnabled
                || mc.field_1724 == null || mc.field_1687 == null) return;
        if (mode == 1 && !mc.method_74187()) return;
        String key = Stock.key(stack);
        if (key == null) return;
        Stock.Sort s = Stock.get(key);
        List<Kisten.Fixed> fixed = DropHiderConfig.kistenFixedEnabled
                ? Kisten.fixedFor(key) : List.of();
        // Nothing is added when the item has neither remembered stock nor a fixed spot.
        if (s == null && fixed.isEmpty()) return;
        if (s != null) {
            // The total is grouped with the default locale's separator and then commas are turned
            // into dots, so 12345 becomes 12.345 under a comma-grouping locale; a box count of
            // exactly one takes the singular word.
            lines.add(class_2561.method_43470(I18n.t("Lager: ") + String.format("%,d", s.total).replace(',', '.')
                    + I18n.t(" Stück in ") + Stock.boxes(s)
                    + (Stock.boxes(s) == 1 ? I18n.t(" Kiste") : I18n.t(" Kisten")))
                    .method_54663(0xFFD9A35A));
            // nearest is null when every location lies in another dimension; then only the stock
            // line shows.
            Stock.Loc n = Stock.nearest(s);
            if (n != null) {
                lines.add(class_2561.method_43470(
                        I18n.t("Nächste: ") + n.x + " " + n.y + " " + n.z
                        + " (" + Stock.dist(n.x, n.y, n.z) + " m)")
                        .method_54663(0xFF8E9099));
            }
        }
        // At most two fixed spots.
        for (int i = 0; i < Math.min(2, fixed.size()); i++) {
            Kisten.Fixed f = fixed.get(i);
            lines.add(class_2561.method_43470(
                    I18n.t("Fester Platz: ") + f.x + " " + f.y + " " + f.z
                    + " (" + Stock.dist(f.x, f.y, f.z) + " m)")
                    .method_54663(0xFF5AD07A));
        }
    }

    // --- button row ----------------------------------------------------------

    /** The four dropdown entries below the main button. */
    private static final List<class_339> MENU = new ArrayList<>();
    /** The main button of the current screen, or null. */
    private static class_339 mainButton;
    /**
     * Drag state is shared with the listeners of the current main button; addButton resets
     * dragging, and closing the owning screen resets it as well.
     */
    private static boolean dragging, dragMoved;
    private static double dragOffX, dragOffY, dragStartX, dragStartY;
    /**
     * Written by the AFTER_INIT handler for the open box and read by the button actions and
     * renderWrong; openPos is null whenever no trackable box is open.
     */
    static String openDim;
    static class_2338 openPos;
    /**
     * True once the backup check has run for the current stay in a world.
     */
    private static boolean backupChecked;

    /** Top-left of the button in screen coordinates. */
    private static int[] buttonPos(class_465<?> screen) {
        // A saved custom offset wins and is applied relative to the container's top-left corner.
        // Otherwise, when ContainerValue reports its panel shown, the button sits 4 px right of
        // the container image. Failing that, it sits 92 px to its left (88 px button plus a 4 px
        // gap); for example, left = 100 gives x = 8.
        var access = (ContainerScreenAccess) screen;
        int left = access.multimod$leftPos(), top = access.multimod$topPos();
        if (DropHiderConfig.kistenButtonCustom)
            return new int[]{left + DropHiderConfig.kistenButtonDx,
                    top + DropHiderConfig.kistenButtonDy};
        if (ContainerValue.panelShown(
                screen.method_17577(), left))
            return new int[]{left + access.multimod$imageWidth() + 4, top + 4};
        return new int[]{left - 92, top + 4};
    }

    /** Move the main button to (bx, by) and the dropdown entries below it. */
    private static void place(int bx, int by) {
        // Dropdown entries stack 18 px below the main button and then 17 px apart, so with by = 40
        // they land at 58, 75, 92 and 109, each 16 px high with a 1 px gap.
        if (mainButton == null) return;
        mainButton.method_46421(bx); mainButton.method_46419(by);
        for (int i = 0; i < MENU.size(); i++) {
            MENU.get(i).method_46421(bx);
            MENU.get(i).method_46419(by + 18 + i * 17);
        }
    }

    private static void addButton(class_465<?> screen) {
        int[] p = buttonPos(screen);
        int bx = p[0], by = p[1];
        List<class_339> buttons = Screens.getButtons(screen);
        // MENU and the drag state are global, so they are reset for this screen; listeners left
        // from older screens compare mainButton with their own button and stop once it has been
        // replaced.
        MENU.clear();
        dragging = false;

        Runnable press = () -> {
            // Quick mode skips the dropdown and adopts the box contents at once.
            if (DropHiderConfig.kistenQuick) { takeContents(screen, false); return; }
            // Click toggles the dropdown.
            boolean show = MENU.isEmpty() || !MENU.get(0).field_22764;
            for (class_339 w : MENU) w.field_22764 = show;
        };
        mainButton = FlatButton
                .of(class_2561.method_43470(I18n.t("Fester Platz")),
                    b -> press.run())
                .bounds(bx, by, 88, 16).build();
        buttons.add(mainButton);
        // own pins this screen's button so every listener below can tell whether it still belongs
        // to the current screen.
        class_339 own = mainButton;

        // Drag by grabbing the button: remember the press point and swallow
        // the press; the release is polled while rendering.
        ScreenMouseEvents.allowMouseClick(screen).register((sc, e) -> {
            // Only a left click (button 0) on the visible, unlocked current button starts a drag;
            // every other click passes through unchanged.
            if (!DropHiderConfig.kistenButtonLocked && e.method_74245() == 0 && mainButton == own
                    && own.field_22764 && own.method_25405(e.comp_4798(), e.comp_4799())) {
                dragging = true; dragMoved = false;
                // The offsets keep the grabbed point under the cursor while the button moves.
                dragOffX = e.comp_4798() - own.method_46426(); dragOffY = e.comp_4799() - own.method_46427();
                dragStartX = e.comp_4798(); dragStartY = e.comp_4799();
                return false;  // do not press the button
            }
            return true;
        });

        // Follow the container while idle (the default spot moves when the
        // price panel appears), follow the mouse while dragging; on release,
        // pin the new spot.
        ScreenEvents.afterRender(screen).register((sc, graphics, mx, my, d) -> {
            if (mainButton != own) return;
            if (!dragging) {
                int[] q = buttonPos(screen);
                // The button is moved only when the computed spot differs from where it is, so
                // idle frames do not reposition it.
                if (q[0] != own.method_46426() || q[1] != own.method_46427()) place(q[0], q[1]);
                // Hint how to move the button while it is unlocked.
                if (!DropHiderConfig.kistenButtonLocked && own.method_25405(mx, my))
                    graphics.method_51438(
                            class_310.method_1551().field_1772,
                            class_2561.method_43470(I18n
                                    .t("Ziehen zum Verschieben – danach gesperrt (entsperren im Kisten-Menü, Taste R)")),
                            mx, my);
                return;
            }
            // The release is found by polling GLFW for the left mouse button on the game window,
            // because the press itself was swallowed above.
            long win = class_310.method_1551().method_22683().method_4490();
            boolean down = GLFW.glfwGetMouseButton(win, GLFW.GLFW_MOUSE_BUTTON_LEFT)
                    == GLFW.GLFW_PRESS;
            // A drag counts only after the cursor moves more than 3 px from the press point on
            // either axis; smaller jitter still counts as a click.
            if (Math.abs(mx - dragStartX) > 3 || Math.abs(my - dragStartY) > 3)
                dragMoved = true;
            if (dragMoved) place((int) Math.round(mx - dragOffX),
                    (int) Math.round(my - dragOffY));
            if (down) return;
            dragging = false;
            // A release without movement is handled as a normal click: method_25354 is called on
            // the button, then press runs, making up for the swallowed press.
            if (!dragMoved) { own.method_25354(class_310.method_1551().method_1483()); press.run(); return; }
            var access = (ContainerScreenAccess) screen;
            // The offset is stored relative to the container, so the pinned spot follows it across
            // screen sizes; for example, a button at 30,50 with left 100 and top 40 stores -70 and
            // 10. The button is then locked until it is unlocked again.
            DropHiderConfig.kistenButtonDx = own.method_46426() - access.multimod$leftPos();
            DropHiderConfig.kistenButtonDy = own.method_46427() - access.multimod$topPos();
            DropHiderConfig.kistenButtonCustom = true;
            DropHiderConfig.kistenButtonLocked = true;
            DropHiderConfig.save();
            Kisten.msg("Knopf-Position gespeichert und gesperrt (entsperren im Kisten-Menü, Taste R).");
        });
        ScreenEvents.remove(screen).register(sc -> {
            // The button is cleared only if this screen still owns it, so closing an old screen
            // cannot wipe a newer one's button.
            if (mainButton == own) { mainButton = null; dragging = false; }
        });
        String[] labels = {
                "Inhalt übernehmen", "Item in der Hand",
                "Festen Platz entfernen", "Rückgängig"};
        for (int i = 0; i < labels.length; i++) {
            int idx = i;
            var w = FlatButton.of(
                            class_2561.method_43470(I18n.t(labels[i])),
                            b -> {
                        switch (idx) {
                            case 0 -> takeContents(screen, false);
                            case 1 -> takeHand();
                            // Removes the fixed spot of the box open right now, using the position
                            // captured when the screen opened.
                            case 2 -> { Kisten.removeFixed(openDim, openPos);
                                Kisten.msg("Fester Platz entfernt."); }
                            // Undo runs only when Kisten reports something to undo; otherwise the
                            // click does nothing beyond closing the menu.
                            default -> { if (Kisten.canUndo()) {
                                Kisten.undo(); Kisten.msg("Letzte Änderung zurückgenommen."); } }
                        }
                        // Choosing any entry hides the whole dropdown again.
                        for (class_339 m : MENU) m.field_22764 = false;
                    })
                    .bounds(bx, by + 18 + i * 17, 88, 16).build();
            // Entries start hidden; the main button's press toggles them.
            w.field_22764 = false;
            MENU.add(w);
            buttons.add(w);
        }
    }

    /** Make every item sort in the opened box a fixed item of this box. */
    private static void takeContents(class_465<?> screen, boolean force) {
        // Without a tracked open box there is nothing to attach the items to. Slots that belong to
        // the player's own inventory are skipped, and the seen set keeps one entry per group key
        // even when an item fills many slots.
        if (openPos == null) return;
        List<Kisten.FixedItem> items = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        var mc = class_310.method_1551();
        for (class_1735 slot : screen.method_17577().field_7761) {
            if (mc.field_1724 != null && slot.field_7871 == mc.field_1724.method_31548()) continue;
            class_1799 st = slot.method_7677();
            String k = Stock.key(st);
            if (k == null || !seen.add(k)) continue;
            items.add(new Kisten.FixedItem(k,
                    class_7923.field_41178
                            .method_10221(st.method_7909()).toString(),
                    st.method_7964().getString()));
        }
        if (items.isEmpty()) {
            Kisten.msg("Die Kiste ist leer – nimm ein Item in die Hand und"
                    + " nutze „Item in der Hand“.");
            return;
        }
        add(items);
    }

    /** Make the item on the cursor, or else in the main hand, a fixed item here. */
    private static void takeHand() {
        var mc = class_310.method_1551();
        if (openPos == null || mc.field_1724 == null) return;
        // An item held on the cursor wins over the main hand, so something picked up inside the
        // open screen can be fixed without equipping it.
        class_1799 st = mc.field_1724.field_7512.method_34255().method_7960()
                ? mc.field_1724.method_6047() : mc.field_1724.field_7512.method_34255();
        String k = Stock.key(st);
        if (k == null) { Kisten.msg("Kein Item in der Hand (oder am Mauszeiger)."); return; }
        add(List.of(new Kisten.FixedItem(k,
                class_7923.field_41178
                        .method_10221(st.method_7909()).toString(), st.method_7964().getString())));
    }

    private static void add(List<Kisten.FixedItem> items) {
        // Items already fixed at another box are still saved here; they are only collected into a
        // warning that shows the other box's coordinates and points to undo.
        List<String> clash = new ArrayList<>();
        for (var i : items) {
            var other = Kisten.fixedElsewhere(i.key, openDim, openPos);
            if (other != null) clash.add(i.name + " (" + other.x + " " + other.y + " " + other.z + ")");
        }
        Kisten.addFixed(openDim, openPos, items, false);
        Kisten.msg("Fester Platz: " + items.size() + (items.size() == 1 ? " Sorte" : " Sorten") + " gespeichert.");
        if (!clash.isEmpty())
            Kisten.msg("Achtung, schon an anderer Kiste fest: " + String.join(", ", clash)
                    + " – „Rückgängig“ nimmt es zurück.");
    }

    /** Outline the slots whose item has its fixed spot in another chest. */
    private static void renderWrong(class_465<?> screen, class_332 graphics) {
        // Nothing is drawn unless fixed spots and wrong-slot marking are both enabled and a
        // tracked box is open.
        if (!DropHiderConfig.kistenFixedEnabled || !DropHiderConfig.kistenWrongMark
                || openPos == null) return;
        var mc = class_310.method_1551();
        var access = (ContainerScreenAccess) screen;
        for (class_1735 slot : screen.method_17577().field_7761) {
            if (mc.field_1724 != null && slot.field_7871 == mc.field_1724.method_31548()) continue;
            String k = Stock.key(slot.method_7677());
            if (k == null || Kisten.fixedElsewhere(k, openDim, openPos) == null) continue;
            // A slot is marked only when its item is fixed at another box and not also fixed at
            // this box.
            Kisten.Fixed here = Kisten.fixedAt(openDim, openPos);
            if (here != null && here.has(k)) continue;  // allowed here too
            // Slot coordinates are relative to the container; starting 1 px up and left gives an
            // 18×18 frame, drawn as four 1 px fills for the top, bottom, left and right edges.
            int x = access.multimod$leftPos() + slot.field_7873 - 1;
            int y = access.multimod$topPos() + slot.field_7872 - 1;
            int c = 0xFFFF5F57;
            graphics.method_25294(x, y, x + 18, y + 1, c);
            graphics.method_25294(x, y + 17, x + 18, y + 18, c);
            graphics.method_25294(x, y, x + 1, y + 18, c);
            graphics.method_25294(x + 17, y, x + 18, y + 18, c);
        }
    }
}
