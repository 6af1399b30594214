/*
 * Edits the player's own name tag: a text draft with its font prefix, the effect and its speed, a
 * role icon and the display switches, alongside a live preview and a symbol picker. method_25426
 * lays out both columns, collecting static labels and recording the positions iconY, previewY and
 * glyphY. method_25394 draws the status lines, then refills boxes each frame with the role chips
 * and glyph cells it drew, and method_25402 hit-tests clicks against those boxes. The static draft
 * is published only by the button, whereas icon, effect and speed changes are saved and resent
 * through republish when a published tag exists.
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.gui.ui.ToggleSwitch;
import de.fenrilio.drophider.tags.TagAnim;
import de.fenrilio.drophider.tags.TagFormat;
import de.fenrilio.drophider.tags.TagGlyphs;
import de.fenrilio.drophider.tags.Tags;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.class_11719;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * Tab "Tag": the own name tag shown above the head to other mod users. Text with colour codes,
 * gradients and a font prefix (see {@link TagFormat}), symbols from the glyph catalog, a role
 * icon, an effect with its speed, and the display switches. The text goes out only with
 * "Veröffentlichen"; icon, effect and speed are resent at once when a tag is already out.
 */
public class TagTab extends DropHiderTabScreen {

    private static final int ROW = 16;
    private static final int CELL = 14;
    private static final class_2583 GLYPH_FONT = class_2583.field_24360.method_27704(
            new class_11719.class_11721(class_2960.method_60655("drophider", "tag"))).method_36139(0xFFFFFF);

    /** Text being edited; survives rebuilds, starts as the published text. */
    private static String draft;
    /**
     * Headings and row labels gathered during layout and drawn each frame by
     * renderCardsBelowWidgets.
     */
    private final List<Object[]> labels = new ArrayList<>(); // {text, x, y, color}
    /** Clickable role chips and glyph cells of the last frame: {x, y, w, h, kind(0 role, 1 glyph), index}. */
    private final List<int[]> boxes = new ArrayList<>();
    private class_342 field;
    private int colW, rx, iconY, previewY, glyphY;

    public TagTab(class_437 parent) {
        super(parent, Category.TAG);
    }

    /** Emoji first, then the item glyphs. */
    private static List<String> glyphs() {
        // Indices below EMOJIS.length are emoji; the rest are item glyphs at ITEM_BASE plus their
        // offset, which renderGlyphs uses to find the tooltip name.
        List<String> all = new ArrayList<>(List.of(TagGlyphs.EMOJIS));
        for (int i = 0; i < TagGlyphs.ITEMS.length; i++) all.add(String.valueOf((char) (TagGlyphs.ITEM_BASE + i)));
        return all;
    }

    @Override
    protected void method_25426() {
        addTabs();
        labels.clear();
        // draft is taken from the published text only once, so later rebuilds keep unsent edits.
        if (draft == null) draft = DropHiderConfig.tagText;
        colW = (cw() - 16) / 2;
        rx = cl() + colW + 16;
        int x = cl(), y = ct();

        y = heading(I18n.t("DEIN TAG"), x, y);
        field = method_37063(new class_342(field_22793, x, y, colW, 16, class_2561.method_43470(I18n.t("Tag-Text"))));
        field.method_1880(TagFormat.MAX_RAW);
        field.method_1852(draft);
        // Every edit of the field is copied into draft, which the preview and the buttons read.
        field.method_1863(s -> draft = s);
        y += 32;
        int bw = (colW - 4) / 2;
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Veröffentlichen")), b -> {
            // An invalid text is not sent; the status line says why.
            if (TagFormat.valid(draft)) Tags.publish(draft);
        }).bounds(x, y, bw, 16).build());
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t("Entfernen")), b -> {
            // Removing clears the draft and the field and publishes an empty text.
            draft = "";
            field.method_1852("");
            Tags.publish("");
        }).bounds(x + bw + 4, y, bw, 16).build());
        y += 34;

        y = heading(I18n.t("GESTALTUNG"), x, y);
        String[] fonts = new String[TagGlyphs.FONTS.length];
        for (int i = 0; i < fonts.length; i++) fonts[i] = TagGlyphs.FONTS[i][1];
        y = cycle(x, y, I18n.t("Schrift"), fonts, TagTab::fontIndex, i -> {
            // The font is the leading <font:…> of the text; "tag" is the default and needs none.
            String key = TagGlyphs.FONTS[i][0];
            // The body without its font prefix gets the new prefix; for example, choosing "tag"
            // turns "<font:k>Hi" into "Hi".
            String body = TagFormat.withoutFont(draft);
            draft = ("tag".equals(key) ? "" : "<font:" + key + ">") + body;
            field.method_1852(draft);
        });
        y = cycle(x, y, I18n.t("Effekt"), TagAnim.NAMES.toArray(new String[0]),
                () -> Math.max(0, TagAnim.ANIMS.indexOf(DropHiderConfig.tagAnim)),
                i -> { DropHiderConfig.tagAnim = TagAnim.ANIMS.get(i); republish(); });
        y = cycle(x, y, I18n.t("Tempo"), TagAnim.SPEEDS.toArray(new String[0]),
                () -> DropHiderConfig.tagAnimSpeed,
                i -> { DropHiderConfig.tagAnimSpeed = i; republish(); });
        y = heading(I18n.t("ROLLEN-ICON"), x, y + 4);
        // Role chips are not widgets; renderIcons draws them from here each frame because which
        // icons are allowed is checked at draw time.
        iconY = y;

        // right column: preview, symbols, display switches
        y = heading(I18n.t("VORSCHAU"), rx, ct());
        previewY = y;
        // The 34 px gap leaves room for the 28 px preview box.
        y = heading(I18n.t("SYMBOLE (Klick = einfügen)"), rx, y + 34);
        glyphY = y;
        int cols = Math.max(1, colW / CELL);
        // The glyph grid takes as many rows as needed; for example, 30 glyphs in 14 columns make 3
        // rows.
        y += ((glyphs().size() + cols - 1) / cols) * CELL + 6;
        y = heading(I18n.t("ANZEIGE"), rx, y);
        y = toggle(rx, y, I18n.t("Eigenen Tag zeigen (F5)"), () -> DropHiderConfig.tagSelf, v -> DropHiderConfig.tagSelf = v);
        y = toggle(rx, y, I18n.t("Tags anderer Spieler zeigen"), () -> DropHiderConfig.tagsShow, v -> DropHiderConfig.tagsShow = v);
        y = toggle(rx, y, I18n.t("Effekte anderer abspielen"), () -> DropHiderConfig.tagsAnimShow, v -> DropHiderConfig.tagsAnimShow = v);
        toggle(rx, y, I18n.t("Kein Rollen-Icon zeigen"), () -> DropHiderConfig.tagHideRole, v -> {
            DropHiderConfig.tagHideRole = v;
            // Hiding clears the chosen icon, so the next tag goes out without one.
            if (v && !DropHiderConfig.tagIcon.isEmpty()) { DropHiderConfig.tagIcon = ""; republish(); }
        });
    }

    private static int fontIndex() {
        String f = TagFormat.fontOf(draft);
        // A font prefix not in the catalog shows as the first entry.
        for (int i = 0; i < TagGlyphs.FONTS.length; i++) if (TagGlyphs.FONTS[i][0].equals(f)) return i;
        return 0;
    }

    /** Saves the config and resends the published tag, so icon, effect and speed apply at once. */
    private static void republish() {
        DropHiderConfig.save();
        // With a blank published text there is nothing to resend, so only the config is saved.
        if (!DropHiderConfig.tagText.isBlank()) Tags.publish(DropHiderConfig.tagText);
    }

    private int heading(String t, int x, int y) {
        labels.add(new Object[]{t, x, y + 2, Theme.ACCENT_SOFT});
        // Returns the y just below the heading, which the layout chains into the next row.
        return y + 13;
    }

    private int toggle(int x, int y, String label, BooleanSupplier get, Consumer<Boolean> set) {
        labels.add(new Object[]{label, x, y + 3, Theme.TEXT});
        method_37063(new ToggleSwitch(x + colW - 24, y + 2, class_2561.method_43470(label), get,
                v -> { set.accept(v); DropHiderConfig.save(); }));
        return y + ROW;
    }

    private int cycle(int x, int y, String label, String[] values, java.util.function.IntSupplier get,
                      java.util.function.IntConsumer set) {
        // The value button is half the column wide but at most 140 px, and it sits right-aligned.
        int bw = Math.min(140, colW / 2);
        labels.add(new Object[]{label, x, y + 4, Theme.TEXT});
        // floorMod keeps the label index in range even for a stored value outside it; for example,
        // -1 with 3 values gives 2.
        method_37063(FlatButton.of(class_2561.method_43470(I18n.t(values[Math.floorMod(get.getAsInt(), values.length)])), b -> {
            // Advances and wraps; with 3 values, 2 goes to 0.
            int next = (get.getAsInt() + 1) % values.length;
            set.accept(next);
            DropHiderConfig.save();
            // The label is updated in place, so no rebuild is needed.
            b.method_25355(class_2561.method_43470(I18n.t(values[next])));
        }).bounds(x + colW - bw, y, bw, 14).build());
        return y + ROW + 2;
    }

    @Override
    protected void renderCardsBelowWidgets(class_332 g, int mouseX, int mouseY) {
        for (Object[] l : labels) drawFit(g, (String) l[0], (int) l[1], (int) l[2], colW - 30, (int) l[3]);
        g.method_25294(cl() + colW + 7, ct(), cl() + colW + 8, cb(), 0xFF1C1C22);
        Theme.box(g, rx, previewY, colW, 28, Theme.INNER, Theme.CARD_EDGE);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        // draft can only be null before the first layout; the guard keeps rendering from failing
        // then.
        String raw = draft == null ? "" : draft;
        if (raw.isEmpty() && !field.method_25370())
            g.method_51433(field_22793, I18n.t("z. B. &b&lName oder <gradient:#ff0000:#ffff00>Name</gradient>"),
                    field.method_46426() + 4, field.method_46427() + 4, Theme.FAINT, false);

        // validity and publish state under the field
        int sy = field.method_46427() + 20;
        int len = TagFormat.visibleLength(raw);
        // Blank shows "Kein Tag"; a text that is too long or invalid shows its visible count in
        // red; otherwise the count is followed by "nicht veröffentlicht" when the trimmed draft
        // differs from the published text, so "Hi " still counts as published "Hi".
        String info = raw.isBlank() ? I18n.t("Kein Tag")
                : raw.length() > TagFormat.MAX_RAW || len > TagFormat.MAX_VISIBLE || !TagFormat.valid(raw)
                ? I18n.t("Ungültig: ") + len + "/" + TagFormat.MAX_VISIBLE + I18n.t(" Zeichen")
                : len + "/" + TagFormat.MAX_VISIBLE + I18n.t(" Zeichen")
                + (raw.trim().equals(DropHiderConfig.tagText) ? "" : " · " + I18n.t("nicht veröffentlicht"));
        drawFit(g, info, cl(), sy, colW, TagFormat.valid(raw) || raw.isBlank() ? Theme.MUTED : Theme.RED);
        String st = Tags.ownStatus();
        // Status texts starting with "✘" are shown in red, any others in green.
        if (st != null && !st.isEmpty()) drawFit(g, st, cl(), sy + 34, colW, st.startsWith("✘") ? Theme.RED : Theme.GREEN);

        // Cleared before both chip and glyph passes add their boxes for this frame.
        boxes.clear();
        renderIcons(g, mouseX, mouseY);
        renderPreview(g, raw);
        renderGlyphs(g, mouseX, mouseY);
    }

    /** Role chips: "Kein" plus every icon this account may show; dimmed while icons are hidden. */
    private void renderIcons(class_332 g, int mx, int my) {
        int x = cl(), y = iconY;
        // i = -1 is the "Kein" chip with the empty role; it too is shown only if Tags.iconAllowed
        // accepts it.
        for (int i = -1; i < Tags.ROLES.size(); i++) {
            String role = i < 0 ? "" : Tags.ROLES.get(i);
            if (!Tags.iconAllowed(role)) continue;
            class_2561 label = i < 0 ? class_2561.method_43470(I18n.t("Kein"))
                    : class_2561.method_43473().method_10852(Tags.roleIcon(role)).method_10852(class_2561.method_43470(" " + role));
            int w = field_22793.method_27525(label) + 8;
            if (x + w > cl() + colW) { x = cl(); y += 15; }
            boolean on = role.equals(DropHiderConfig.tagIcon);
            boolean hover = mx >= x && mx < x + w && my >= y && my < y + 13;
            Theme.box(g, x, y, w, 13, hover ? Theme.CARD_HOVER : Theme.CARD, on ? Theme.ACCENT_SOFT : Theme.CARD_EDGE);
            g.method_51439(field_22793, label, x + 4, y + 3,
                    DropHiderConfig.tagHideRole && i >= 0 ? Theme.FAINT : on ? Theme.TEXT : Theme.MUTED, false);
            // Kind 0 with the role index, -1 for "Kein", which the click handler maps back to
            // Tags.ROLES.
            boxes.add(new int[]{x, y, w, 13, 0, i});
            x += w + 4;
        }
    }

    /** The tag as others see it, animated, one glyph at a time so the wave shows too. */
    private void renderPreview(class_332 g, String raw) {
        int cy = previewY + 10;
        if (!TagFormat.valid(raw)) {
            drawFit(g, I18n.t("Vorschau erscheint bei gültigem Text"), rx + 6, cy, colW - 12, Theme.FAINT);
            return;
        }
        TagAnim.Shown s = Tags.shown(raw, Tags.chosenIcon(), DropHiderConfig.tagAnim, DropHiderConfig.tagAnimSpeed);
        long now = System.currentTimeMillis();
        // Colours and wave offsets are computed for the current time, so the preview animates on
        // every frame.
        int[] cols = TagAnim.colors(s, now);
        int[] dy = TagAnim.wave(s, now);
        List<class_2561> parts = new ArrayList<>();
        if (!s.icon().getString().isEmpty())
            parts.add(class_2561.method_43473().method_10852(s.icon()).method_10852(class_2561.method_43470(" ")));
        for (int i = 0; i < s.glyphs().size(); i++) parts.add(TagAnim.glyph(s, i, cols));
        int total = 0;
        for (class_2561 p : parts) total += field_22793.method_27525(p);
        // The parts are centred; for example, colW 200 and a total width of 80 start at rx + 60.
        int x = rx + (colW - total) / 2;
        // Counts the leading non-glyph parts (the icon, if any); the wave offsets in dy index
        // glyphs only and are applied after them.
        int off = parts.size() - s.glyphs().size();
        g.method_44379(rx + 1, previewY + 1, rx + colW - 1, previewY + 27);
        for (int i = 0; i < parts.size(); i++) {
            int d = i < off ? 0 : dy[i - off];
            g.method_51439(field_22793, parts.get(i), x, cy + d, 0xFFFFFFFF, true);
            x += field_22793.method_27525(parts.get(i));
        }
        g.method_44380();
    }

    private void renderGlyphs(class_332 g, int mx, int my) {
        List<String> all = glyphs();
        int cols = Math.max(1, colW / CELL);
        String tip = null;
        for (int i = 0; i < all.size(); i++) {
            int x = rx + (i % cols) * CELL, y = glyphY + (i / cols) * CELL;
            boolean hover = mx >= x && mx < x + CELL && my >= y && my < y + CELL;
            if (hover) {
                g.method_25294(x, y, x + CELL, y + CELL, Theme.CARD_HOVER);
                // Only item glyphs have a name for the tooltip; emoji show none.
                int item = i - TagGlyphs.EMOJIS.length;
                if (item >= 0) tip = I18n.t(TagGlyphs.ITEMS[item]);
            }
            class_2561 t = class_2561.method_43470(all.get(i)).method_27696(GLYPH_FONT);
            g.method_51439(field_22793, t, x + (CELL - field_22793.method_27525(t)) / 2, y + 3, 0xFFFFFFFF, false);
            boxes.add(new int[]{x, y, CELL, CELL, 1, i});
        }
        // The tooltip is drawn after all cells so it lies on top of them.
        if (tip != null) g.method_51438(field_22793, class_2561.method_43470(tip), mx, my);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (event.method_74245() == 0) {
            for (int[] b : boxes) {
                if (event.comp_4798() < b[0] || event.comp_4798() >= b[0] + b[2]
                        || event.comp_4799() < b[1] || event.comp_4799() >= b[1] + b[3]) continue;
                if (b[4] == 0) {
                    // While icons are hidden, role chips take the click but change nothing; "Kein"
                    // still works.
                    if (DropHiderConfig.tagHideRole && b[5] >= 0) return true;
                    DropHiderConfig.tagIcon = b[5] < 0 ? "" : Tags.ROLES.get(b[5]);
                    republish();
                } else {
                    // The index refers to the same glyphs() order that renderGlyphs used.
                    String gl = glyphs().get(b[5]);
                    // Appended at the end; a full text takes nothing more.
                    if (draft.length() + gl.length() <= TagFormat.MAX_RAW) {
                        draft = draft + gl;
                        field.method_1852(draft);
                    }
                }
                // The click is consumed even when the glyph did not fit, so it does not fall
                // through to widgets.
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }
}
