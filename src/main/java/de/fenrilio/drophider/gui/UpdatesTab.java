/*
 * Reads changelog.json from the mod's resources once into a static cache and draws each entry as a
 * scrollable card with version, date and wrapped bullet lines. The entry whose version equals the
 * installed version of mod "multimod" is highlighted. The render method computes the total content
 * height, which the scroll handler uses as its limit, so scrolling before the first frame clamps
 * to 0. A button calls Updater.command with an empty string and closes the screen.
 */
package de.fenrilio.drophider.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.FlatButton;
import de.fenrilio.drophider.gui.ui.Theme;
import de.fenrilio.drophider.update.Updater;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/** Updates-Tab: die Changelog-Historie des Mods (changelog.json) als Timeline. */
public class UpdatesTab extends DropHiderTabScreen {

    /**
     * date is "" when the JSON object has no "date" field.
     */
    private record Entry(String version, String date, List<String> changes) {}

    /**
     * Null until the first entries() call; set even after a parse failure, so the file is read at
     * most once per run.
     */
    private static List<Entry> cache;
    private static int scroll;
    /**
     * Total height measured during rendering and read by the scroll handler.
     */
    private int contentH;

    public UpdatesTab(class_437 parent) {
        super(parent, Category.UPDATES);
    }

    private static List<Entry> entries() {
        if (cache != null) return cache;
        List<Entry> out = new ArrayList<>();
        // A missing resource yields a null stream and an empty list.
        try (InputStream in = UpdatesTab.class.getResourceAsStream("/assets/drophider/changelog.json")) {
            if (in != null) {
                JsonArray arr = JsonParser
                        .parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonArray();
                for (JsonElement el : arr) {
                    JsonObject o = el.getAsJsonObject();
                    List<String> ch = new ArrayList<>();
                    for (JsonElement c : o.getAsJsonArray("changes")) ch.add(c.getAsString());
                    out.add(new Entry(o.get("version").getAsString(),
                            o.has("date") ? o.get("date").getAsString() : "", ch));
                }
            }
        } catch (Exception ignored) {}
        cache = out;
        return out;
    }

    @Override
    protected void method_25426() {
        addTabs();
        // Width comes from the translated label plus 16 px padding, so the button stays
        // right-aligned in any language.
        int bw = field_22793.method_1727(I18n.t("Nach Updates suchen")) + 16;
        method_37063(FlatButton
                .of(class_2561.method_43470(I18n.t("Nach Updates suchen")), b -> { Updater.command(""); method_25419(); })
                .bounds(cl() + cw() - bw, ct(), bw, 16).build());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        String installed = FabricLoader.getInstance()
                .getModContainer("multimod")
                .map(m -> m.getMetadata().getVersion().getFriendlyString()).orElse("?");
        g.method_51433(field_22793, I18n.t("Installiert: v") + installed, cl(), ct() + 4, Theme.TEXT, false);

        int top = ct() + 22;
        int bottom = cb();
        // The clip area reaches 6 px past the content so the scrollbar at cw + 3 to cw + 5 is
        // drawn.
        g.method_44379(cl(), top, cl() + cw() + 6, bottom);
        int y = top - scroll;
        int textW = cw() - 24;                        // Textbreite für den Umbruch
        for (Entry e : entries()) {
            // Every entry is wrapped, even off-screen, because its height is needed for layout and
            // contentH.
            List<List<class_5481>> wrapped = new ArrayList<>();
            int lines = 0;
            for (String c : e.changes()) {
                List<class_5481> w = field_22793.method_1728(class_2561.method_43470(c), textW);
                wrapped.add(w);
                lines += w.size();
            }
            // 18 px header, 10 px per line, 4 px padding. Example: 3 wrapped lines give 52 px, and
            // the next card starts 56 px lower.
            int h = 18 + lines * 10 + 4;
            if (y + h >= top && y <= bottom) {
                // Exact string match, so changelog versions are stored without the "v" prefix.
                boolean current = e.version().equals(installed);
                Theme.box(g, cl(), y, cw(), h,
                        current ? Theme.CARD_ON : Theme.CARD, current ? Theme.CARD_ON_EDGE : Theme.CARD_EDGE);
                g.method_51433(field_22793, "v" + e.version(), cl() + 8, y + 5, Theme.ACCENT, false);
                String right = (current ? I18n.t("installiert · ") : "") + e.date();
                g.method_51433(field_22793, right, cl() + cw() - 8 - field_22793.method_1727(right), y + 5,
                        current ? Theme.GREEN : Theme.FAINT, false);
                int ly = y + 18;
                for (List<class_5481> w : wrapped) {
                    for (int i = 0; i < w.size(); i++) {           // nur die erste Zeile hat den Punkt
                        if (i == 0) g.method_51433(field_22793, "•", cl() + 10, ly, Theme.ACCENT_SOFT, false);
                        g.method_51430(field_22793, w.get(i), cl() + 18, ly, Theme.TEXT, false);
                        ly += 10;
                    }
                }
            }
            y += h + 4;
        }
        g.method_44380();
        // Total height of all cards including the last 4 px gap, independent of the scroll
        // position.
        contentH = y + scroll - top;
        int viewH = bottom - top;
        if (contentH > viewH) {
            // Thumb size is proportional with a 12 px minimum. Example: viewH 200, contentH 400
            // gives 100 px; at scroll 100 of 200 thumbY is top + 50.
            int thumbH = Math.max(12, viewH * viewH / contentH);
            int thumbY = top + (viewH - thumbH) * scroll / Math.max(1, contentH - viewH);
            g.method_25294(cl() + cw() + 3, thumbY, cl() + cw() + 5, thumbY + thumbH, Theme.FAINT);
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Matches the render method's bottom - top, since the list starts 22 px below ct().
        int viewH = cb() - ct() - 22;
        // The scroll is clamped to 0 .. contentH - viewH; before any frame contentH is 0, so it
        // stays at 0.
        scroll = Math.max(0, Math.min(Math.max(0, contentH - viewH), scroll - wheel(scrollY, 3 * 8)));
        return true;
    }
}
