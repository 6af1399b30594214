/*
 * Runs an on-screen editor where the player moves, resizes, restyles and resets the mod's HUD
 * elements. Each `init` call rebuilds a list of `Item` adapters, and each adapter maps the generic
 * move, scale, style and reset calls onto `DropHiderConfig` fields or onto the HUD class that
 * draws it. Every frame, rendering draws the shown items with corner marks and a side panel, and
 * records the panel's clickable rectangles in `panelHits`. Clicks are matched against the
 * rectangles from the last drawn frame. Dragging, grip resizing, panel buttons and keys all end in
 * `Item.move`, `Item.scale`, `style` or `reset`, and closing saves the config before handing over
 * the parent screen.
 */
package de.fenrilio.drophider.hud;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.breakguard.BreakHud;
import de.fenrilio.drophider.build.MapArtHud;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.jobs.JobHud;
import de.fenrilio.drophider.jobs.JobQuests;
import de.fenrilio.drophider.timer.Timers;
import de.fenrilio.drophider.widgets.Widgets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * HUD editor: every movable element on screen is listed in a panel, can be
 * selected, dragged, scaled, re-themed, centred and reset — by mouse (drag a
 * box, drag its corner to resize) or by arrow keys (1 px steps, shift = 10).
 *
 * Elements that are currently turned off are still listed (dimmed) in the panel.
 */
public class HudEditScreen extends class_437 {

    /** Minimal view of a movable element. */
    private interface Item {
        /**
         * Label for the panel list; some items pass it through `I18n.t` and others return it
         * unchanged.
         */
        String name();
        /**
         * False excludes the item from drawing, hit-testing and Tab cycling; the panel still lists
         * it, dimmed, with no clickable row.
         */
        boolean shown();
        /** {x, y, w, h} in pixels. */
        int[] bounds();
        /**
         * Draws the live preview; the editor adds the frame, corners and grip itself.
         */
        void draw(class_332 g);
        /** Set position from fractions of the screen (top-left). */
        void move(float xFrac, float yFrac);
        /**
         * Adds `delta` to the current scale; each implementation clamps to its own range.
         */
        void scale(float delta);
        default String styleName() { return null; } // null = no style option
        /**
         * Advances to the next style; items whose `styleName` is null use an empty body here.
         */
        void style();
        void reset();
        /**
         * Current scale as a fraction, shown in the panel as a percentage and used as the start
         * value for grip resizing.
         */
        float scaleNow();
        /** Stable id for the per-HUD look (null = hotbar, which is its own). */
        default String id() { return null; }
    }

    /**
     * Screen handed back to the client when the editor closes.
     */
    private final class_437 parent;
    /**
     * Rebuilt on every `init` call; list order is both drawing order and reverse hit priority, so
     * later entries are drawn on top and hit first.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * `dragging` and `resizing` are only set between a left-button press and its release;
     * `selected` survives list rebuilds by matching its key.
     */
    private Item dragging, selected, resizing;
    /**
     * A reset takes four clicks: the first three arm stages 1 to 3, and the fourth performs it, as
     * long as no gap exceeds 5 seconds.
     */
    private int resetStage;     // 0 = idle, 1..3 = armed confirmation stages
    /**
     * Time in milliseconds of the last arming click, compared against the 5000 ms timeout while
     * the panel is drawn.
     */
    private long resetAt;
    /**
     * `grabX`/`grabY` hold the cursor's offset from the element's top-left corner at press time,
     * so the element does not jump to the cursor; `resizeStartX` is the cursor x when the grip was
     * grabbed.
     */
    private double grabX, grabY, resizeStartX;
    /**
     * Scale at the moment resizing began; the drag computes each new scale from this, not
     * incrementally.
     */
    private float resizeStartScale;
    /**
     * Box width when resizing began, forced to at least 1 so the ratio in the drag handler never
     * divides by zero.
     */
    private int resizeStartW;
    /**
     * Set only by the centre snaps in the drag handler and cleared on release, so the guide lines
     * show only while a snap is active.
     */
    private boolean guideX, guideY; // alignment guides while dragging
    private boolean grid = true;
    /**
     * Cleared and refilled on each panel render. Entries are {x, y, w, h, action, index}, and a
     * click tests them newest-first.
     */
    private final List<int[]> panelHits = new ArrayList<>(); // x, y, w, h, action, index
    /**
     * `px`, `py` and `ph` are recomputed while the panel renders, while `pw` stays at 156; clicks
     * use the values from the last drawn frame.
     */
    private int px, py, pw = 156, ph; // panel rect
    /**
     * Side of the resize grip square in pixels; the grip's hit area also reaches 2 px beyond the
     * box corner.
     */
    private static final int HANDLE = 6;
    /**
     * Compared with each item's key; when set, the list is trimmed to the matching element.
     */
    private final String focus; // open with just this element (e.g. chest HUD)

    public HudEditScreen(class_437 parent) { this(parent, null); }

    /** Open focused on a single element: "chest", "armor", "inv" … */
    public HudEditScreen(class_437 parent, String focus) {
        // Title text goes through `I18n.t` like every other label here.
        super(class_2561.method_43470(I18n.t("HUD verschieben")));
        this.parent = parent;
        this.focus = focus;
    }

    /** Settings id of an item (the hotbar has no id and falls back to "hotbar"). */
    private static String key(Item it) {
        // Keys must be unique for selection restore; with duplicates, the first matching item
        // wins.
        return it.id() != null ? it.id() : "hotbar";
    }

    @Override public boolean method_25421() { return false; } // keep playing under the editor

    /**
     * Range 0.5 to 2.5; for example 2.45 + 0.1 = 2.55 clamps to 2.5. The map, inventory and hotbar
     * items use their own limits instead.
     */
    private static float clampScale(float s) { return Math.max(0.5f, Math.min(2.5f, s)); }

    @Override
    protected void method_25426() {
        // Clearing first makes each call a full rebuild rather than an append; the anonymous items
        // read config live, so only `mc` is captured.
        items.clear();
        // Captured by every anonymous item below; the player reference is read from it at call
        // time, not stored.
        class_310 mc = field_22787;
        // The style cycles `breakHudMode` through 0, 1, 2.
        items.add(new Item() { // break HUD
            @Override public String name() { return "Break-HUD"; }
            @Override public String id() { return "break"; }
            @Override public boolean shown() { return DropHiderConfig.breakHud; }
            @Override public int[] bounds() { return BreakHud.bounds(mc, mc.field_1724, true); }
            @Override public void draw(class_332 g) { BreakHud.draw(g, mc.field_1724, true); }
            @Override public void move(float x, float y) { DropHiderConfig.breakHudX = x; DropHiderConfig.breakHudY = y; }
            @Override public void scale(float d) { DropHiderConfig.breakHudScale = clampScale(DropHiderConfig.breakHudScale + d); }
            @Override public void style() { DropHiderConfig.breakHudMode = (DropHiderConfig.breakHudMode + 1) % 3; }
            @Override public void reset() { DropHiderConfig.breakHudX = 0.01f; DropHiderConfig.breakHudY = 0.70f; DropHiderConfig.breakHudScale = 1f; }
            @Override public float scaleNow() { return DropHiderConfig.breakHudScale; }
            @Override public String styleName() {
                String[] m = { "Haltbarkeit", "Prozent", "Zeit bis Warnung" };
                // `floorMod` keeps the index valid for any stored mode; for example -1 gives 2 and
                // 4 gives 1.
                return I18n.t(m[Math.floorMod(DropHiderConfig.breakHudMode, 3)]);
            }
        });
        // The style toggles the shared `textOnlyHud` flag, which the info and block items toggle
        // too, so restyling one of the three changes all three labels.
        items.add(new Item() { // job panel
            @Override public String name() { return "Job-HUD"; }
            @Override public String id() { return "job"; }
            @Override public boolean shown() { return DropHiderConfig.jobHud; }
            @Override public int[] bounds() { return JobHud.bounds(mc, true); }
            @Override public void draw(class_332 g) { JobHud.draw(g, true); }
            @Override public void move(float x, float y) { DropHiderConfig.jobHudX = x; DropHiderConfig.jobHudY = y; }
            @Override public void scale(float d) { DropHiderConfig.jobHudScale = clampScale(DropHiderConfig.jobHudScale + d); }
            @Override public void style() { DropHiderConfig.textOnlyHud = !DropHiderConfig.textOnlyHud; }
            @Override public void reset() { DropHiderConfig.jobHudX = 0.80f; DropHiderConfig.jobHudY = 0.30f; DropHiderConfig.jobHudScale = 1f; }
            @Override public float scaleNow() { return DropHiderConfig.jobHudScale; }
            @Override public String styleName() { return I18n.t(DropHiderConfig.textOnlyHud ? "Nur Text" : "Mit Hintergrund"); }
        });
        // The style toggles `jobQuestBonus` instead of a look flag, and the name is translated
        // unlike the job HUD's.
        items.add(new Item() { // job quests
            @Override public String name() { return I18n.t("Job-Aufgaben"); }
            @Override public String id() { return "jobquests"; }
            @Override public boolean shown() { return DropHiderConfig.jobQuestHud; }
            @Override public int[] bounds() { return JobQuests.bounds(mc, true); }
            @Override public void draw(class_332 g) { JobQuests.draw(g, true); }
            @Override public void move(float x, float y) { DropHiderConfig.jobQuestHudX = x; DropHiderConfig.jobQuestHudY = y; }
            @Override public void scale(float d) { DropHiderConfig.jobQuestHudScale = clampScale(DropHiderConfig.jobQuestHudScale + d); }
            @Override public void style() { DropHiderConfig.jobQuestBonus = !DropHiderConfig.jobQuestBonus; }
            @Override public void reset() { DropHiderConfig.jobQuestHudX = 0.80f; DropHiderConfig.jobQuestHudY = 0.55f; DropHiderConfig.jobQuestHudScale = 1f; }
            @Override public float scaleNow() { return DropHiderConfig.jobQuestHudScale; }
            @Override public String styleName() { return I18n.t(DropHiderConfig.jobQuestBonus ? "Mit x-fach" : "Ohne x-fach"); }
        });
        // One box serves two popups, so it counts as shown when either flag is on.
        items.add(new Item() { // info popups (RTP / shard) — one shared box
            @Override public String name() { return "Info-HUD"; }
            @Override public String id() { return "info"; }
            @Override public boolean shown() { return DropHiderConfig.rtpHud || DropHiderConfig.shardHud; }
            @Override public int[] bounds() { return InfoHud.bounds(mc, true); }
            @Override public void draw(class_332 g) { InfoHud.draw(g, true); }
            @Override public void move(float x, float y) { DropHiderConfig.infoHudX = x; DropHiderConfig.infoHudY = y; }
            @Override public void scale(float d) { DropHiderConfig.infoHudScale = clampScale(DropHiderConfig.infoHudScale + d); }
            @Override public void style() { DropHiderConfig.textOnlyHud = !DropHiderConfig.textOnlyHud; }
            @Override public void reset() { DropHiderConfig.infoHudX = 0.80f; DropHiderConfig.infoHudY = 0.05f; DropHiderConfig.infoHudScale = 1f; }
            @Override public float scaleNow() { return DropHiderConfig.infoHudScale; }
            @Override public String styleName() { return I18n.t(DropHiderConfig.textOnlyHud ? "Nur Text" : "Mit Hintergrund"); }
        });
        // Passes null where the other HUDs pass the player or a flag; reset places it near the top
        // centre at fractions 0.42 and 0.02.
        items.add(new Item() { // block HUD
            @Override public String name() { return "Block-HUD"; }
            @Override public String id() { return "block"; }
            @Override public boolean shown() { return DropHiderConfig.blockHud; }
            @Override public int[] bounds() { return BlockHud.bounds(mc, null); }
            @Override public void draw(class_332 g) { BlockHud.draw(g, null, true); }
            @Override public void move(float x, float y) { DropHiderConfig.blockHudX = x; DropHiderConfig.blockHudY = y; }
            @Override public void scale(float d) { DropHiderConfig.blockHudScale = clampScale(DropHiderConfig.blockHudScale + d); }
            @Override public void style() { DropHiderConfig.textOnlyHud = !DropHiderConfig.textOnlyHud; }
            @Override public void reset() { DropHiderConfig.blockHudX = 0.42f; DropHiderConfig.blockHudY = 0.02f; DropHiderConfig.blockHudScale = 1f; }
            @Override public float scaleNow() { return DropHiderConfig.blockHudScale; }
            @Override public String styleName() { return I18n.t(DropHiderConfig.textOnlyHud ? "Nur Text" : "Mit Hintergrund"); }
        });
        // Position goes through `ChestHud.moveTopLeft` rather than fields, and scale writes the
        // general `hudScale`.
        items.add(new Item() { // chest HUD
            @Override public String name() { return I18n.t("Kisten-HUD"); }
            @Override public String id() { return "chest"; }
            @Override public boolean shown() { return ChestHud.shown(); }
            @Override public int[] bounds() { return ChestHud.bounds(mc, true); }
            @Override public void draw(class_332 g) { ChestHud.drawPreview(g, mc); }
            @Override public void move(float x, float y) { ChestHud.moveTopLeft(mc, x, y); }
            @Override public void scale(float d) { DropHiderConfig.hudScale = clampScale(DropHiderConfig.hudScale + d); }
            // `floorMod` first normalises the stored design, then +1 wraps it; with 3 designs a
            // stored 5 becomes 2 and then 0.
            @Override public void style() { DropHiderConfig.chestHudDesign = (Math.floorMod(DropHiderConfig.chestHudDesign, ChestHud.DESIGNS.length) + 1) % ChestHud.DESIGNS.length; }
            @Override public void reset() { DropHiderConfig.hudX = 0.5f; DropHiderConfig.hudY = 0.85f; DropHiderConfig.hudScale = 1f; }
            @Override public float scaleNow() { return DropHiderConfig.hudScale; }
            @Override public String styleName() { return I18n.t(ChestHud.DESIGNS[Math.floorMod(DropHiderConfig.chestHudDesign, ChestHud.DESIGNS.length)]); }
        });
        // Bounds are sized for at least one timer row, so the box stays grabbable when no timer is
        // running; with no `styleName` the panel shows a dash.
        items.add(new Item() { // timers
            @Override public String name() { return I18n.t("Timer"); }
            @Override public String id() { return "timer"; }
            @Override public boolean shown() { return Timers.hudShown(); }
            @Override public int[] bounds() { return Timers.bounds(mc, Math.max(1, Timers.running().size())); }
            @Override public void draw(class_332 g) { Timers.drawPreview(g, mc); }
            @Override public void move(float x, float y) { DropHiderConfig.timerHudX = x; DropHiderConfig.timerHudY = y; }
            @Override public void scale(float d) { DropHiderConfig.timerHudScale = clampScale(DropHiderConfig.timerHudScale + d); }
            @Override public void style() { }
            @Override public void reset() { DropHiderConfig.timerHudX = 0.02f; DropHiderConfig.timerHudY = 0.30f; DropHiderConfig.timerHudScale = 1f; }
            @Override public float scaleNow() { return DropHiderConfig.timerHudScale; }
        });
        // No style option: `style` is empty and `styleName` stays null.
        items.add(new Item() { // elytra HUD
            @Override public String name() { return I18n.t("Elytra-HUD"); }
            @Override public String id() { return "elytra"; }
            @Override public boolean shown() { return ElytraHud.shown(); }
            @Override public int[] bounds() { return ElytraHud.bounds(mc); }
            @Override public void draw(class_332 g) { ElytraHud.drawPreview(g, mc); }
            @Override public void move(float x, float y) { DropHiderConfig.elytraHudX = x; DropHiderConfig.elytraHudY = y; }
            @Override public void scale(float d) { DropHiderConfig.elytraHudScale = clampScale(DropHiderConfig.elytraHudScale + d); }
            @Override public void style() { }
            @Override public void reset() { DropHiderConfig.elytraHudX = 0.72f; DropHiderConfig.elytraHudY = 0.40f; DropHiderConfig.elytraHudScale = 1f; }
            @Override public float scaleNow() { return DropHiderConfig.elytraHudScale; }
        });
        // This scale clamps to 0.5–3 rather than `clampScale`'s 2.5 upper limit.
        items.add(new Item() { // map-art preview
            @Override public String name() { return I18n.t("Karten-Vorschau"); }
            @Override public String id() { return "map"; }
            @Override public boolean shown() { return DropHiderConfig.mapHud; }
            @Override public int[] bounds() { return MapArtHud.bounds(mc); }
            @Override public void draw(class_332 g) { MapArtHud.drawPreview(g, mc); }
            @Override public void move(float x, float y) { DropHiderConfig.mapHudX = x; DropHiderConfig.mapHudY = y; }
            @Override public void scale(float d) { DropHiderConfig.mapHudScale = Math.max(0.5f, Math.min(3f, DropHiderConfig.mapHudScale + d)); }
            @Override public void style() { DropHiderConfig.mapHudText = !DropHiderConfig.mapHudText; }
            @Override public void reset() { DropHiderConfig.mapHudX = 0.83f; DropHiderConfig.mapHudY = 0.03f; DropHiderConfig.mapHudScale = 1f; }
            @Override public float scaleNow() { return DropHiderConfig.mapHudScale; }
            @Override public String styleName() { return I18n.t(DropHiderConfig.mapHudText ? "Mit Text" : "Nur Karte"); }
        });
        // Scale clamps to 0.5–1.8; the design cycles through 0–3, and the label lookup applies % 4
        // again before indexing `INV_DESIGNS`.
        items.add(new Item() { // inventory widget
            @Override public String name() { return I18n.t("Inventar-Widget"); }
            @Override public String id() { return "inv"; }
            @Override public boolean shown() { return DropHiderConfig.invWidget; }
            @Override public int[] bounds() { return Widgets.invBounds(mc); }
            @Override public void draw(class_332 g) { Widgets.drawInventory(g, mc.field_1724); }
            @Override public void move(float x, float y) { DropHiderConfig.invWidgetX = x; DropHiderConfig.invWidgetY = y; }
            @Override public void scale(float d) { DropHiderConfig.invWidgetScale = Math.max(0.5f, Math.min(1.8f, DropHiderConfig.invWidgetScale + d)); }
            @Override public void style() { DropHiderConfig.invWidgetDesign = (DropHiderConfig.invWidgetDesign + 1) % 4; }
            @Override public void reset() { DropHiderConfig.invWidgetX = 0.02f; DropHiderConfig.invWidgetY = 0.35f; DropHiderConfig.invWidgetScale = 1f; }
            @Override public float scaleNow() { return DropHiderConfig.invWidgetScale; }
            @Override public String styleName() { return I18n.t(Widgets.INV_DESIGNS[DropHiderConfig.invWidgetDesign % 4]); }
        });
        // The armour widget has a docked state in which its size follows `hotbarScale`; moving it
        // clears the flag, so dragging always undocks.
        items.add(new Item() { // armour widget
            @Override public String name() { return I18n.t("Rüstungs-Widget"); }
            @Override public String id() { return "armor"; }
            @Override public boolean shown() { return DropHiderConfig.armorWidget; }
            @Override public int[] bounds() { return Widgets.armorBounds(mc, mc.field_1724, true); }
            @Override public void draw(class_332 g) { Widgets.drawArmor(g, mc.field_1724, true); }
            @Override public void move(float x, float y) {
                DropHiderConfig.armorWidgetDocked = false; DropHiderConfig.armorWidgetX = x; DropHiderConfig.armorWidgetY = y;
            }
            @Override public void scale(float d) {
                // When still docked, the hotbar scale is copied in first, so the first step starts
                // from the size the widget already had; for example, with hotbar 1.5 and a +0.1
                // step the result is 1.6.
                if (DropHiderConfig.armorWidgetDocked) { // "docked" already was hotbar size — keep it seamless
                    DropHiderConfig.armorWidgetScale = DropHiderConfig.hotbarScale; DropHiderConfig.armorWidgetDocked = false;
                }
                DropHiderConfig.armorWidgetScale = clampScale(DropHiderConfig.armorWidgetScale + d);
            }
            @Override public void style() { DropHiderConfig.armorWidgetDesign = (DropHiderConfig.armorWidgetDesign + 1) % 4; }
            // Reset re-docks the widget and leaves `armorWidgetX`/`Y` untouched, since docked
            // placement does not use them.
            @Override public void reset() { DropHiderConfig.armorWidgetDocked = true; DropHiderConfig.armorWidgetScale = 1f; }
            // Reports the hotbar scale while docked, matching what the widget is drawn at.
            @Override public float scaleNow() { return DropHiderConfig.armorWidgetDocked ? DropHiderConfig.hotbarScale : DropHiderConfig.armorWidgetScale; }
            @Override public String styleName() {
                return I18n.t(Widgets.ARMOR_DESIGNS[DropHiderConfig.armorWidgetDesign % 4])
                        + (DropHiderConfig.armorWidgetDocked ? I18n.t(" · angedockt") : "");
            }
        });
        // The hotbar has no id, so its key is "hotbar" and it gets no per-HUD look rows; its
        // position is a pixel offset from the bottom-centre default.
        items.add(new Item() { // hotbar — position stored as pixel offsets
            @Override public String name() { return "Hotbar"; }
            @Override public boolean shown() { return true; }
            @Override public int[] bounds() {
                float s = DropHiderConfig.hotbarScale;
                int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
                // Base size 182×40 times scale; at scale 1.5 on a 480×270 screen this gives w=273,
                // h=60, x=round(240−136.5+offX)=104 with zero offset, and y=210.
                int w = Math.round(182 * s), h = Math.round(40 * s);
                return new int[]{
                        Math.round(sw / 2f - w / 2f + DropHiderConfig.hotbarOffX),
                        Math.round(sh - h + DropHiderConfig.hotbarOffY), w, h};
            }
            // Nothing to preview; the editor still draws the box corners from `bounds`.
            @Override public void draw(class_332 g) { }
            @Override public void move(float x, float y) {
                int sw = mc.method_22683().method_4486(), sh = mc.method_22683().method_4502();
                int[] b = bounds();
                // Turns the fraction back into an offset by subtracting the default position. On a
                // 480-wide screen with w=182, x=0.5 gives 240−(240−91)=91.
                DropHiderConfig.hotbarOffX = x * sw - (sw / 2f - b[2] / 2f);
                DropHiderConfig.hotbarOffY = y * sh - (sh - b[3]);
            }
            @Override public void scale(float d) { DropHiderConfig.hotbarScale = Math.max(0.5f, Math.min(3f, DropHiderConfig.hotbarScale + d)); }
            @Override public void style() { }
            @Override public void reset() { DropHiderConfig.hotbarOffX = 0; DropHiderConfig.hotbarOffY = 0; DropHiderConfig.hotbarScale = 1f; }
            @Override public float scaleNow() { return DropHiderConfig.hotbarScale; }
        });
        // The rebuilt list holds new objects, so the old selection is mapped by key; it becomes
        // null if no item has that key.
        if (selected != null) { // keep the selection on the rebuilt item with the same key
            String sk = key(selected);
            selected = items.stream().filter(it -> sk.equals(key(it))).findFirst().orElse(null);
        }
        // Runs after selection restore, so a focused editor always selects its one element; if the
        // key matches nothing, the list ends up empty.
        if (focus != null) {
            items.removeIf(it -> !focus.equals(key(it)));
            if (!items.isEmpty()) selected = items.get(0);
        }
    }

    /**
     * Returns the topmost shown item containing the point, searching from the end of the list
     * because later items are drawn on top; bounds are half-open.
     */
    private Item at(double mx, double my) {
        for (int i = items.size() - 1; i >= 0; i--) { // later = drawn on top
            Item it = items.get(i);
            if (!it.shown()) continue;
            int[] b = it.bounds();
            if (mx >= b[0] && mx < b[0] + b[2] && my >= b[1] && my < b[1] + b[3]) return it;
        }
        return null;
    }

    /**
     * Inclusive region from `HANDLE` px inside the bottom-right corner to 2 px outside it; for box
     * {10,10,50,20} that is x 54–62 and y 24–32.
     */
    private boolean onHandle(Item it, double mx, double my) {
        if (it == null) return false;
        int[] b = it.bounds();
        return mx >= b[0] + b[2] - HANDLE && mx <= b[0] + b[2] + 2
                && my >= b[1] + b[3] - HANDLE && my <= b[1] + b[3] + 2;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        // A translucent dark overlay lets the game show through; the grid then places one dot
        // every 16 px, starting at 16 so no dots sit on the top and left edges.
        g.method_25294(0, 0, field_22789, field_22790, 0x60000000);
        if (grid) { // faint grid (16 px)
            for (int x = 16; x < field_22789; x += 16)
                for (int y = 16; y < field_22790; y += 16)
                    g.method_25294(x, y, x + 1, y + 1, 0x22FFFFFF);
        }
    }

    /**
     * Draws L-shaped corner marks `len` px long, one pixel outside the box on each side; the box
     * covers `b[0]`…`b[0]+b[2]−1`, and the marks sit at `b[0]−2` and `b[0]+b[2]+1`.
     */
    private static void corners(class_332 g, int[] b, int col, int len) {
        int x0 = b[0] - 2, y0 = b[1] - 2, x1 = b[0] + b[2] + 1, y1 = b[1] + b[3] + 1;
        g.method_25294(x0, y0, x0 + len, y0 + 1, col); g.method_25294(x0, y0, x0 + 1, y0 + len, col);
        g.method_25294(x1 - len + 1, y0, x1 + 1, y0 + 1, col); g.method_25294(x1, y0, x1 + 1, y0 + len, col);
        g.method_25294(x0, y1, x0 + len, y1 + 1, col); g.method_25294(x0, y1 - len + 1, x0 + 1, y1 + 1, col);
        g.method_25294(x1 - len + 1, y1, x1 + 1, y1 + 1, col); g.method_25294(x1, y1 - len + 1, x1 + 1, y1 + 1, col);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        // Without a player nothing beyond the base render is drawn; the mouse handlers bail out
        // the same way.
        if (field_22787.field_1724 == null) return;
        // A selection whose element was turned off is dropped, so the panel and keys never act on
        // an invisible item.
        if (selected != null && !selected.shown()) selected = null;

        Item hover = at(mouseX, mouseY);
        // Guide lines are drawn before the items, so previews cover them.
        if (dragging != null) { // centre guides while dragging an element
            if (guideX) g.method_25294(field_22789 / 2, 0, field_22789 / 2 + 1, field_22790, Theme.alpha(Theme.ACCENT, 0x90));
            if (guideY) g.method_25294(0, field_22790 / 2, field_22789, field_22790 / 2 + 1, Theme.alpha(Theme.ACCENT, 0x90));
        }
        // Items are drawn in list order, so overlaps stack the same way `at()` resolves hits.
        for (Item it : items) {
            if (!it.shown()) continue;
            it.draw(g);
            int[] b = it.bounds();
            boolean sel = it == selected, hv = it == hover;
            // "hidden" HUDs are drawn dimmed with a label
            if (it.id() != null && HudLook.hidden(it.id())) {
                g.method_25294(b[0], b[1], b[0] + b[2], b[1] + b[3], 0xA0101014);
                g.method_25300(field_22793, I18n.t("ausgeblendet"), b[0] + b[2] / 2, b[1] + b[3] / 2 - 4, Theme.FAINT);
            }
            // The selection gets a faint accent fill plus longer accent corners (6 px against 4);
            // hover only brightens the corners.
            if (sel) g.method_25294(b[0], b[1], b[0] + b[2], b[1] + b[3], Theme.alpha(Theme.ACCENT, 0x18));
            corners(g, b, sel ? Theme.ACCENT : (hv ? 0xC0FFFFFF : 0x50FFFFFF), sel ? 6 : 4);
            if (sel) { // resize grip
                // The grip spans from `HANDLE−2` px inside the corner to 2 px outside, lying
                // within the hit area `onHandle` tests.
                int hx = b[0] + b[2] - HANDLE + 2, hy = b[1] + b[3] - HANDLE + 2;
                g.method_25294(hx, hy, hx + HANDLE, hy + HANDLE, Theme.ACCENT);
                g.method_25294(hx + 2, hy + 2, hx + HANDLE - 1, hy + HANDLE - 1, Theme.ACCENT_DARK);
            }
        }
        // The panel is drawn last so it sits above every element.
        renderPanel(g, mouseX, mouseY, hover);
    }

    private void renderPanel(class_332 g, int mouseX, int mouseY, Item hover) {
        panelHits.clear();
        // dock the panel away from where the selected element sits
        boolean right = selected == null
                || selected.bounds()[0] + selected.bounds()[2] / 2 < field_22789 / 2;
        px = right ? field_22789 - pw - 6 : 6;
        py = 6;
        int x = px + 6, y = py + 6;
        int rows = 0;
        for (Item it : items) rows++;
        ph = 14 + rows * 12 + 8 + (selected != null ? 140 : 18) + 22;
        g.method_25294(px, py, px + pw, py + ph, 0xE6111114);
        g.method_25294(px, py, px + pw, py + 2, Theme.ACCENT);
        g.method_51433(field_22793, I18n.t("HUD-Editor"), x, y, Theme.TEXT, false);
        y += 14;
        for (int i = 0; i < items.size(); i++) { // element list
            Item it = items.get(i);
            boolean on = it.shown(), sel = it == selected;
            // A row highlights when its element is hovered in the scene or when the cursor is on
            // the row.
            boolean hv = it == hover || (mouseX >= px && mouseX < px + pw && mouseY >= y - 1 && mouseY < y + 11);
            if (sel) g.method_25294(px + 2, y - 1, px + pw - 2, y + 11, Theme.alpha(Theme.ACCENT, 0x40));
            else if (hv && on) g.method_25294(px + 2, y - 1, px + pw - 2, y + 11, 0x20FFFFFF);
            g.method_25294(x, y + 3, x + 4, y + 7, on ? (sel ? Theme.ACCENT : Theme.GREEN) : 0xFF3A3B42);
            // Names are trimmed to `pw−40` px so they cannot run into the eye toggle or the "aus"
            // label.
            String n = field_22793.method_27523(it.name(), pw - 40);
            g.method_51433(field_22793, n, x + 8, y + 1, on ? (sel ? Theme.ACCENT : Theme.TEXT) : Theme.FAINT, false);
            // Turned-off items get an "aus" label and no hit entry, so they cannot be selected
            // from the panel.
            if (!on) {
                g.method_51433(field_22793, I18n.t("aus"), px + pw - 8 - field_22793.method_1727(I18n.t("aus")), y + 1, Theme.FAINT, false);
            } else {
                // The row's hit box stops 22 px short of the right edge, leaving room for the eye
                // toggle's own entry.
                panelHits.add(new int[]{px, y - 1, pw - 22, 12, 0, i});
                // per-HUD visibility toggle (eye)
                if (it.id() != null) {
                    boolean hid = HudLook.hidden(it.id());
                    int ex = px + pw - 20;
                    boolean eh = mouseX >= ex && mouseX < ex + 16 && mouseY >= y - 1 && mouseY < y + 11;
                    // Colour shows both state and hover: muted or plain text colour when hidden,
                    // green or accent when visible.
                    eye(g, ex + 3, y + 1, hid ? (eh ? Theme.TEXT : Theme.FAINT) : (eh ? Theme.ACCENT : Theme.GREEN), hid);
                    panelHits.add(new int[]{ex, y - 1, 16, 12, 8, i});
                }
            }
            y += 12;
        }
        y += 6;
        g.method_25294(px + 4, y - 3, px + pw - 4, y - 2, 0x30FFFFFF);

        if (selected == null) {
            g.method_51433(field_22793, I18n.t("Element anklicken zum Bearbeiten"), x, y + 2, Theme.FAINT, false);
            y += 18;
        } else {
            g.method_51433(field_22793, selected.name(), x, y, Theme.ACCENT, false);
            y += 14;
            // scale row
            g.method_51433(field_22793, I18n.t("Größe"), x, y + 2, Theme.MUTED, false);
            // `scaleNow` as a rounded percentage; 1.15 shows as "115 %".
            String pct = Math.round(selected.scaleNow() * 100) + " %";
            // The − and + buttons send actions 1 and 2, which step scale by 0.1 against the
            // keyboard's 0.05.
            button(g, px + pw - 66, y, 14, "−", 1, mouseX, mouseY);
            g.method_25300(field_22793, pct, px + pw - 33, y + 2, Theme.TEXT);
            button(g, px + pw - 20, y, 14, "+", 2, mouseX, mouseY);
            y += 16;
            // style row
            String st = selected.styleName();
            g.method_51433(field_22793, I18n.t("Stil"), x, y + 2, Theme.MUTED, false);
            if (st != null) {
                // The button fits its label plus padding but is capped at `pw−40`; longer labels
                // are trimmed inside `button`.
                int bw = Math.min(pw - 40, field_22793.method_1727(st) + 16);
                button(g, px + pw - 6 - bw, y, bw, st + " ›", 3, mouseX, mouseY);
            } else {
                g.method_51433(field_22793, "–", px + pw - 12, y + 2, Theme.FAINT, false);
            }
            y += 16;
            // per-HUD look
            String lid = selected.id();
            if (lid != null) {
                HudLook.Look lk = HudLook.get(lid);
                g.method_51433(field_22793, I18n.t("Anzeige"), x, y + 2, Theme.MUTED, false);
                String vis = lk.hidden ? I18n.t("Ausgeblendet") : I18n.t("Sichtbar");
                int vw = Math.min(pw - 50, field_22793.method_1727(vis) + 12);
                // Passes the selection's list index because action 8 looks the item up by index,
                // which lets it share the handler with the eye toggles.
                button(g, px + pw - 6 - vw, y, vw, vis, 8, mouseX, mouseY, items.indexOf(selected));
                y += 16;

                g.method_51433(field_22793, I18n.t("Hintergrund"), x, y + 2, Theme.MUTED, false);
                String cn = HudLook.colorName(lid);
                int cw = Math.max(44, field_22793.method_1727(cn) + 6);
                // Places the ‹ button, a label area at least 44 px wide, and the › button against
                // the right edge.
                int cx = px + pw - 6 - 12 - cw - 12;
                button(g, cx, y, 12, "‹", 9, mouseX, mouseY);
                // The swatch appears only for colour values 2 and up, and the label shifts 3 px
                // right to make room.
                if (lk.color >= 2) // preview swatch
                    g.method_25294(cx + 14, y + 3, cx + 20, y + 10, 0xFF000000 | swatch(lid));
                g.method_25300(field_22793, cn, cx + 12 + cw / 2 + (lk.color >= 2 ? 3 : 0), y + 3, Theme.TEXT);
                button(g, px + pw - 18, y, 12, "›", 10, mouseX, mouseY);
                y += 16;

                // Transparency only applies when the colour value is not 1. It is shown as 100 −
                // alpha, so alpha 70 reads "30 %", and the + button sends action 11, which passes
                // −10 to `HudLook.alpha`.
                boolean colOn = lk.color != 1;
                g.method_51433(field_22793, I18n.t("Transparenz"), x, y + 2, colOn ? Theme.MUTED : Theme.FAINT, false);
                if (colOn) {
                    button(g, px + pw - 66, y, 14, "−", 12, mouseX, mouseY);
                    g.method_25300(field_22793, (100 - lk.alpha) + " %", px + pw - 33, y + 3, Theme.TEXT);
                    button(g, px + pw - 20, y, 14, "+", 11, mouseX, mouseY);
                } else {
                    g.method_51433(field_22793, "–", px + pw - 12, y + 2, Theme.FAINT, false);
                }
                y += 16;

                g.method_51433(field_22793, I18n.t("Rahmen"), x, y + 2, Theme.MUTED, false);
                String rl = lk.border ? I18n.t("an") : I18n.t("aus");
                button(g, px + pw - 40, y, 34, rl, 13, mouseX, mouseY);
                y += 18;
            }
            // action row
            int half = (pw - 16) / 2;
            // Centring and reset share one row, each half of the panel's inner width.
            button(g, x, y, half, I18n.t("Zentrieren"), 4, mouseX, mouseY);
            // An armed reset expires 5 s after the last arming click; the check runs only while
            // the panel is drawn with a selection.
            if (resetStage > 0 && System.currentTimeMillis() - resetAt > 5000) resetStage = 0;
            // The label shows the current arming stage, so the player sees how many more clicks
            // complete the reset.
            button(g, x + half + 4, y, half, resetStage > 0
                            ? I18n.t(new String[]{"Sicher? (1/3)", "Wirklich sicher? (2/3)", "Letzte Chance! (3/3)"}[resetStage - 1])
                            : I18n.t("Zurücksetzen"),
                    5, mouseX, mouseY);
            y += 18;
            // Extra gap before the grid and done buttons.
            y += 14;
        }
        // The grid and done buttons are always present, with or without a selection.
        button(g, x, y, (pw - 16) / 2, grid ? I18n.t("Raster: an") : I18n.t("Raster: aus"), 6, mouseX, mouseY);
        button(g, x + (pw - 16) / 2 + 4, y, (pw - 16) / 2, I18n.t("Fertig"), 7, mouseX, mouseY);
        // Actual height after drawing; the next click's panel test uses this value.
        ph = y + 18 - py;

        String hint = I18n.t("Ziehen = verschieben · Griff = Größe · Pfeile = 1 px (Shift 10) · Tab = nächstes · Auge = ein-/ausblenden");
        g.method_25300(field_22793, hint, field_22789 / 2, field_22790 - 12, 0x90FFFFFF);
    }

    /**
     * Convenience overload for buttons whose action ignores the index; they record 0.
     */
    private void button(class_332 g, int x, int y, int w, String label, int action, int mouseX, int mouseY) {
        button(g, x, y, w, label, action, mouseX, mouseY, 0);
    }

    /** Tiny "eye" glyph: outer almond, pupil; crossed-out when off. */
    private static void eye(class_332 g, int x, int y, int col, boolean crossed) {
        g.method_25294(x + 2, y + 2, x + 8, y + 3, col); g.method_25294(x + 1, y + 3, x + 2, y + 6, col);
        g.method_25294(x + 8, y + 3, x + 9, y + 6, col); g.method_25294(x + 2, y + 6, x + 8, y + 7, col);
        g.method_25294(x + 4, y + 3, x + 6, y + 6, col);
        if (crossed) for (int i = 0; i < 9; i++) g.method_25294(x + i, y + 8 - i, x + i + 1, y + 9 - i, col);
    }

    /** RGB swatch colour for the panel preview. */
    private static int swatch(String id) {
        int[] c = { 0x000000, 0x000000, 0x000000, 0x1A1B20, 0x14306B, 0x0F4D2A, 0x5C1414, 0x3B1A5C, 0x6B4310, 0x4A4C55 };
        int i = HudLook.get(id).color;
        int v = c[Math.floorMod(i, c.length)];
        return v == 0 ? 0x555555 : (v | 0x202020);
    }

    /**
     * The hover test uses the same 13 px rectangle that is recorded for clicks, so the highlight
     * matches what a click will hit.
     */
    private void button(class_332 g, int x, int y, int w, String label, int action, int mouseX, int mouseY, int index) {
        boolean hv = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 13;
        g.method_25294(x, y, x + w, y + 13, hv ? 0xFF2B2C33 : 0xFF1E1F24);
        g.method_25294(x, y + 12, x + w, y + 13, hv ? Theme.ACCENT : 0xFF34353C);
        String l = field_22793.method_27523(label, w - 4);
        g.method_51433(field_22793, l, x + (w - field_22793.method_1727(l)) / 2, y + 3, Theme.TEXT, false);
        panelHits.add(new int[]{x, y, w, 13, action, index});
    }

    /**
     * Runs the action code stored in a `panelHits` entry; `index` is only read by codes 0 and 8.
     */
    private void act(int action, int index) {
        switch (action) {
            // A row click selects by index into the current list, which matches the list the panel
            // was drawn from.
            case 0 -> selected = items.get(index);
            case 1 -> { if (selected != null) selected.scale(-0.1f); }
            case 2 -> { if (selected != null) selected.scale(0.1f); }
            case 3 -> { if (selected != null) selected.style(); }
            case 4 -> {
                if (selected != null) {
                    int[] b = selected.bounds();
                    // Keeps y and sets x so the box centre sits on the screen centre; for example,
                    // width 480 and w=100 give x=190, passed as 190/480.
                    selected.move((field_22789 / 2f - b[2] / 2f) / field_22789, b[1] / (float) field_22790);
                }
            }
            case 5 -> {
                // The first three clicks only arm and restart the 5 s window; the fourth falls
                // through and performs the reset.
                if (selected != null && resetStage < 3) { resetStage++; resetAt = System.currentTimeMillis(); return; }
                resetStage = 0;
                // Also clears the per-HUD look when the item has an id, so the hotbar only gets
                // position and scale reset.
                if (selected != null) { selected.reset();
                    if (selected.id() != null) HudLook.resetLook(selected.id()); }
            }
            case 6 -> grid = !grid;
            case 7 -> method_25419();
            // Uses the item at the clicked row rather than the selection, so eyes work on
            // unselected rows.
            case 8 -> { if (items.get(index).id() != null) HudLook.toggleHidden(items.get(index).id()); }
            case 9 -> { if (selected != null && selected.id() != null) HudLook.nextColor(selected.id(), -1); }
            case 10 -> { if (selected != null && selected.id() != null) HudLook.nextColor(selected.id(), 1); }
            case 11 -> { if (selected != null && selected.id() != null) HudLook.alpha(selected.id(), -10); }
            case 12 -> { if (selected != null && selected.id() != null) HudLook.alpha(selected.id(), 10); }
            case 13 -> { if (selected != null && selected.id() != null) HudLook.toggleBorder(selected.id()); }
            default -> { }
        }
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (field_22787.field_1724 == null) return false;
        double mx = event.comp_4798(), my = event.comp_4799();

        // Any click inside the last drawn panel rectangle is consumed, even on empty panel space,
        // so it never selects or drags an element behind the panel.
        if (mx >= px && mx < px + pw && my >= py && my < py + ph) { // panel
            // Entries are tested newest-first, and only the first hit runs.
            for (int i = panelHits.size() - 1; i >= 0; i--) {
                int[] h = panelHits.get(i);
                if (mx >= h[0] && mx < h[0] + h[2] && my >= h[1] && my < h[1] + h[3]) {
                    act(h[4], h[5]);
                    break;
                }
            }
            return true;
        }
        // Only the left button starts a resize, and only on the selected item's grip; this runs
        // before `at()`, so the grip wins over another element underneath.
        if (event.method_74245() == 0 && onHandle(selected, mx, my)) {
            resizing = selected;
            resizeStartX = mx;
            resizeStartScale = selected.scaleNow();
            resizeStartW = Math.max(1, selected.bounds()[2]);
            return true;
        }
        Item it = at(mx, my);
        // Any click outside the panel and grip sets the selection, clearing it on empty space, and
        // any button selects; only the left button starts a drag.
        selected = it;
        if (it != null && event.method_74245() == 0) {
            int[] b = it.bounds();
            dragging = it;
            grabX = mx - b[0];
            grabY = my - b[1];
        }
        return true;
    }

    @Override
    public boolean method_25403(class_11909 event, double dx, double dy) {
        if (field_22787.field_1724 == null) return super.method_25403(event, dx, dy);
        if (resizing != null) {
            // New scale is proportional to the new width; start scale 1.0, width 100 and cursor
            // moved +50 give 1.5. Passing the difference to `scale` keeps each item's own
            // clamping.
            float target = resizeStartScale * (float) ((resizeStartW + (event.comp_4798() - resizeStartX)) / resizeStartW);
            resizing.scale(target - resizing.scaleNow());
            return true;
        }
        if (dragging == null) return super.method_25403(event, dx, dy);
        int[] b = dragging.bounds();
        // Keeps the whole box on screen before snapping, using the cursor minus the grab offset.
        double x = Math.max(0, Math.min(field_22789 - b[2], event.comp_4798() - grabX));
        double y = Math.max(0, Math.min(field_22790 - b[3], event.comp_4799() - grabY));
        // snap to a 6 px margin from the screen edges — and to the horizontal/vertical centre — with visible guides
        guideX = guideY = false;
        // Snaps happen within 6 px, and later checks override earlier ones, so the centre snap
        // wins when a narrow screen puts both in range.
        if (Math.abs(x - 6) < 6) x = 6;                                   // left margin
        if (Math.abs((x + b[2]) - (field_22789 - 6)) < 6) x = field_22789 - 6 - b[2];// right margin
        if (Math.abs((x + b[2] / 2D) - field_22789 / 2D) < 6) { x = field_22789 / 2D - b[2] / 2D; guideX = true; } // centre
        if (Math.abs(y - 6) < 6) y = 6;
        if (Math.abs((y + b[3]) - (field_22790 - 6)) < 6) y = field_22790 - 6 - b[3];
        if (Math.abs((y + b[3] / 2D) - field_22790 / 2D) < 6) { y = field_22790 / 2D - b[3] / 2D; guideY = true; }
        // Stores the position as fractions of the screen, which is what `move` expects.
        dragging.move((float) (x / field_22789), (float) (y / field_22790));
        return true;
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Releasing any button ends both drag and resize and hides the guides.
        dragging = null;
        resizing = null;
        guideX = guideY = false;
        return super.method_25406(event);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        int k = event.comp_4795();
        if (k == 258) { // tab → cycle to the next element
            // Starts after the current selection (or at index 0 with none) and wraps; if no item
            // is shown, the selection stays as it was.
            int start = selected == null ? -1 : items.indexOf(selected);
            for (int n = 1; n <= items.size(); n++) {
                Item it = items.get(Math.floorMod(start + n, items.size()));
                if (it.shown()) { selected = it; break; }
            }
            return true;
        }
        if (selected != null) {
            // A step of 10 px when the event's modifier check is true, otherwise 1.
            int step = event.method_74239() ? 10 : 1;
            int[] b = selected.bounds();
            int nx = b[0], ny = b[1];
            switch (k) {
                // 263 moves left, 262 right, 265 up and 264 down by `step`.
                case 263 -> nx -= step;
                case 262 -> nx += step;
                case 265 -> ny -= step;
                case 264 -> ny += step;
                case 61, 334 -> { selected.scale(0.05f); return true; }   // = / numpad +
                case 45, 333 -> { selected.scale(-0.05f); return true; }  // - / numpad -
                // A key reset skips the confirmation stages and, unlike the panel reset, leaves
                // the per-HUD look untouched.
                case 259, 261 -> { selected.reset(); return true; }
                // Unhandled keys go to the base screen even while something is selected.
                default -> { return super.method_25404(event); }
            }
            // Clamps to keep the box on screen, as dragging does, but without any snapping.
            nx = Math.max(0, Math.min(field_22789 - b[2], nx));
            ny = Math.max(0, Math.min(field_22790 - b[3], ny));
            selected.move(nx / (float) field_22789, ny / (float) field_22790);
            return true;
        }
        // With nothing selected, only Tab is handled here.
        return super.method_25404(event);
    }

    @Override
    public void method_25419() {
        // Saving happens before the screen switch, so every change made in the editor is written
        // when it closes.
        DropHiderConfig.save();
        field_22787.method_1507(parent);
    }
}
