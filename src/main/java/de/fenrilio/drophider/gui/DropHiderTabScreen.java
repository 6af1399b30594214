package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.Tile;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.hand.HandEditScreen;
import de.fenrilio.drophider.leihcenter.Leihcenter;
import de.fenrilio.drophider.update.Updater;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_6382;

import org.lwjgl.glfw.GLFW;

/**
 * Base for every multimod settings screen: a window capped at 720x420 with a
 * category sidebar on the left and the settings content on the right. The sidebar
 * jumps between tabs.
 */
public abstract class DropHiderTabScreen extends class_437 {

    public enum Category {
        OVERVIEW, CHESTTRACKER, TRADE, BREAKGUARD, JOBS, SIGN, COMFORT, BUTTONS, HAND, ANIM, DROPLOCK, EMOTES, LOOK, RTP, MAPS, TIMER, SHOTS, GAMES, PERF, ITEMDB, OPSUCHT, CHATLOGS, CHATBLOCK, TOOLSTATS, SELL, EFFECTS, PARTICLES, SOUNDS, UPDATES, TUTORIAL, HELP, SORT, HOTKEYS, KEYBOARD, TAG, HUD, DESIGN, SIGNGEN, LC_CHAT, LC_LEND, LC_STOCK;
        /**
         * Lower-case name used in the translation keys gui.multimod.cat.<key> and <key>.desc.
         */
        String key() { return name().toLowerCase(); }
    }

    // Global search overlay (Ctrl+F): live-filtered results under the field. The query
    // is static so it survives rebuilds and jumps to another tab.
    private class_342 gsearch;
    private Object hookedEvents;
    private List<GlobalSearch.Entry> gres = List.of();
    private int gsel;
    /**
     * Static, so the query survives rebuilds and the jump to another tab.
     */
    private static String gquery = "";

    // Button highlight after a search jump: a label to glow until the deadline.
    private static String highlight;
    /**
     * Wall-clock deadline in milliseconds; a jump sets it 3500 ms ahead.
     */
    private static long highlightUntil;

    // One-shot preset for deep links into destination settings. Consumed at tab init.
    private static Category presetCat;
    private static String presetQuery;
    private Sidebar sidebar;

    // Version string read once from the mod metadata (no hardcoded number).
    private static final String VERSION = FabricLoader.getInstance().getModContainer("multimod")
            .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("");

    // ---- layout constants -----------------------------------------------------
    private static final int HEADER_H = 24;
    private static final int FOOTER_H = 18;
    private static final int SIDE_W = 112;

    protected static final int GAP = 4;
    protected static final int ROW_H = 22;              // every control, every tab

    protected final class_437 parent;
    private final Category activeCategory;

    // Window + inner content rects, computed in init().
    private int wx, wy, ww, wh;
    private int ix, iy, iw, ih;

    // Design resolution: the GUI scale is lowered until the window fits at this size.
    private static final int DESIGN_W = 720;
    private static final int DESIGN_H = 420;

    // Set by a handler when a tab structurally changed (a toggle revealed new rows):
    // the screen rebuilds NEXT frame instead of widgets being added/removed mid-event.
    private boolean rebuildPending;

    protected DropHiderTabScreen(class_437 parent, Category activeCategory) {
        super(class_2561.method_43471("screen.drophider.title"));
        this.parent = parent;
        this.activeCategory = activeCategory;
    }

    // Layout helpers for tab builders (absolute screen coordinates).
    protected final int cl() { return ix + 8; }
    /**
     * Content starts 20 px down, below the description line and the rule drawn at iy + 16.
     */
    protected final int ct() { return iy + 20; } // below the in-panel description row
    protected final int cw() { return iw - 16; }
    protected final int cb() { return iy + ih - 8; }

    protected final int cx() { return cl() + cw() / 2; } // card interior block

    // The GUI scale chosen in the video settings.
    private int userScale() {
        class_1041 win = field_22787.method_22683();
        return win.method_4476(field_22787.field_1690.method_42474().method_41753(),
                field_22787.field_1690.method_42437().method_41753());
    }

    // Start at the user's GUI scale and lower it until the design resolution fits
    // into the game window.
    private void fitScale() {
        class_1041 win = field_22787.method_22683();
        int s = userScale();
        while (s > 1 && (win.method_4489() / s < DESIGN_W || win.method_4506() / s < DESIGN_H)) s--;
        if (win.method_4495() != s) win.method_15997(s);
        // Width and height are read back after the scale change, so the layout below works in the
        // new scaled pixels.
        this.field_22789 = win.method_4486(); // actual scaled pixels, not the window
        this.field_22790 = win.method_4502();
    }

    private void layout() {
        fitScale();
        // Capped at the design size; a bigger game window just adds empty space around it.
        this.ww = Math.min(this.field_22789 - 16, DESIGN_W);
        this.wh = Math.min(this.field_22790 - 12, DESIGN_H);
        this.wx = (this.field_22789 - this.ww) / 2;
        this.wy = (this.field_22790 - this.wh) / 2;
        this.ix = this.wx + 8 + SIDE_W + 6;
        this.iy = this.wy + HEADER_H + 6;
        this.iw = this.ww - 8 - SIDE_W - 6 - 8;
        this.ih = this.wh - HEADER_H - 6 - FOOTER_H - 6;
    }

    /** Wheel step for a row of {@code rowH} px; a small nonzero amount still moves at least a quarter row. */
    protected static int wheel(double amount, int rowH) {
        // NaN and zero give no movement. Otherwise the wheel amount is scaled to pixels. Example
        // with rowH 22: 1.0 gives 22, and 0.01 rounds to 0, so it moves by sign times max(4, 5) =
        // 5.
        if (amount == 0.0 || Double.isNaN(amount)) return 0;
        int d = (int) Math.round(amount * rowH);
        return d != 0 ? d : (int) Math.signum(amount) * Math.max(4, rowH / 4);
    }

    /** Builds the category sidebar, the global search, the master switch and the close
     *  button. Tab screens call this from init(). */
    protected final void addTabs() {
        // Remember the open category only once this screen is actually the current one.
        if (this.field_22787 != null && this.field_22787.field_1755 == this
                && !DropHiderConfig.lastTab.equals(activeCategory.name())) {
            DropHiderConfig.lastTab = activeCategory.name();
            DropHiderConfig.save();
        }
        layout();
        this.sidebar = this.method_37063(new Sidebar(wx + 8, iy, SIDE_W, ih));
        // The global search box: centered in the header, small, width capped.
        int gw = Math.max(120, Math.min(240, ww - 380));
        this.gsearch = this.method_37063(new class_342(this.field_22793,
                wx + (ww - gw) / 2 + 30, wy + 5, gw, 14,
                class_2561.method_43470(de.fenrilio.drophider.I18n.t("Einstellung suchen"))));
        this.gsearch.method_1880(48);
        this.gsearch.method_1852(gquery);
        // Any edit reruns the search with at most 10 hits and resets the selection to the first
        // row.
        this.gsearch.method_1863(v -> {
            gquery = v;
            gres = GlobalSearch.search(v, 10);
            gsel = 0;
        });
        // Results only while the box is focused; they are filled from gquery.
        gres = this.gsearch.method_25370() ? GlobalSearch.search(gquery, 10) : List.of();
        // Hooks once per set of screen events (init re-runs on every rebuild; registering twice
        // would draw the overlay twice and double-fire clicks/keys).
        var events = ScreenEvents.afterRender(this);
        if (hookedEvents != events) {
            // A re-init (a resize) replaces the screen's events; a rebuild keeps them.
            hookedEvents = events;
            events.register((scr, g, mx, my, d) -> renderSearch(g, mx, my));
            // The allow callbacks cancel the event when they return false, so a click or key the
            // overlay consumed is negated here and never reaches the widgets.
            ScreenMouseEvents.allowMouseClick(this).register((scr, e) ->
                     !clickSearch(e.comp_4798(), e.comp_4799(), e.method_74245()));
            ScreenKeyboardEvents.allowKeyPress(this).register((scr, e) -> !keySearch(e));
            // Scrolling passes through unless the pointer is over the sidebar and the sidebar
            // actually moved; a list that fits returns false and leaves the wheel to the tab.
            ScreenMouseEvents.allowMouseScroll(this).register((scr, mx, my, h, v) ->
                     sidebar == null || !sidebar.method_25405(mx, my) || !sidebar.scroll(v));
        }
        // The master switch in the footer, left of the status line.
        method_37063(new ToggleSwitch(wx + 10, wy + wh - FOOTER_H + 3,
                class_2561.method_43471("gui.multimod.master"),
                () -> DropHiderConfig.modEnabled, v -> { DropHiderConfig.modEnabled = v; DropHiderConfig.save(); }));
        // Small flat ✕ straight on the frame.
        method_37063(FlatButton.of(class_2561.method_43470("✕"), b -> method_25419())
                .bounds(wx + ww - 22, wy + 5, 15, 14).build());
    }

    protected void drawFit(class_332 g, String t, int x, int y, int max, int color) {
        Theme.drawFit(g, field_22793, t, x, y, max, color);
    }

    /** No-op kept for compatibility: there is no bottom action button. */
    protected final void addDoneButton() {}

    /** Opens the last-viewed tab (remembered in config), falling back to the overview. */
    public static class_437 openLast(class_437 parent) {
        Category c;
        // A saved name that is no longer an enum constant throws IllegalArgumentException and
        // falls back to the overview.
        try { c = Category.valueOf(DropHiderConfig.lastTab); }
        catch (IllegalArgumentException e) { c = Category.OVERVIEW; }
        // A hidden tab must not reopen — fall back to the overview.
        if (!Leihcenter.canSee(c)) c = Category.OVERVIEW;
        return create(c, parent, parent);
    }

    /** Builds the screen for a category. {@code from} is the screen the switch is
     *  requested from; the hand editor returns to it, every other tab to {@code parent}. */
    public static class_437 create(Category c, class_437 parent, class_437 from) {
        // A switch expression over the enum must cover every constant, so a new Category will not
        // compile until it gets a case here.
        return switch (c) {
            case OVERVIEW -> new MultimodMenuScreen(parent);
            case CHESTTRACKER -> new ChestTrackerTab(parent);
            case TRADE -> new TradeTab(parent);
            case BREAKGUARD -> new BreakTab(parent);
            case JOBS -> new JobsTab(parent);
            case OPSUCHT -> new OpsuchtTab(parent);
            case CHATLOGS -> new ChatLogsTab(parent);
            case CHATBLOCK -> new ChatBlockTab(parent);
            case TOOLSTATS -> new ToolStatsTab(parent);
            case ITEMDB -> new ItemDbTab(parent);
            case MAPS -> new MapsTab(parent);
            case SELL -> new SellListTab(parent);
            case RTP -> new RtpTab(parent);
            case SIGN -> new SignStudioScreen(parent);
            case COMFORT -> new ComfortTab(parent);
            case TIMER -> new TimerTab(parent);
            case SHOTS -> new ShotsTab(parent);
            case GAMES -> new GamesTab(parent);
            case PERF -> new PerfTab(parent);
            // Only the hand editor uses from; every other tab goes back to parent when closed.
            case HAND -> new HandEditScreen(from);
            case ANIM -> new AnimTab(parent);
            case BUTTONS -> new ButtonsTab(parent);
            case DROPLOCK -> new DropLockTab(parent);
            case EMOTES -> new EmotesTab(parent);
            case LOOK -> new LookTab(parent);
            case EFFECTS -> new EffectsTab(parent);
            case PARTICLES -> new ParticlesTab(parent);
            case SOUNDS -> new SoundsTab(parent);
            case UPDATES -> new UpdatesTab(parent);
            case TUTORIAL -> new TutorialTab(parent);
            case HELP -> new HelpTab(parent);
            case SORT -> new SortTab(parent);
            case HOTKEYS -> new HotkeysTab(parent);
            case KEYBOARD -> new KeyboardTab(parent);
            case TAG -> new TagTab(parent);
            case HUD -> new HudTab(parent);
            case DESIGN -> new DesignTab(parent);
            case SIGNGEN -> new SignGenScreen(parent);
            case LC_CHAT, LC_LEND, LC_STOCK -> new LeihcenterTab(parent, c);
        };
    }

    // --- Global search (Ctrl+F): type → ≤10 results → Enter jumps to tab+widget ------

    private static final int ENTRY_H = 18;

    private boolean searchOpen() { return gsearch != null && gsearch.method_25370() && !gres.isEmpty(); }

    /** Result row anchored below the centered search box (width at least 300).
     *  {@code i}=row index. */
    private int[] resRect(int i) {
        int w = Math.max(gsearch.method_25368(), 300);
        int x = gsearch.method_46426() + gsearch.method_25368() / 2 - w / 2;
        // Returns {x, y, w, h}. Rows are 20 px apart, start 3 px under the field, and are at least
        // 300 wide, centred on the field. Example: a field 240 wide gives w 300 and x 30 px left
        // of the field.
        return new int[] { x, gsearch.method_46427() + gsearch.method_25364() + 3 + i * (ENTRY_H + 2), w, ENTRY_H + 2 };
    }

    /** One-shot preset for the active tab: the destination applies it once and it is
     * empty after. A plain open (no search) gives null → tabs keep their own UI state. */
    protected static String takePreset(Category c) {
        // A preset meant for another category stays pending until that tab asks for it; the
        // matching tab clears both fields, so a second call returns null.
        if (presetCat != c) return null;
        presetCat = null;
        String q = presetQuery;
        presetQuery = null;
        return q;
    }

    private void jump(GlobalSearch.Entry e) {
        // A jump ends the search.
        gquery = "";
        // The preset is stored before the new screen is built, so the destination tab can read it
        // through takePreset during its init.
        if (e.preset() != null) { presetCat = e.cat(); presetQuery = e.preset(); }
        if (e.kind() == 1) {
            highlight = e.label();
            highlightUntil = System.currentTimeMillis() + 3500;
        }
        // Same category: no new screen. The field is emptied and unfocused, and the screen is
        // rebuilt only when a preset has to be applied.
        if (e.cat() == activeCategory) {
            // Same screen: just close the search; a preset needs a rebuild to apply.
            this.gsearch.method_1852("");
            this.gsearch.method_25365(false);
            if (e.preset() != null) this.method_41843();
            return;
        }
        // This screen is passed as the origin, so the hand editor returns here while every other
        // tab returns to parent.
        class_437 next = create(e.cat(), parent, this);
        if (next != null) field_22787.method_1507(next);
    }

    private void renderSearch(class_332 g, int mx, int my) {
        if (gsearch == null) return;
        // Placeholder text while the box is empty and unfocused.
        if (gsearch.method_1882().isEmpty() && !gsearch.method_25370())
            g.method_51433(field_22793, "⌕ " + de.fenrilio.drophider.I18n.t("Einstellung suchen … (Strg+F)"),
                    gsearch.method_46426() + 4, gsearch.method_46427() + 3, Theme.FAINT, false);
        // Pulsing frame around the visible widget whose label matches the jumped-to entry.
        if (highlight != null) {
            long left = highlightUntil - System.currentTimeMillis();
            if (left <= 0) highlight = null;
            else for (class_364 w : method_25396()) {
                // Matching is by the trimmed label text of visible widgets, so every widget with
                // the same label gets a frame.
                if (w instanceof class_339 aw && aw.field_22764
                         && highlight.equals(aw.method_25369().getString().trim())) {
                    // Alpha swings between 65 and 255 in a sine with a period of about 754 ms,
                    // over the accent colour without its own alpha.
                    int a = (int)(160 + 95 * Math.sin(System.currentTimeMillis() / 120.0));
                    int col = (a << 24) | (Theme.ACCENT & 0xffffff);
                    int x0 = aw.method_46426() - 3, y0 = aw.method_46427() - 3;
                    int x1 = aw.method_46426() + aw.method_25368() + 3, y1 = aw.method_46427() + aw.method_25364() + 3;
                    // A toggle's name sits left of the switch — frame the whole row.
                    if (aw instanceof ToggleSwitch) x0 = Math.max(ix + 4, aw.method_46426() - 260);
                    g.method_25294(x0, y0, x1, y0 + 1, col);
                    g.method_25294(x0, y1 - 1, x1, y1, col);
                    g.method_25294(x0, y0, x0 + 1, y1, col);
                    g.method_25294(x1 - 1, y0, x1, y1, col);
                }
            }
        }
        if (!gsearch.method_25370()) return;
        if (gres.isEmpty()) {
            // "Nothing found" appears only from two trimmed characters on, so a single letter
            // shows nothing.
            if (gquery.trim().length() >= 2) {
                int[] r = resRect(0);
                Theme.box(g, r[0], r[1], r[2], 18, Theme.WINDOW, Theme.ACCENT);
                g.method_51433(field_22793, de.fenrilio.drophider.I18n.t("Nichts gefunden"), r[0] + 8, r[1] + 5, Theme.FAINT, false);
            }
            return;
        }
        int[] top = resRect(0);
        Theme.box(g, top[0] - 1, top[1] - 1, top[2] + 2, gres.size() * (ENTRY_H + 2) + 2,
                Theme.WINDOW, Theme.ACCENT);
        for (int i = 0; i < gres.size(); i++) {
            GlobalSearch.Entry e = gres.get(i);
            int[] r = resRect(i);
            boolean hv = mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
            if (hv || i == gsel) g.method_25294(r[0], r[1], r[0] + r[2], r[1] + r[3], Theme.BUTTON_HOVER);
            // Row: kind badge, setting name, its tab dimmed, and a switch when the entry has one.
            String kind = GlobalSearch.kindLabel(e.kind());
            int kw = field_22793.method_1727(kind) + 6;
            Theme.box(g, r[0] + 4, r[1] + 5, kw, 10, Theme.INNER, Theme.CARD_EDGE);
            g.method_51448();
            g.method_51433(field_22793, kind, r[0] + 7, r[1] + 6,
                    e.kind() == 1 ? Theme.ACCENT : Theme.MUTED, false);
            int tx = r[0] + kw + 10, right = r[0] + r[2] - 6;
            boolean sw = e.widget() != null;
            if (sw) right -= 30; // room for the switch
            String where = "· " + e.where();
            // The tab name gets at most half of the space left after the badge, and the label
            // takes the rest minus a 6 px gap.
            int ww2 = Math.min(field_22793.method_1727(where), (right - tx) / 2);
            g.method_51433(field_22793, field_22793.method_27523(e.label(), right - tx - ww2 - 6),
                    tx, r[1] + 6, Theme.TEXT, false);
            g.method_51433(field_22793, field_22793.method_27523(where, ww2), right - ww2, r[1] + 6, Theme.FAINT, false);
            if (sw) {
                // Live state straight from the widget.
                boolean on = e.widget() instanceof de.fenrilio.drophider.gui.ui.ToggleSwitch t
                        ? t.isOn() : ((Tile) e.widget()).isOn();
                Theme.pill(g, r[0] + r[2] - 24 - 6, r[1] + 5, on ? 1f : 0f, false);
            }
        }
        g.method_51433(field_22793, de.fenrilio.drophider.I18n.t("Enter = öffnen · Schalter rechts = direkt umschalten · Esc = schließen"),
                top[0], top[1] + gres.size() * (ENTRY_H + 2) + 4, Theme.FAINT, false);
    }

    /** Mouse events of the search overlay. Returns true when consumed. */
    private boolean clickSearch(double mx, double my, int button) {
        if (gsearch == null) return false;
        // Rows: right part = switch (toggles directly), the rest = jump.
        if (searchOpen()) for (int i = 0; i < gres.size(); i++) {
            int[] r = resRect(i);
            if (mx < r[0] || mx >= r[0] + r[2] || my < r[1] || my >= r[1] + r[3]) continue;
            GlobalSearch.Entry e = gres.get(i);
            // The right 34 px of a row toggle the entry's switch in place instead of jumping, and
            // the change is saved at once. The widget must be a ToggleSwitch or a Tile.
            if (e.widget() != null && mx >= r[0] + r[2] - 24 - 10) {
                if (e.widget() instanceof ToggleSwitch t) t.toggle();
                else ((Tile) e.widget()).toggle();
                DropHiderConfig.save();
                return true;
            }
            jump(e);
            return true;
        }
        // Field: click inside = focus, click away = leave the focus — the text stays either way.
        if (gsearch.method_25405(mx, my)) {
            method_25395(gsearch);
            gsearch.method_25365(true);
            gres = GlobalSearch.search(gquery, 10);
            // Returning false lets the text field receive the same click and place its cursor.
            return false; // widget keeps the click
        }
        // A click elsewhere drops the focus but is not consumed, and the typed text stays.
        if (gsearch.method_25370()) gsearch.method_25365(false);
        return false;
    }

    /** Key strokes of the search overlay (Ctrl+F, arrow/Enter/Esc). True = consumed. */
    private boolean keySearch(class_11908 ev) {
        if (gsearch == null) return false;
        int key = ev.comp_4795();
        int mods = ev.comp_4797();
        boolean ctrl = (mods & 2) != 0;
        // Ctrl is GLFW modifier bit 2. Ctrl+F is handled before the focus check, so it opens the
        // search from anywhere on the screen.
        if (ctrl && key == GLFW.GLFW_KEY_F) { // Ctrl+F always focuses the search
            method_25395(gsearch);
            gsearch.method_25365(true);
            gres = GlobalSearch.search(gquery, 10); // fill from the query
            return true;
        }
        if (!gsearch.method_25370()) return false;
        // Esc only unfocuses the field and is consumed, so the screen does not close while the
        // search has focus.
        if (key == GLFW.GLFW_KEY_ESCAPE) { gsearch.method_25365(false); return true; }
        if ((key == GLFW.GLFW_KEY_DOWN || key == GLFW.GLFW_KEY_UP
                || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && !gres.isEmpty()) {
            // Arrows wrap around. With 3 results, Down from 2 goes to 0 and Up from 0 goes to 2.
            if (key == GLFW.GLFW_KEY_DOWN) gsel = (gsel + 1) % gres.size();
            else if (key == GLFW.GLFW_KEY_UP) gsel = (gsel - 1 + gres.size()) % gres.size();
            else { jump(gres.get(Math.min(gsel, gres.size() - 1))); return true; }
            return true;
        }
        // Every other key goes to the field and is consumed, so shortcuts of the screen do not
        // fire while typing. With no results, arrows and Enter also end up here.
        gsearch.method_25404(ev); // all other keys → type in the field
        return true;
    }

    /** Switch to another category in place (used by the drill-down cards). */
    protected void openCategory(Category c) {
        if (c == activeCategory) return;
        // The current screen is passed as the origin for the hand editor.
        field_22787.method_1507(create(c, parent, this));
    }

    /** Draws a grey, non-interactive hint over an empty, unfocused text box. */
    protected final void drawHint(class_332 graphics, class_342 box, String translationKey) {
        if (box.method_1882().isEmpty() && !box.method_25370()) {
            graphics.method_27535(field_22793, class_2561.method_43471(translationKey),
                    box.method_46426() + 4, box.method_46427() + 5, Theme.FAINT);
        }
    }

    // In game: a dim overlay over the world; in the menus: the vanilla background.
    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        if (this.field_22787 != null && this.field_22787.field_1687 != null) g.method_25294(0, 0, this.field_22789, this.field_22790, Theme.DIM);
        else super.method_25420(g, mouseX, mouseY, partialTick);
    }

    /** Hook for tabs: draw card surfaces now, BENEATH the widgets. Runs just before
     *  super.render draws the widgets. */
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {}

    /** Ask for a full rebuild at the start of the next frame, outside whatever event
     *  caused it — the safe way for a widget handler to change the set of widgets. */
    protected void requestRebuild() { this.rebuildPending = true; }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        // The rebuild runs before anything is drawn, so this frame already shows the new widget
        // set. It stays outside the event that asked for it.
        if (rebuildPending) {
            rebuildPending = false;
            this.method_41843();
        }
        // Order matters: frame first, then the cards, then the widgets on top; the search overlay
        // comes last, from the afterRender hook.
        drawFrame(g);
        renderCardsBelowWidgets(g, mouseX, mouseY);
        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    // Window chrome: frame, header, content panel and footer.
    private final void drawFrame(class_332 g) {
        g.method_25294(wx - 1, wy - 1, wx + ww + 1, wy + wh + 1, 0xff000000); // outer shadow
        Theme.box(g, wx, wy, ww, wh, Theme.WINDOW, Theme.WINDOW_EDGE);
        // header band + accent line
        g.method_25294(wx + 1, wy + 1, wx + ww - 1, wy + HEADER_H, Theme.HEADER);
        g.method_25296(wx + 1, wy + 1, wx + ww - 1, wy + 2, Theme.ACCENT, Theme.ACCENT);
        g.method_25294(wx + 1, wy + HEADER_H, wx + ww - 1, wy + HEADER_H + 1, Theme.WINDOW_EDGE);

        g.method_51439(field_22793,
                class_2561.method_43470("MULTIMOD").method_27692(class_124.field_1067).method_54663(Theme.ACCENT),
                wx + 10, wy + 9, Theme.ACCENT, false);
        int lx = wx + 10 + field_22793.method_27525(class_2561.method_43470("MULTIMOD").method_27692(class_124.field_1067)) + 5;
        g.method_51433(field_22793, "by", lx, wy + 9, Theme.FAINT, false);
        g.method_51433(field_22793, "Kestrel", lx + field_22793.method_1727("by "), wy + 9, Theme.BRAND_RED, false);

        // Pending update: a small bold notice in the header, shrunk to 75%, drawn only
        // if it fits beside the brand line.
        String upd = de.fenrilio.drophider.update.Updater.pendingText();
        if (upd != null) {
            net.minecraft.class_2561 uc = net.minecraft.class_2561.method_43470(upd)
                    .method_27692(net.minecraft.class_124.field_1067);
            float sc = 0.75f;
            int right = wx + ww - 28, left = lx + field_22793.method_1727("by Kestrel") + 10;
            // tw is the width after scaling. Example: 200 px of text at 0.75 takes 150 px.
            // Translate comes before scale, so the text starts exactly at right - tw.
            int tw = Math.round(field_22793.method_27525(uc) * sc);
            // The notice is skipped when it would overlap the brand line instead of being
            // shortened.
            if (right - tw >= left) {
                var pose = g.method_51448();
                pose.pushMatrix();
                pose.translate(right - tw, wy + 10);
                pose.scale(sc, sc);
                g.method_51439(field_22793, uc, 0, 0, 0xFF5AD07A, false);
                pose.popMatrix();
            }
        }

        // inner content panel — the shared look for EVERY settings section
        Theme.box(g, ix, iy, iw, ih, Theme.INNER, Theme.WINDOW_EDGE);
        // Muted description of the open category at the top of the panel.
        g.method_51439(field_22793,
                class_2561.method_43471("gui.multimod.cat." + activeCategory.key() + ".desc"),
                ix + 8, iy + 6, Theme.MUTED, false);
        g.method_25294(ix + 8, iy + 16, ix + iw - 8, iy + 17, 0xff1c1d22); // rule under the blurb

        // footer divider + master status (the switch sits left of it, see addTabs)
        int fy = wy + wh - FOOTER_H;
        g.method_25294(wx + 1, fy - 2, wx + ww - 1, fy - 1, Theme.WINDOW_EDGE);
        g.method_51439(field_22793, class_2561.method_43471(
                DropHiderConfig.modEnabled ? "gui.multimod.master_on_label" : "gui.multimod.master_off_label"),
                wx + 40, fy + 4, DropHiderConfig.modEnabled ? Theme.TEXT : Theme.RED, false);
        // Without a version in the metadata, only the hint is shown and the "v" and separator are
        // left out.
        String right = (VERSION.isEmpty() ? "" : "v" + VERSION + "  ·  ")
                + class_2561.method_43471("gui.multimod.footer_hint").getString();
        g.method_51433(field_22793, right, wx + ww - 10 - field_22793.method_1727(right), fy + 4, Theme.FAINT, false);
    }

    @Override
    public void method_25419() {
        // Closing always returns to parent, not to the previous tab.
        field_22787.method_1507(parent);
    }

    // On leaving: save and restore the user's own GUI scale.
    @Override
    public void method_25432() {
        DropHiderConfig.save();
        class_1041 win = field_22787.method_22683();
        int s = userScale();
        // Puts back the scale from the video settings, because fitScale may have lowered it while
        // this screen was open.
        if (win.method_4495() != s) win.method_15997(s);
    }

    // ---- sidebar tree: headline groups + collapsible sub-entries ---------------
    // A node without children is a plain tab entry; a node WITH children is a
    // headline with a [+]/[−] toggle and the sub-entries beneath.
    private record Node(String label, Category cat, int view, List<Node> children) {
        Node(String l, Category c) { this(l, c, -1, List.of()); }
        /**
         * Group headlines have no category and are never selected. A view of -1 matches any view;
         * a view of 0 or more must equal the current trade view.
         */
        boolean selected(Category active) {
            if (cat == null || cat != active) return false;
            return view < 0 || view == de.fenrilio.drophider.gui.TradeTab.currentView();
        }
    }
    // Open groups survive screen rebuilds (a toggle rebuild recreates the screen).
    private static final java.util.Map<String, Boolean> OPEN = new java.util.HashMap<>();
    private boolean isOpen(Node n) {
        Boolean o = OPEN.get(n.label());
        // Without a stored state, a group starts open when it holds the active category.
        return o != null ? o : n.children().stream().anyMatch(c -> c.cat() == activeCategory);
    }
    // Scroll offset of the whole list (wheel).
    private static int sideScroll;

    /**
     * Rebuilt on every call, so translations and Leihcenter visibility are current on each frame
     * and each click.
     */
    private static List<Node> tree() {
        List<Node> t = new ArrayList<>();
        t.add(new Node(label(Category.OVERVIEW), Category.OVERVIEW));
        t.add(new Node(label(Category.TUTORIAL), Category.TUTORIAL));
        // Group names are translated on every build.
        t.add(group("Handel",
                new Node(I18n.t("Gelegenheiten"), Category.TRADE, 0, List.of()),
                new Node(I18n.t("Markt-Verlauf"), Category.TRADE, 1, List.of()),
                new Node(label(Category.SELL), Category.SELL)));
        t.add(group("Inventar",
                new Node(label(Category.CHESTTRACKER), Category.CHESTTRACKER),
                new Node(label(Category.SORT), Category.SORT),
                new Node(label(Category.BUTTONS), Category.BUTTONS),
                new Node(label(Category.DROPLOCK), Category.DROPLOCK)));
        t.add(group("Werkzeuge",
                new Node(label(Category.BREAKGUARD), Category.BREAKGUARD),
                new Node(label(Category.TOOLSTATS), Category.TOOLSTATS),
                new Node(label(Category.HAND), Category.HAND),
                new Node(label(Category.ANIM), Category.ANIM)));
        t.add(group("OPSUCHT",
                new Node(label(Category.JOBS), Category.JOBS),
                new Node(label(Category.RTP), Category.RTP),
                new Node(label(Category.MAPS), Category.MAPS),
                new Node(label(Category.TIMER), Category.TIMER),
                new Node(label(Category.ITEMDB), Category.ITEMDB),
                new Node(label(Category.OPSUCHT), Category.OPSUCHT)));
        t.add(group("Spaß",
                new Node(label(Category.GAMES), Category.GAMES),
                new Node(label(Category.EMOTES), Category.EMOTES),
                new Node(label(Category.TAG), Category.TAG),
                new Node(label(Category.SHOTS), Category.SHOTS)));
        t.add(group("Chat",
                new Node(label(Category.CHATLOGS), Category.CHATLOGS),
                new Node(label(Category.CHATBLOCK), Category.CHATBLOCK),
                new Node(label(Category.SIGN), Category.SIGN),
                new Node(label(Category.SIGNGEN), Category.SIGNGEN)));
        // Entries are kept only when Leihcenter.canSee allows them, and the group is dropped when
        // none are left.
        if (Leihcenter.visible()) { // Leihcenter group only when visible and non-empty
            List<Node> lc = new ArrayList<>();
            for (Category c : new Category[]{Category.LC_CHAT, Category.LC_LEND, Category.LC_STOCK})
                if (Leihcenter.canSee(c)) lc.add(new Node(label(c), c));
            if (!lc.isEmpty()) t.add(group("Leihcenter", lc.toArray(new Node[0])));
        }
        t.add(group("Optik",
                new Node(label(Category.HUD), Category.HUD),
                new Node(label(Category.DESIGN), Category.DESIGN),
                new Node(label(Category.LOOK), Category.LOOK),
                new Node(label(Category.EFFECTS), Category.EFFECTS),
                new Node(label(Category.PARTICLES), Category.PARTICLES),
                new Node(label(Category.SOUNDS), Category.SOUNDS),
                new Node(label(Category.PERF), Category.PERF)));
        t.add(group("Einstellungen",
                new Node(label(Category.COMFORT), Category.COMFORT),
                new Node(label(Category.KEYBOARD), Category.KEYBOARD),
                new Node(label(Category.HOTKEYS), Category.HOTKEYS)));
        t.add(new Node(label(Category.HELP), Category.HELP));
        t.add(new Node(label(Category.UPDATES), Category.UPDATES));
        return t;
    }
    /** A group headline (collapsible, no own category). */
    private static Node group(String name, Node... children) {
        return new Node(de.fenrilio.drophider.I18n.t(name), null, -1, List.of(children));
    }

    private static String label(Category c) {
        return class_2561.method_43471("gui.multimod.cat." + c.key()).getString();
    }

    /** Flat visible rows: headlines + children of open groups. depth 0/1 for indent. */
    private List<Object[]> rows() {
        List<Object[]> out = new ArrayList<>();
        for (Node n : tree()) {
            out.add(new Object[]{ n, 0 });
            if (n.children().isEmpty() || !isOpen(n)) continue;
            for (Node c : n.children()) out.add(new Object[]{ c, 1 });
        }
        return out;
    }

    private void open(Node n) {
        if (n.cat() == null) return; // group headline: nothing to open
        // The trade view is set before switching, so the new or rebuilt TradeTab starts on that
        // view.
        if (n.view() >= 0) de.fenrilio.drophider.gui.TradeTab.setView(n.view());
        // Same category: a rebuild picks up the new view instead of opening a new screen.
        if (n.cat() == activeCategory) { this.method_41843(); return; } // intra-tab switch in place
        openCategory(n.cat());
    }

    /** The scrollable category tree: headlines with live [+]/[−], children beneath. */
    private final class Sidebar extends class_339 {
        Sidebar(int x, int y, int w, int h) { super(x, y, w, h, class_2561.method_43473()); }

        /**
         * Row i is drawn at top + 2 + i * 18 - sideScroll; the click hit-test uses the same
         * formula.
         */
        private int contentH() { return rows().size() * ENTRY_H; } // y = method_46427() + 2 + i*ENTRY_H - sideScroll
        private int maxScroll() { return Math.max(0, contentH() - method_25364()); }

        /** Scrolls by mouse wheel; a list that fits leaves the wheel to others. */
        boolean scroll(double amount) {
            if (maxScroll() == 0) return false;
            // Each wheel event moves exactly one row (18 px) whatever its size; a positive amount
            // scrolls up, and the result stays within 0..maxScroll.
            sideScroll = Math.max(0, Math.min(maxScroll(), sideScroll - (int) Math.signum(amount) * ENTRY_H));
            return true;
        }

        @Override
        protected void method_48579(class_332 g, int mouseX, int mouseY, float partialTick) {
            // Re-clamp: the row count changes when groups open or close.
            sideScroll = Math.max(0, Math.min(maxScroll(), sideScroll));
            Theme.box(g, method_46426(), method_46427(), method_25368(), method_25364(), Theme.INNER,
                    Theme.WINDOW_EDGE);
            g.method_44379(method_46426() + 1, method_46427() + 1,
                    method_46426() + method_25368() - 1, method_46427() + method_25364() - 1);
            int y = method_46427() + 2 - sideScroll;
            List<Object[]> rows = rows();
            for (int i = 0; i < rows.size(); i++) {
                Node n = (Node) rows.get(i)[0];
                int depth = (int) rows.get(i)[1];
                // Only leaf rows show as selected, whether top-level or inside a group.
                boolean sel = n.selected(activeCategory) && (n.children().isEmpty() || depth > 0);
                // Hover also requires the pointer inside the sidebar, so rows scrolled past the
                // edge never light up.
                boolean hover = method_49606() && mouseY >= y && mouseY < y + ENTRY_H - 1
                        && mouseY >= method_46427() && mouseY < method_46427() + method_25364();
                boolean group = !n.children().isEmpty();
                int x = method_46426() + 6 + depth * 8;
                if (sel) {
                    g.method_25294(method_46426() + 2, y, method_46426() + method_25368() - 2,
                            y + ENTRY_H - 1, Theme.CARD_ON);
                    g.method_25294(method_46426() + method_25368() - 4, y + 3,
                            method_46426() + method_25368() - 2, y + ENTRY_H - 4, Theme.ACCENT);
                } else if (hover) {
                    g.method_25294(method_46426() + 2, y, method_46426() + method_25368() - 2,
                            y + ENTRY_H - 1, Theme.CARD_HOVER);
                }
                if (group) {
                    boolean open = isOpen(n);
                    String label = field_22793.method_27523(n.label().toUpperCase(java.util.Locale.ROOT),
                            method_25368() - 24);
                    g.method_51433(field_22793, label, x, y + 5, hover ? Theme.TEXT : Theme.ACCENT_SOFT, false);
                    String sign = open ? "−" : "+";
                    g.method_51433(field_22793, sign, method_46426() + method_25368() - 10
                            - field_22793.method_1727(sign), y + 5, hover ? Theme.TEXT : Theme.FAINT, false);
                    g.method_25294(x, y + ENTRY_H - 2, method_46426() + method_25368() - 6, y + ENTRY_H - 1, 0x22ffffff);
                } else {
                    int tx = x;
                    if (depth > 0) { // Sub-item: a small lead-in square
                        g.method_25294(x + 1, y + 7, x + 4, y + 10, sel ? Theme.ACCENT : 0xff3a3b42);
                        tx = x + 9;
                    }
                    String label = field_22793.method_27523(n.label(),
                            method_46426() + method_25368() - 8 - tx);
                    int color = sel ? Theme.ACCENT : depth > 0 ? (hover ? Theme.TEXT : Theme.MUTED)
                            : hover ? Theme.TEXT : 0xffbdbec4;
                    g.method_51433(field_22793, label, tx, y + 5, color, false);
                }
                y += ENTRY_H;
            }
            g.method_44380();
            // Scrollbar only when the list overflows
            if (maxScroll() > 0) {
                int trackH = method_25364() - 4;
                // The thumb is proportional to the visible share, at least 10 px. Example: height
                // 366 and content 500 give a track of 362, a thumb of 264, and travel of 98 px
                // over 134 px of scroll.
                int thumbH = Math.max(10, trackH * method_25364() / contentH());
                int thumbY = method_46427() + 2 + (trackH - thumbH) * sideScroll / maxScroll();
                g.method_25294(method_46426() + method_25368() - 3, thumbY,
                        method_46426() + method_25368() - 1, thumbY + thumbH, Theme.FAINT);
            }
        }

        @Override
        public void method_25348(class_11909 event, boolean doubleClick) {
            // Rows scroll; hit-test maps the click position back to the row (same math as the draw).
            int idx = (int) ((event.comp_4799() - method_46427() - 2 + sideScroll) / ENTRY_H);
            List<Object[]> rows = rows();
            if (idx < 0 || idx >= rows.size()) return;
            Node n = (Node) rows.get(idx)[0];
            if (!n.children().isEmpty()) {
                boolean nowOpen = !isOpen(n);
                // The new state is stored explicitly, so the default (open when it holds the
                // active tab) no longer applies to this group.
                OPEN.put(n.label(), nowOpen);
                // A headline with its own category opens its first sub-entry when expanded.
                if (nowOpen && n.cat() != null && n.cat() != activeCategory) open(n.children().get(0));
            } else open(n);
        }

        @Override
        protected void method_47399(class_6382 output) {
            this.method_37021(output);
        }
    }
}
