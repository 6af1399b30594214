/*
 * Manages per-item animation entries in ItemAnimations.data().items, keyed by registry id, with a
 * feature toggle and a duration button above them. The static selected field switches between two
 * modes. With no selection, method_25426 adds a search field and an add-from-hand button, and
 * method_25394 draws a filtered grid of item chips. With a selection, initDetail adds the vanilla
 * toggle and the back, test and remove buttons, and renderDetail draws clickable chips for the
 * pull-out type and the random pool. The hit-box lists are refilled during every render and read
 * by method_25402, so clicks act on the last drawn layout; each change is persisted with
 * ItemAnimations.save().
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.anim.AnimationMotion;
import de.fenrilio.drophider.anim.ItemAnimations;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.ItemChip;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_7919;
import net.minecraft.class_7923;
import net.minecraft.class_9296;
import net.minecraft.class_9334;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * «Item Animationen» – <b>pro Item</b> statt pro Modus. «+ Item in der Hand»
 * übernimmt das Werkzeug aus der Hand und legt es mit der Standard-Ziehanimation an;
 * du kannst sie (inkl. eigener Random-Auswahl) ändern und direkt testen.
 * Darüber ein Schalter + Tempo für das ganze Feature.
 * Kein Item gewählt → Übersicht mit Suche und ✦-Kennzeichnung.
 */
public class AnimTab extends DropHiderTabScreen {
    /** ausgewähltes Item (Registry-ID); null = Übersicht. RAM: Reopen merkt es. */
    private static String selected;

    private class_342 search;
    /**
     * One {x, y, width, height} per drawn grid chip, parallel by index to cellIds; both are filled
     * only in overview mode.
     */
    private final List<int[]> cells = new ArrayList<>();
    private final List<String> cellIds = new ArrayList<>();
    /**
     * Entries are {x, y, width, height, Type ordinal}; the fifth value maps back through
     * ItemAnimations.Type.values() on click and hover.
     */
    private final List<int[]> typeBoxes = new ArrayList<>();
    private final List<int[]> poolBoxes = new ArrayList<>();
    private String status = "";
    /**
     * Card geometry set by initDetail and reused by renderDetail and renderCardsBelowWidgets, so
     * it is only valid while an item is selected.
     */
    private int cardX, cardW, vanillaCardY;
    private static final int PREV_W = 130, PREV_H = 120;
    /**
     * Hovered type and the time its hover began; together they drive the preview's animation
     * clock.
     */
    private ItemAnimations.Type previewType;
    private long previewStart;
    /**
     * Cached head stack, built once a player exists.
     */
    private class_1799 head;

    public AnimTab(class_437 parent) {
        super(parent, Category.ANIM);
    }

    @Override
    protected void method_25426() {
        addTabs();
        ItemAnimations.Data d = ItemAnimations.data();
        // Writes the flag straight into the shared data and saves on every flip.
        method_37063(new ToggleSwitch(cl() + cw() - 24, ct() + 2, class_2561.method_43470(I18n.t("Item-Animationen")), () -> d.enabled, v -> {
            d.enabled = v;
            ItemAnimations.save();
        }));
        // Duration multipliers the button cycles through; the label shows them as percent, so 1.3
        // reads "130 %".
        float[] stops = {1.0f, 1.3f, 1.6f, 2.0f, 2.5f, 3.0f};
        // The bounds end 8 px before the feature title drawn in method_25394 at the same offset: x
        // = titleX - 92 with width 84.
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Dauer ") + Math.round(d.duration * 100) + " %"), b -> {
            int cur = 0;
            // Finds the current stop within 0.01; a duration matching none leaves cur at 0, so the
            // next click gives 1.3. From 3.0, cur is 5 and (5 + 1) % 6 wraps back to 1.0.
            for (int i = 0; i < stops.length; i++) if (Math.abs(stops[i] - d.duration) < 0.01f) cur = i;
            d.duration = stops[(cur + 1) % stops.length];
            ItemAnimations.save();
            // The label text is built once per init, so the refresh is what shows the new
            // percentage.
            method_41843();
        }).bounds(cl() + cw() - 24 - 6 - field_22793.method_1727(I18n.t("Item-Animationen")) - 92, ct() + 1, 84, 14).tooltip(class_7919.method_47407(class_2561.method_43470(I18n.t("Wie lange die Animationen dauern (100–300 %). Klick = nächste Stufe.")))).build());

        // A remembered id whose entry was removed falls through to the overview and clears the
        // selection.
        if (selected != null && d.items.containsKey(selected)) {
            initDetail(d.items.get(selected));
            return;
        }
        selected = null;
        // Width is capped at 160 and always leaves 130 px for the 120 px add button on the right.
        search = method_37063(new class_342(field_22793, cl(), ct() + 18, Math.min(160, cw() - 130), 14, class_2561.method_43470(I18n.t("Suche"))));
        search.method_1880(32);
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("+ Item in der Hand")), b -> {
            // Without a player the empty stack is used, so the empty check below rejects it.
            class_1799 st = field_22787.field_1724 == null ? class_1799.field_8037 : field_22787.field_1724.method_6047();
            if (st.method_7960()) { status = I18n.t("Erst ein Werkzeug in die Hand nehmen."); return; }
            String id = ItemAnimations.id(st);
            // An existing entry keeps its settings; only a NONE pull-out is replaced by KATANA, so
            // re-adding never overwrites a chosen animation.
            ItemAnimations.Entry e = d.items.computeIfAbsent(id, k -> new ItemAnimations.Entry());
            if (e.pullOut == ItemAnimations.Type.NONE) e.pullOut = ItemAnimations.Type.KATANA;
            ItemAnimations.save();
            selected = id;
            method_41843();
        }).bounds(cl() + cw() - 120, ct() + 18, 120, 14).build());
    }

    private void initDetail(ItemAnimations.Entry e) {
        cardX = cl();
        cardW = cw();
        // The vanilla card sits 54 px below the content top, under the 26 px header chip at ct() +
        // 18.
        vanillaCardY = ct() + 54;
        method_37063(new ToggleSwitch(cardX + cardW - 24 - 8, vanillaCardY + 9, class_2561.method_43470("Vanilla"), () -> e.vanilla, v -> {
            e.vanilla = v;
            ItemAnimations.save();
        }));
        // Buttons share one row 20 px above the content bottom.
        int by = cb() - 20;
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("← Alle Items")), b -> {
            selected = null;
            method_41843();
        }).bounds(cl(), by, 90, 16).build());
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("▶ Testen")), b -> {
            // Test falls back to KATANA when NONE is set; the screen is closed first via
            // method_1507(null), then the animation plays.
            ItemAnimations.Type t = e.pullOut == ItemAnimations.Type.NONE ? ItemAnimations.Type.KATANA : e.pullOut;
            field_22787.method_1507(null);
            ItemAnimations.play(t);
        }).bounds(cl() + cw() - 170, by, 80, 16).build());
        method_37063(FlatButton.confirm3(class_2561.method_43470(I18n.t("Entfernen")), () -> {
            // Removes by the selected id at click time, then returns to the overview.
            ItemAnimations.data().items.remove(selected);
            ItemAnimations.save();
            selected = null;
            method_41843();
        }).bounds(cl() + cw() - 84, by, 84, 16).build());
    }

    private static String typeName(ItemAnimations.Type t) {
        // NONE and RANDOM get translated labels; every other type uses its own display().
        return switch (t) {
            case NONE -> I18n.t("Keine");
            case RANDOM -> I18n.t("Zufall");
            default -> t.display();
        };
    }

    private static class_1799 icon(String id) {
        // An unparsable id or one not found in the registry yields the empty stack, so a chip can
        // still be drawn.
        class_2960 rid = class_2960.method_12829(id);
        return rid == null ? class_1799.field_8037
                : class_7923.field_41178.method_10223(rid)
                .map(it -> new class_1799((class_1935) it.comp_349()))
                .orElse(class_1799.field_8037);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        // Feature-Titel oben rechts neben dem Schalter
        ctx.method_51433(field_22793, I18n.t("Item-Animationen"), cl() + cw() - 24 - 6 - field_22793.method_1727(I18n.t("Item-Animationen")), ct() + 3, Theme.TEXT, false);
        // Cleared before refilling so boxes from the other mode or an older layout can never
        // receive clicks.
        cells.clear();
        cellIds.clear();
        poolBoxes.clear();
        typeBoxes.clear();
        Map<String, ItemAnimations.Entry> items = ItemAnimations.data().items;
        if (selected != null) {
            renderDetail(ctx, mouseX, mouseY, items.get(selected));
            renderPreview(ctx, mouseX, mouseY);
            return;
        }
        // Placeholder text appears only while the field is empty and unfocused.
        if (search.method_1882().isEmpty() && !search.method_25370())
            ctx.method_51433(field_22793, I18n.t("Item Suche …"), search.method_46426() + 4, search.method_46427() + 3, Theme.FAINT, false);
        String q = search.method_1882().toLowerCase(Locale.ROOT).trim();
        int top = ct() + 40;
        if (items.isEmpty())
            ctx.method_25300(field_22793, I18n.t("Noch keine Items – Werkzeug in die Hand nehmen und „+ Item in der Hand“."), cx(), top + 20, Theme.MUTED);
        int cols = ItemChip.cols(cw());
        int w = ItemChip.width(cw(), cols), i = 0;
        for (Map.Entry<String, ItemAnimations.Entry> en : items.entrySet()) {
            class_1799 st = icon(en.getKey());
            String name = st.method_7964().getString();
            // Matches the lowercased display name or the id with underscores as spaces, so "iron
            // sword" finds "minecraft:iron_sword".
            if (!q.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(q) && !en.getKey().replace('_', ' ').contains(q)) continue;
            // Grid slot: column i % cols, row i / cols, 6 px horizontal gap, 32 px row pitch for
            // 26 px chips. With 3 columns, i = 4 lands in column 1, row 1 at top + 32.
            int x = cl() + (i % cols) * (w + 6);
            int y = top + (i / cols) * 32;
            // Stops at the first chip that would cross cb() - 12, keeping the footer line free;
            // later items are neither drawn nor clickable.
            if (y + 26 > cb() - 12) break;
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 26;
            ItemAnimations.Entry e = en.getValue();
            // Only entries with a pull-out other than NONE get the accent colour and the ✦ mark.
            boolean anim = e.pullOut != ItemAnimations.Type.NONE;
            ItemChip.draw(ctx, field_22793, x, y, w, st, name, I18n.t("Ziehen: ") + typeName(e.pullOut) + (e.vanilla ? "" : I18n.t(" · ohne Vanilla")), anim ? 0xFF3FC7D9 : Theme.FAINT, anim ? "✦" : null, hover, false);
            cells.add(new int[]{x, y, w, 26});
            cellIds.add(en.getKey());
            // Counts only drawn matches, so a filtered grid has no gaps.
            i++;
        }
        if (!status.isEmpty())
            ctx.method_51433(field_22793, status, cl(), cb() - 8, Theme.RED, false);
        else
            ctx.method_51433(field_22793, I18n.t("✦ = mit Zieh-Animation · Klick = einstellen"), cl(), cb() - 8, Theme.FAINT, false);
    }

    /**
     * Dark background, a 2 px accent stripe on the left, title at +7 and description at +18 from
     * the top.
     */
    private void card(class_332 ctx, int y, int h, String title, String desc) {
        ctx.method_25294(cardX, y, cardX + cardW, y + h, 0xFF17171B);
        ctx.method_25294(cardX, y, cardX + 2, y + h, Theme.ACCENT_SOFT);
        ctx.method_51433(field_22793, title, cardX + 10, y + 7, Theme.TEXT, false);
        ctx.method_51433(field_22793, desc, cardX + 10, y + 18, Theme.FAINT, false);
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 ctx, int mouseX, int mouseY) {
        // Draws nothing unless the selection still exists in the data.
        if (selected == null || !ItemAnimations.data().items.containsKey(selected)) return;
        ItemAnimations.Entry e = ItemAnimations.data().items.get(selected);
        card(ctx, vanillaCardY, 32, I18n.t("Normale Animation"), e.vanilla ? I18n.t("An – Schlag- und Abbau-Animation von Minecraft") : I18n.t("Aus – das Item bewegt sich beim Schlagen/Abbauen nicht"));
    }

    private void renderDetail(class_332 ctx, int mouseX, int mouseY, ItemAnimations.Entry e) {
        // Item-Zeile
        class_1799 st = icon(selected);
        int hy = ct() + 18;
        // Header chip width is capped at 260 px.
        ItemChip.draw(ctx, field_22793, cardX, hy, Math.min(cardW, 260), st, st.method_7964().getString(), selected, 0xFF3FC7D9, typeName(e.pullOut), false, true);

        // The pull-out card begins below the 32 px vanilla card plus a 6 px gap.
        int y = vanillaCardY + 38;

        // Zieh-Animation: Chips im Kartenbereich; Test & Entfernen unten
        ItemAnimations.Type[] all = ItemAnimations.Type.values();
        // Flow layout: chips run left to right from cardX + 10, and the first row sits 30 px below
        // the card top to leave room for title and description.
        int h = 14, px = cardX + 10, py = y + 30;
        int maxX = cardX + cardW - 8;
        List<int[]> pos = new ArrayList<>();
        for (ItemAnimations.Type t : all) {
            int w = field_22793.method_1727(typeName(t)) + 14;
            // Wraps to a new 18 px row (14 high + 4 gap) when the next chip would pass maxX.
            if (px + w > maxX) { px = cardX + 10; py += h + 4; }
            pos.add(new int[]{px, py, w, h, t.ordinal()});
            px += w + 4;
        }
        // Height reaches the last row's bottom plus 8 px padding; with one row that is 30 + 14 + 8
        // = 52.
        int boxH = (py + h + 8) - y;
        card(ctx, y, boxH, I18n.t("Zieh-Animation"), I18n.t("Spielt, wenn du das Item in die Hand nimmst"));
        for (int[] b : pos) {
            ItemAnimations.Type t = all[b[4]];
            // Fill priority is selected, then hovered, then normal.
            boolean sel = t == e.pullOut;
            boolean h2 = mouseX >= b[0] && mouseX < b[0] + b[2] && mouseY >= b[1] && mouseY < b[1] + b[3];
            int fill = sel ? 0xFF2A2214 : h2 ? 0xFF25262C : 0xFF1E1F24;
            ctx.method_25294(b[0], b[1], b[0] + b[2], b[1] + b[3], fill);
            if (sel) ctx.method_25294(b[0], b[1] + b[3] - 1, b[0] + b[2], b[1] + b[3], Theme.ACCENT);
            ctx.method_51433(field_22793, typeName(t), b[0] + 7, b[1] + 3, sel ? Theme.ACCENT : (t == ItemAnimations.Type.NONE ? Theme.MUTED : Theme.TEXT), false);
            typeBoxes.add(b);
        }
        // Zufall: eigene Auswahl direkt dabei
        if (e.pullOut == ItemAnimations.Type.RANDOM) {
            // The pool card sits 6 px below the pull-out card.
            int poolY = y + boxH + 6;
            int qx = cardX + 10, qy = poolY + 30;
            List<int[]> ppos = new ArrayList<>();
            for (ItemAnimations.Type t : all) {
                // Only playable types are listed; the extra 20 px width holds the indicator square
                // at +4..+8 and text from +12.
                if (!t.playable()) continue;
                int w2 = field_22793.method_1727(t.display()) + 20;
                if (qx + w2 > maxX) { qx = cardX + 10; qy += h + 4; }
                ppos.add(new int[]{qx, qy, w2, h, t.ordinal()});
                qx += w2 + 4;
            }
            card(ctx, poolY, (qy + h + 8) - poolY, I18n.t("Zufall wählt aus"), I18n.t("Klick = mitspielen an/aus (mindestens eine bleibt)"));
            for (int[] b : ppos) {
                ItemAnimations.Type t = all[b[4]];
                // A type is on while it is absent from the entry's excluded set.
                boolean on = !e.excluded.contains(t);
                boolean h2 = mouseX >= b[0] && mouseX < b[0] + b[2] && mouseY >= b[1] && mouseY < b[1] + b[3];
                ctx.method_25294(b[0], b[1], b[0] + b[2], b[1] + b[3], h2 ? 0xFF25262C : 0xFF1E1F24);
                ctx.method_25294(b[0] + 4, b[1] + 5, b[0] + 8, b[1] + 9, on ? Theme.GREEN : 0xFF44454C);
                ctx.method_51433(field_22793, t.display(), b[0] + 12, b[1] + 3, on ? Theme.TEXT : Theme.FAINT, false);
                poolBoxes.add(b);
            }
        }
    }

    // ---- Animations-Vorschau beim Hover über einen Chip ----

    private class_1799 head() {
        // Before a player exists, each call returns a new plain head that is not cached, so the
        // profile is attached once a player is present.
        if (head == null && field_22787.field_1724 != null) {
            head = new class_1799(class_1802.field_8575);
            head.method_57379(class_9334.field_49617,
                    class_9296.method_73307(field_22787.field_1724.method_7334()));
        }
        return head == null ? new class_1799(class_1802.field_8575) : head;
    }

    /** Vorschaufenster neben dem Chip unter der Maus: Spielerkopf folgt der Zieh-Animation. */
    private void renderPreview(class_332 ctx, int mouseX, int mouseY) {
        // Scans type chips first and pool chips second; the last hit wins, and non-playable types
        // give no preview.
        ItemAnimations.Type hov = null;
        int[] box = null;
        ItemAnimations.Type[] all = ItemAnimations.Type.values();
        for (int[] b : typeBoxes) if (in(b, mouseX, mouseY) && all[b[4]].playable()) { hov = all[b[4]]; box = b; }
        for (int[] b : poolBoxes) if (in(b, mouseX, mouseY) && all[b[4]].playable()) { hov = all[b[4]]; box = b; }
        // Any change of hovered type, including to none, restarts the clock so a new hover plays
        // from the start.
        if (hov != previewType) { previewType = hov; previewStart = System.currentTimeMillis(); }
        if (hov == null) return;

        // Placed 8 px right of the chip and 60 px above it, flipped to the left on overflow, then
        // clamped inside the content area.
        int px = box[0] + box[2] + 8;
        int py = box[1] - 60;
        if (px + PREV_W > cl() + cw()) px = box[0] - PREV_W - 8;
        px = Math.max(cl(), px);
        py = Math.max(ct(), Math.min(py, cb() - PREV_H));
        Theme.box(ctx, px, py, PREV_W, PREV_H, Theme.WINDOW, Theme.ACCENT);
        ctx.method_25294(px, py, px + PREV_W, py + 2, Theme.ACCENT);
        ctx.method_25300(field_22793, typeName(hov), px + PREV_W / 2, py + PREV_H - 12, Theme.ACCENT);

        // Duration is clamped to 0.5..3.0 and pullTicks converted at 20 per second. With pullTicks
        // 10 and 1.6, dur is 0.8 s; the 1.4 s loop holds r at 1 for the 0.6 s pause.
        float mul = Math.max(0.5f, Math.min(3.0f, ItemAnimations.data().duration));
        float dur = Math.max(0.2f, hov.pullTicks * mul / 20f);
        float t = ((System.currentTimeMillis() - previewStart) / 1000f) % (dur + 0.6f); // Pause = Idle
        float r = Math.min(1f, t / dur);

        // Rest pose used when render never reports an item: x, y, z, rx, ry, rz, scale.
        final float[] itemPose = {0.56f, -0.52f, -0.72f, 0, 0, 0, 1f}; // Ruhelage
        // Only the item pose is captured; arm and ghost callbacks are ignored, and the arm is
        // drawn separately below.
        AnimationMotion.render(hov, false, r, new AnimationMotion.Draw() {
            public void item(float x, float y, float z, float rx, float ry, float rz, float sc) {
                itemPose[0] = x; itemPose[1] = y; itemPose[2] = z;
                itemPose[3] = rx; itemPose[4] = ry; itemPose[5] = rz; itemPose[6] = sc;
            }
            public void arm(float dx, float dy, float dz, float rx, float ry, float rz) {}
            public void ghostItem(float x, float y, float z, float rx, float ry, float rz, float sc) {}
            public void ghostArm(float dx, float dy, float dz, float rx, float ry, float rz) {}
        });

        // leichte Perspektive auf den Item-Offset (negatives z = in den Bildschirm)
        float faceX = px + PREV_W / 2f - 14;
        float faceY = py + 53;
        // Perspective: depth is -z floored at 0.15, and k = 1.1 / (depth + 0.4). For the rest
        // pose, k ≈ 0.98, so the head sits about 25 px right and 24 px below faceY at size about
        // 25.5.
        float depth = Math.max(0.15f, -itemPose[2]);
        float k = 1.1f / (depth + 0.4f);
        float ix = faceX + itemPose[0] * k * 46f;
        float iy = faceY - itemPose[1] * k * 46f;
        float isize = 26f * k * itemPose[6];
        float cYaw = Math.max(0.15f, Math.abs((float) Math.cos(Math.toRadians(itemPose[4]))));
        float cPit = Math.max(0.15f, Math.abs((float) Math.cos(Math.toRadians(itemPose[3]))));

        // The rectangle is the window interior minus the 16 px label strip at the bottom;
        // method_44380 after the head closes it.
        ctx.method_44379(px + 2, py + 3, px + PREV_W - 2, py + PREV_H - 16);
        // Arm von unten rechts bis zum Kopf
        int cx1 = px + PREV_W - 10;
        int cy1 = py + PREV_H - 16;
        // The arm runs from the bottom-right corner toward the head; rotating by atan2(dy, dx)
        // points the horizontal bars there.
        float dx = ix - cx1, dy = iy - cy1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        Matrix3x2fStack ctxPose = ctx.method_51448();
        ctxPose.pushMatrix();
        ctxPose.translate(cx1, cy1);
        ctxPose.rotate((float) Math.atan2(dy, dx));
        // A 10 px band with a darker 2 px lower edge, drawn to 80 % of the distance so it stops
        // short of the head centre.
        ctx.method_25294(0, -5, Math.round(len * 0.8f), 5, 0xFFC69C7A);
        ctx.method_25294(0, 3, Math.round(len * 0.8f), 5, 0xFFA97F60);
        ctxPose.popMatrix();
        drawHead(ctx, ix, iy, isize, itemPose[3], itemPose[4], itemPose[5]);
        ctx.method_44380();
    }

    /**
     * Each corner and the u and v edges span 2 units on a cube from -1 to 1; tu, tv pick an 8 by 8
     * texel area of the 64 by 64 skin.
     */
    private static final float[][] FACES = { // tu,tv, ox,oy,oz, ux,uy,uz, vx,vy,vz, nx,ny,nz
            {8, 8, -1, 1, 1, 2, 0, 0, 0, -2, 0, 0, 0, 1},
            {24, 8, 1, 1, -1, -2, 0, 0, 0, -2, 0, 0, 0, -1},
            {0, 8, -1, 1, -1, 0, 0, 2, 0, -2, 0, -1, 0, 0},
            {16, 8, 1, 1, 1, 0, 0, -2, 0, -2, 0, 1, 0, 0},
            {8, 0, -1, 1, -1, 2, 0, 0, 0, 0, 2, 0, 1, 0},
            {16, 0, -1, -1, 1, 2, 0, 0, 0, 0, -2, 0, -1, 0}
    };

    private void drawHead(class_332 ctx, float cx, float cy, float size, float pitch, float yaw, float roll) {
        class_310 mc = field_22787;
        // Without a player there is no skin texture, so nothing is drawn.
        if (mc.field_1724 == null) return;
        class_2960 tex = mc.field_1724.method_52814().comp_1626().comp_3627();
        // Rotation is applied as roll, then pitch with a 12° tilt, then yaw with a 30° turn, so
        // the head is seen at an angle.
        Quaternionf q = new Quaternionf()
                .rotateZ((float) Math.toRadians(-roll))
                .rotateX((float) Math.toRadians(pitch + 12f))
                .rotateY((float) Math.toRadians(yaw + 30f));
        Matrix3x2fStack mat = ctx.method_51448();
        // Second pass draws the outer layer 1.125 times larger, with texture columns shifted by
        // 32.
        for (int layer = 0; layer < 2; layer++) {
            float sz = (layer == 0 ? 1.0f : 1.125f);
            float half = size / 2 * sz;
            float ou = layer == 0 ? 0 : 32;
            for (float[] f : FACES) {
                Vector3f n = q.transform(new Vector3f(f[11], f[12], f[13]));
                // Back-face culling: faces whose rotated normal does not point toward the viewer
                // (z at most 0.001) are skipped.
                if (n.z <= 1e-3f) continue;
                Vector3f o = q.transform(new Vector3f(f[2], f[3], f[4]));
                Vector3f u = q.transform(new Vector3f(f[5], f[6], f[7]));
                Vector3f v = q.transform(new Vector3f(f[8], f[9], f[10]));
                // Maps the 8-texel quad onto the face: edge vectors scaled by half / 8 so 8 texels
                // span 2 * half, y negated for downward screen y, translation at the rotated
                // corner.
                Matrix3x2f m = new Matrix3x2f(
                        u.x * half / 8f, -u.y * half / 8f,
                        v.x * half / 8f, -v.y * half / 8f,
                        cx + o.x * half, cy - o.y * half);
                mat.pushMatrix();
                mat.mul(m);
                ctx.method_25302(class_10799.field_56883, tex, 0, 0,
                        f[0] + ou, f[1], 8, 8, 8, 8, 64, 64);
                mat.popMatrix();
            }
        }
    }

    private static boolean in(int[] b, double x, double y) {
        // Half-open test: the right and bottom edges are outside.
        return x >= b[0] && x < b[0] + b[2] && y >= b[1] && y < b[1] + b[3];
    }

    @Override
    public boolean method_25402(class_11909 c, boolean dbl) {
        // Buttons 0 and 1 are handled the same.
        if (c.method_74245() == 0 || c.method_74245() == 1) {
            // Grid cells are checked first; in detail mode the list is empty.
            for (int i = 0; i < cells.size(); i++) {
                if (in(cells.get(i), c.comp_4798(), c.comp_4799())) {
                    selected = cellIds.get(i);
                    method_41843();
                    return true;
                }
            }
            if (selected != null) {
                ItemAnimations.Entry e = ItemAnimations.data().items.get(selected);
                for (int[] b : typeBoxes) {
                    if (in(b, c.comp_4798(), c.comp_4799())) {
                        // No refresh is needed: the next render lays out again, and choosing
                        // RANDOM makes the pool card appear.
                        e.pullOut = ItemAnimations.Type.values()[b[4]];
                        ItemAnimations.save();
                        return true;
                    }
                }
                for (int[] b : poolBoxes) {
                    if (in(b, c.comp_4798(), c.comp_4799())) {
                        ItemAnimations.Type t = ItemAnimations.Type.values()[b[4]];
                        // remove returning true means the type was excluded and is now back in.
                        // Otherwise it is excluded only if more than one playable type is still
                        // on: with 2 left the click leaves 1, with 1 left it does nothing but
                        // still saves.
                        if (!e.excluded.remove(t)) {
                            long left = Arrays.stream(ItemAnimations.Type.values())
                                    .filter(ty -> ty.playable() && !e.excluded.contains(ty)).count();
                            if (left > 1) e.excluded.add(t); // letzte Animation bleibt aktiv
                        }
                        ItemAnimations.save();
                        return true;
                    }
                }
            }
        }
        // Other buttons and clicks outside every box go to the parent handler.
        return super.method_25402(c, dbl);
    }

}
