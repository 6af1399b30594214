/*
 * Draws a to-scale keyboard, navigation block, numpad and mouse from the static tables MAIN, NAV
 * and NUMPAD, and colors each key by the bindings that sit on it. Every frame, collect() rebuilds
 * byKey, which maps ids such as "KEYSYM:81" or "MOUSE:0" to their bindings. drawKey reads byKey
 * for color and records the hovered id. A left click above the list stores that id in the static
 * selected field, and method_25426 adds one KeyBindButton per binding of that key in a scrollable
 * list below the legend. Bound ids missing from LAYOUT are drawn in a row under "Weitere".
 */
package de.fenrilio.drophider.gui;

import de.fenrilio.drophider.DropHider;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.games.Fx;
import de.fenrilio.drophider.gui.ui.KeyBindButton;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/**
 * Keyboard tab: a keyboard layout drawn to scale, every key colored by who binds it.
 * Clicking a key lists its bindings below the keyboard for editing; bound keys outside
 * the drawn layout are collected under "Weitere".
 */
public class KeyboardTab extends DropHiderTabScreen {

    private static final int C_MOD = Theme.ACCENT; // DropHider-Keys
    private static final int C_MC = 0xFF4F8FE0; // Minecraft
    private static final int C_OTHER = 0xFFB57AFF; // andere Mods
    private static final int C_CONFLICT = 0xFFFF5F57; // doppelt belegt
    private static final float GAP = 0.25f;

    /** width in units + label; code > 0 → keyed, 0 → blank spacer. */
    private record K(int code, float w, String label) {}

    /**
     * Rows of the main block, drawn left to right. Each row's widths add up to 15 units, for
     * example 1.5 + 12 + 1.5 for the Tab row and 7 × 1.25 + 6.25 for the bottom row, so the right
     * edges line up.
     */
    private static final List<List<K>> MAIN = new ArrayList<>();
    /**
     * Navigation rows, drawn from 15.5 units at a fixed width of one unit each, so K.w is not read
     * here. Row indexes match MAIN, so the empty fourth row leaves the arrows level with the two
     * lowest main rows.
     */
    private static final List<List<K>> NAV = new ArrayList<>();

    static {
        List<K> f = new ArrayList<>();
        f.add(new K(GLFW.GLFW_KEY_ESCAPE, 1f, "Esc"));
        f.add(new K(0, 1f, null));
        // Adds i to GLFW_KEY_F1, which works because GLFW numbers the function keys consecutively.
        // The half-unit spacers after F4 and F8 keep the row at 15 units.
        for (int i = 0; i < 12; i++) {
            f.add(new K(GLFW.GLFW_KEY_F1 + i, 1f, "F" + (i + 1)));
            if (i == 3 || i == 7) f.add(new K(0, 0.5f, null)); // gap after F4 and F8
        }
        MAIN.add(f);
        List<K> r1 = new ArrayList<>();
        r1.add(new K(GLFW.GLFW_KEY_GRAVE_ACCENT, 1f, null));
        // GLFW codes for printable keys equal their ASCII characters, so each char serves as its
        // own code. Its label stays null, and drawKey takes the text from the key's name instead.
        for (char ch : "1234567890-=".toCharArray()) r1.add(new K(ch, 1f, null));
        r1.add(new K(GLFW.GLFW_KEY_BACKSPACE, 2f, "⌫"));
        MAIN.add(r1);
        List<K> r2 = new ArrayList<>();
        r2.add(new K(GLFW.GLFW_KEY_TAB, 1.5f, "Tab"));
        for (char ch : "QWERTYUIOP[]".toCharArray()) r2.add(new K(ch, 1f, null));
        r2.add(new K(GLFW.GLFW_KEY_ENTER, 1.5f, "Enter"));
        MAIN.add(r2);
        List<K> r3 = new ArrayList<>();
        r3.add(new K(GLFW.GLFW_KEY_CAPS_LOCK, 1.75f, "Caps"));
        for (char ch : "ASDFGHJKL;'\\".toCharArray()) r3.add(new K(ch, 1f, null));
        // Enter appears here and in the row above, so both halves of the tall Enter share one id
        // and are colored, hovered and selected together.
        r3.add(new K(GLFW.GLFW_KEY_ENTER, 1.25f, "↵"));
        MAIN.add(r3);
        List<K> r4 = new ArrayList<>();
        r4.add(new K(GLFW.GLFW_KEY_LEFT_SHIFT, 1.25f, "Shift"));
        r4.add(new K(GLFW.GLFW_KEY_WORLD_2, 1f, null));
        for (char ch : "ZXCVBNM,./".toCharArray()) r4.add(new K(ch, 1f, null));
        r4.add(new K(GLFW.GLFW_KEY_RIGHT_SHIFT, 2.75f, "Shift"));
        MAIN.add(r4);
        // The bottom row has no spacers: seven 1.25-unit keys plus a 6.25-unit space bar give the
        // same 15 units as the rows above.
        MAIN.add(List.of(new K(GLFW.GLFW_KEY_LEFT_CONTROL, 1.25f, "Strg"), new K(GLFW.GLFW_KEY_LEFT_SUPER, 1.25f, "Win"),
            new K(GLFW.GLFW_KEY_LEFT_ALT, 1.25f, "Alt"), new K(GLFW.GLFW_KEY_SPACE, 6.25f, "Leertaste"),
            new K(GLFW.GLFW_KEY_RIGHT_ALT, 1.25f, "AltGr"), new K(GLFW.GLFW_KEY_RIGHT_SUPER, 1.25f, "Win"),
            new K(GLFW.GLFW_KEY_MENU, 1.25f, "Menü"), new K(GLFW.GLFW_KEY_RIGHT_CONTROL, 1.25f, "Strg")));

        NAV.add(List.of(new K(GLFW.GLFW_KEY_PRINT_SCREEN, 1f, "Druck"), new K(GLFW.GLFW_KEY_SCROLL_LOCK, 1f, "Roll"), new K(GLFW.GLFW_KEY_PAUSE, 1f, "Pause")));
        NAV.add(List.of(new K(GLFW.GLFW_KEY_INSERT, 1f, "Einfg"), new K(GLFW.GLFW_KEY_HOME, 1f, "Pos1"), new K(GLFW.GLFW_KEY_PAGE_UP, 1f, "Bild↑")));
        NAV.add(List.of(new K(GLFW.GLFW_KEY_DELETE, 1f, "Entf"), new K(GLFW.GLFW_KEY_END, 1f, "Ende"), new K(GLFW.GLFW_KEY_PAGE_DOWN, 1f, "Bild↓")));
        NAV.add(List.of());
        // The blank spacer shifts the up arrow one cell right, so it sits above the down arrow in
        // the last row.
        NAV.add(List.of(new K(0, 1f, null), new K(GLFW.GLFW_KEY_UP, 1f, "↑")));
        NAV.add(List.of(new K(GLFW.GLFW_KEY_LEFT, 1f, "←"), new K(GLFW.GLFW_KEY_DOWN, 1f, "↓"), new K(GLFW.GLFW_KEY_RIGHT, 1f, "→")));
    }

    /** Side keypad in 4×5 cells (code, col, row, spanX, spanY, label). */
    private static final Object[][] NUMPAD = {
        {GLFW.GLFW_KEY_NUM_LOCK, 0, 1, 1, 1, "Num"}, {GLFW.GLFW_KEY_KP_DIVIDE, 1, 1, 1, 1, "/"},
        {GLFW.GLFW_KEY_KP_MULTIPLY, 2, 1, 1, 1, "*"}, {GLFW.GLFW_KEY_KP_SUBTRACT, 3, 1, 1, 1, "-"},
        {GLFW.GLFW_KEY_KP_7, 0, 2, 1, 1, "7"}, {GLFW.GLFW_KEY_KP_8, 1, 2, 1, 1, "8"},
        {GLFW.GLFW_KEY_KP_9, 2, 2, 1, 1, "9"}, {GLFW.GLFW_KEY_KP_ADD, 3, 2, 1, 2, "+"},
        {GLFW.GLFW_KEY_KP_4, 0, 3, 1, 1, "4"}, {GLFW.GLFW_KEY_KP_5, 1, 3, 1, 1, "5"},
        {GLFW.GLFW_KEY_KP_6, 2, 3, 1, 1, "6"}, {GLFW.GLFW_KEY_KP_1, 0, 4, 1, 1, "1"},
        {GLFW.GLFW_KEY_KP_2, 1, 4, 1, 1, "2"}, {GLFW.GLFW_KEY_KP_3, 2, 4, 1, 1, "3"},
        {GLFW.GLFW_KEY_KP_ENTER, 3, 4, 1, 2, "↵"}, {GLFW.GLFW_KEY_KP_0, 0, 5, 2, 1, "0"},
        {GLFW.GLFW_KEY_KP_DECIMAL, 2, 5, 1, 1, ","},
    };

    /**
     * The buttons added by the last method_25426 call. Clicks and keys use them to tell whether
     * one of them is waiting for input.
     */
    private final List<KeyBindButton> buttons = new ArrayList<>();
    /**
     * Filled only by collect(). A list with more than one entry marks a key that is bound twice.
     */
    private final Map<String, List<class_304>> byKey = new HashMap<>();
    /**
     * Static, so the list offset survives new instances of this tab. It is clamped to the current
     * content in method_25426.
     */
    private static int scroll;
    /** Key id ("KEYSYM:88") whose bindings are shown below the keyboard. */
    private static String selected;

    /**
     * The y of the first list row. The scroll and click handlers also use it to tell the list area
     * from the keyboard.
     */
    private int listTop;
    private int contentH;

    // Hover tooltip — set while drawing the keyboard, drawn last.
    private String hoverKey;
    private int hoverX;
    private int hoverY;

    public KeyboardTab(class_437 parent) {
        super(parent, Category.KEYBOARD);
    }

    /** Width-fit cell size. */
    private float unit() {
        // The whole drawing is 25.7 units wide: the mouse starts at 19 + 4.5 = 23.5 units and is
        // 2.2 wide. The cell is clamped to 8–16 px; with cw() = 300, it is 296 / 25.7 ≈ 11.5 px.
        return Math.max(8f, Math.min(16f, (cw() - 4) / 25.7f));
    }

    private int keyboardH() {
        // 6.3 units cover six rows plus the 0.3-unit gap after the function row. 7.6 units leave
        // room for the "Weitere" row drawn at 6.5 units; 4 px of margin is added to both.
        return Math.round(unit() * (extras().isEmpty() ? 6.3f : 7.6f)) + 4;
    }

    @Override
    protected void method_25426() {
        addTabs();
        buttons.clear();
        // Here keyboardH() runs before collect(). On the first call byKey is still empty, which is
        // why extras() collects on its own.
        listTop = ct() + 14 + keyboardH() + 18;
        // Bindings are read again here because method_25426 can run before any frame has filled
        // byKey.
        collect();
        List<class_304> keys = selected == null ? List.of() : byKey.getOrDefault(selected, List.of());
        int cols = cw() >= 300 ? 2 : 1;
        int gap = 4;
        int w = (cw() - (cols - 1) * gap) / cols;
        // Ceiling division: for example, 5 bindings in 2 columns take 3 rows.
        int rows = (keys.size() + cols - 1) / cols;
        contentH = rows * (20 + gap);
        // Content height minus the visible height between listTop and cb(). Clamping is needed
        // because a new selection or a resize can leave the old offset too large.
        int maxScroll = Math.max(0, contentH - (cb() - listTop));
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        for (int i = 0; i < keys.size(); i++) {
            int y = listTop + (i / cols) * (20 + gap) - scroll;
            // Rows that cross the list's top or bottom are skipped instead of clipped, so buttons
            // exist only for fully visible rows.
            if (y < listTop || y + 20 > cb()) continue;
            buttons.add(method_37063(new KeyBindButton(cl() + (i % cols) * (w + gap), y, w, keys.get(i))));
        }
    }

    /** Keys with bindings that are not part of the drawn layout — shown under "Weitere". */
    private List<String> extras() {
        // Collects when byKey is empty, which covers the call from keyboardH() during method_25426
        // before collect() has run.
        if (byKey.isEmpty()) collect();
        List<String> out = new ArrayList<>();
        for (String id : byKey.keySet()) if (!LAYOUT.contains(id)) out.add(id);
        // byKey is a HashMap, so sorting keeps the "Weitere" row in a stable order from frame to
        // frame.
        out.sort(String::compareTo);
        return out;
    }

    /**
     * Reverses the id format built in collect(). "MOUSE" and "SCANCODE" select their own type, and
     * any other prefix, including "KEYSYM", falls back to field_1668. An id without a colon or a
     * number after it throws.
     */
    private static class_3675.class_306 keyOf(String id) {
        int colon = id.indexOf(':');
        int value = Integer.parseInt(id.substring(colon + 1));
        String type = id.substring(0, colon);
        class_3675.class_307 t = type.equals("MOUSE")
            ? class_3675.class_307.field_1672
            : type.equals("SCANCODE") ? class_3675.class_307.field_1671 : class_3675.class_307.field_1668;
        return t.method_1447(value);
    }

    private void collect() {
        byKey.clear();
        for (class_304 m : field_22787.field_1690.field_1839) {
            // Bindings for which method_1415() is true are left out, so they color no key.
            if (m.method_1415()) continue;
            class_3675.class_306 key = class_3675.method_15981(m.method_1428());
            // The id is the type's enum name, a colon and the value. Only ids that match the
            // "KEYSYM:" and "MOUSE:" strings in LAYOUT land on the drawn keyboard; the rest go to
            // extras().
            String id = key.method_1442().name() + ":" + key.method_1444();
            byKey.computeIfAbsent(id, x -> new ArrayList<>()).add(m);
        }
    }

    /**
     * 0 means "no bindings", and drawKey draws that as a plain card. Two or more bindings always
     * return the conflict color, whatever groups they belong to.
     */
    private int colorOf(List<class_304> list) {
        if (list == null || list.isEmpty()) return 0;
        if (list.size() > 1) return C_CONFLICT;
        return groupColor(list.get(0));
    }

    private static int groupColor(class_304 mapping) {
        // DropHider's own bindings are matched first, so they get C_MOD even when their names
        // would pass the vanilla test.
        Set<class_304> mine = new HashSet<>(DropHider.keyMappings());
        if (mine.contains(mapping)) return C_MOD;
        return isVanilla(mapping) ? C_MC : C_OTHER;
    }

    /** Minecraft's own bindings are the flat "key.xyz" and "key.hotbar.N" ones; the mod's own
     * "key.multimod" and "key.drophider" prefixes never count as vanilla. */
    private static boolean isVanilla(class_304 mapping) {
        // For example, "key.jump" splits into 2 parts and "key.hotbar.3" matches the hotbar
        // prefix, so both are vanilla. "key.multimod" also has 2 parts, which is why the two
        // prefixes are excluded separately.
        String n = mapping.method_1431();
        return n.startsWith("key.")
            && (n.split("\\.").length == 2 || n.startsWith("key.hotbar."))
            && !n.startsWith("key.multimod")
            && !n.startsWith("key.drophider");
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);
        collect(); // re-read bindings every frame so edits show live
        // drawKey sets the hovered id again while drawing, so a key the mouse has left stops
        // showing a tooltip or taking clicks.
        hoverKey = null;

        float u = unit();
        int x0 = cl();
        // The keyboard starts 12 px below the content top, under the heading drawn at ct() + 1.
        int y0 = ct() + 12;
        g.method_51433(field_22793, I18n.t("Tastatur – live aus Optionen → Steuerung → Tastenbelegung"), cl(), ct() + 1, Theme.TEXT, false);

        for (int r = 0; r < MAIN.size(); r++) {
            float x = x0;
            // The function row sits at y0, and every later row is pushed down by another 0.3
            // units. With u = 10, row 1 starts at y0 + 13.
            float y = y0 + r * u + (r > 0 ? u * 0.3f : 0f);
            for (K k : MAIN.get(r)) {
                // Spacers with code 0 only advance x, so they leave a gap without an id or hover
                // area.
                if (k.code > 0) drawKey(g, "KEYSYM:" + k.code, k.label, k.code, x, y, k.w * u, u, mouseX, mouseY);
                x += k.w * u;
            }
        }

        // The main rows end at 15 units, so 15.5 leaves a half-unit gap before the navigation
        // block.
        float nx = x0 + 15.5f * u;
        for (int r = 0; r < NAV.size(); r++) {
            float x = nx;
            float y = y0 + r * u + (r > 0 ? u * 0.3f : 0f);
            for (K k : NAV.get(r)) {
                if (k.code > 0) drawKey(g, "KEYSYM:" + k.code, k.label, k.code, x, y, u, u, mouseX, mouseY);
                x += u;
            }
        }

        // The navigation block ends at 15.5 + 3 = 18.5 units, and the numpad starts half a unit
        // later.
        float kx = x0 + 19f * u;
        for (Object[] key : NUMPAD) {
            float fx = kx + (int) key[1] * u;
            float fy = y0 + (int) key[2] * u + u * 0.3f;
            drawKey(g, "KEYSYM:" + key[0], (String) key[5], (int) key[0], fx, fy, (int) key[3] * u, (int) key[4] * u, mouseX, mouseY);
        }

        // Mouse: left and right buttons on top, the wheel between them, extra buttons below.
        float mx = kx + 4.5f * u;
        // The mouse is 2.2 units wide but is cut off at the content's right edge. It is skipped
        // when fewer than 16 px remain.
        int mw = Math.round(Math.min(2.2f * u, cl() + cw() - mx));
        if (mw >= 16) {
            int mxi = Math.round(mx), myi = y0 + Math.round(u * 1.3f);
            float bh = u * 1.1f, sh = u * 0.7f;
            int half = mw / 2;
            // A code of -1 keeps drawKey from looking up a key name, so the mouse labels always
            // come from here.
            drawKey(g, "MOUSE:0", "L", -1, mxi, myi, half, bh, mouseX, mouseY);
            drawKey(g, "MOUSE:1", "R", -1, mxi + half, myi, mw - half, bh, mouseX, mouseY);
            // wheel centred over the seam between the two buttons
            float wx0 = mxi + mw / 2f - u * 0.3f;
            float wy0 = myi + u * 0.15f;
            drawKey(g, "MOUSE:2", "⇕", -1, wx0, wy0, u * 0.6f, bh * 0.75f, mouseX, mouseY);
            float sy = myi + bh + u * 0.85f;
            int shown = 0;
            // Extra buttons 3 to 7 are drawn only when bound, two per row. Each is labelled with
            // its number plus one, so "MOUSE:3" reads "4".
            for (int i = 3; i <= 7; i++) {
                if (byKey.containsKey("MOUSE:" + i)) {
                    drawKey(g, "MOUSE:" + i, String.valueOf(i + 1), -1, mxi + (shown % 2) * half, sy + (shown / 2) * sh, (shown % 2 == 0) ? half : mw - half, sh, mouseX, mouseY);
                    shown++;
                }
            }
            // Space for at least one row of extra buttons is kept even when none is bound. For
            // example, 3 shown buttons need (3 + 1) / 2 = 2 rows.
            int mh = Math.round(bh + u * 0.85f + Math.max(1, (shown + 1) / 2) * sh + 2f);
            g.method_73198(mxi - 1, myi - 1, mw + 1, mh, Theme.CARD_EDGE);
            g.method_51433(field_22793, I18n.t("Maus"), mxi, myi - 10, Theme.FAINT, false);
        }

        // extra keys (no physical position)
        List<String> extra = extras();
        if (!extra.isEmpty()) {
            // 6.5 units places this row inside the extra height that keyboardH() adds when extras
            // exist.
            float zy = y0 + 6.5f * u + 2f;
            String lbl = I18n.t("Weitere");
            g.method_51433(field_22793, lbl, x0, Math.round(zy + u * 0.5f - 4), Theme.FAINT, false);
            float zx = x0 + field_22793.method_1727(lbl) + 6;
            for (String id : extra) {
                class_3675.class_306 key = keyOf(id);
                String name = key.method_27445().getString();
                // Each key is at least 1.2 units wide. Otherwise it fits the name's width, shrunk
                // by roughly the height-based text scale that drawKey applies, plus 8 px of
                // padding.
                float kw = Math.max(u * 1.2f, field_22793.method_1727(name) * Math.min(1f, (u - 2f) / 9f) + 8f);
                // Stops at the first key that would pass the right edge, so later keys in sorted
                // order are not drawn at all.
                if (zx + kw > cl() + cw()) break;
                drawKey(g, id, name, -1, zx, zy, kw, u, mouseX, mouseY);
                zx += kw;
            }
        }

        // The legend sits just below keyboardH(), inside the 18 px that method_25426 leaves above
        // listTop.
        int ly = y0 + keyboardH() + 2;
        int lx = cl();
        Object[][] leg = {{C_MOD, "MULTIMOD"}, {C_MC, "Minecraft"},
            {C_OTHER, I18n.t("andere Mods")}, {C_CONFLICT, I18n.t("doppelt belegt")}};
        for (Object[] entry : leg) {
            g.method_25294(lx, ly + 1, lx + 7, ly + 8, (int) entry[0]);
            g.method_51433(field_22793, (String) entry[1], lx + 10, ly, Theme.MUTED, false);
            // Moves past the 7 px swatch, its 3 px gap and the text, with 8 px to the next entry.
            lx += 18 + field_22793.method_1727((String) entry[1]);
        }

        if (selected == null) {
            g.method_51433(field_22793, I18n.t("Taste anklicken → Belegungen hier ändern · alle Belegungen: Reiter „Hotkeys“"),
                cl(), listTop - 10, Theme.FAINT, false);
        } else {
            String name = keyOf(selected).method_27445().getString();
            // A selected key can lose all its bindings while the list is open, so both null and
            // empty show it as free.
            List<class_304> sel = byKey.get(selected);
            g.method_51433(field_22793, I18n.t("TASTE ") + name.toUpperCase() + (sel == null || sel.isEmpty()
                    ? I18n.t(" · frei") : I18n.t(" · Klick = ändern, Rechtsklick = Standard, Esc = keine")),
                cl(), listTop - 10, Theme.ACCENT_SOFT, false);
        }

        // The tooltip is drawn after every key so it sits on top. hoverKey was set during this
        // frame's drawKey calls.
        if (hoverKey != null) {
            List<class_304> list = byKey.get(hoverKey);
            List<class_2561> tip = new ArrayList<>();
            // The wheel gets fixed lines about turning it before the bindings of its middle click
            // are listed below.
            if (hoverKey.equals("MOUSE:2")) {
                tip.add(class_2561.method_43470(I18n.t("Mausrad")).method_27692(class_124.field_1067));
                tip.add(class_2561.method_43470(I18n.t("Drehen: Hotbar-Slot wechseln")).method_54663(0xFF4F8FE0));
                tip.add(class_2561.method_43470(I18n.t("Drehen in MULTIMOD-Menüs: Listen scrollen")).method_54663(C_MOD));
                tip.add(class_2561.method_43470(I18n.t("Klicken (mittlere Taste):")).method_54663(Theme.MUTED));
            }
            if (list == null || list.isEmpty()) {
                tip.add(class_2561.method_43470(I18n.t("Frei")).method_54663(Theme.FAINT));
            } else {
                for (class_304 m : list) {
                    tip.add(class_2561.method_43471(m.method_1431()).method_54663(groupColor(m)));
                }
            }
            g.method_51434(field_22793, tip, hoverX, hoverY);
        }
    }

    private void drawKey(class_332 g, String id, String label, int code, float fx, float fy, float fw, float fh, int mouseX, int mouseY) {
        // Each key is drawn 2 px smaller than its cell to leave a gap, but never smaller than 4
        // px.
        int x = Math.round(fx), y = Math.round(fy);
        int w = Math.max(4, Math.round(fw) - 2), h = Math.max(4, Math.round(fh) - 2);
        List<class_304> list = byKey.get(id);
        int col = colorOf(list);
        // Hover is tested against the shrunk box, so the gaps between keys belong to no key.
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        // Bound keys use their group color darkened by Fx.shade, a bit lighter under the mouse.
        // Unbound keys use the plain card colors.
        int fill = col == 0 ? (hover ? Theme.CARD_HOVER : Theme.CARD) : Fx.shade(col, hover ? 0.75f : 0.55f);
        Theme.box(g, x, y, w, h, fill, id.equals(selected) ? 0xFFFFFFFF : (col == 0 ? Theme.CARD_EDGE : col));
        String text = label;
        // Only keys with a positive code fall back to the key's name. Mouse and "Weitere" keys
        // always pass a label.
        if (text == null && code > 0) text = class_3675.class_307.field_1668.method_1447(code).method_27445().getString().toUpperCase();
        if (text == null) text = "";
        // The scale fits the text into w - 3 px of width and 9 px of text into h - 2 px of height,
        // capped at 1. For example, a 10 px key with 18 px of text gets 7 / 18 ≈ 0.39. Text is
        // dropped below 0.3.
        float scale = Math.min(1f, Math.min((w - 3f) / Math.max(1, field_22793.method_1727(text)), (h - 2f) / 9f));
        if (scale > 0.3f) {
            Matrix3x2fStack pose = g.method_51448();
            pose.pushMatrix();
            // Translating to the key's center before scaling lets the text be drawn at minus half
            // its width and -4, which keeps it centered at any scale.
            pose.translate(x + w / 2f, y + h / 2f);
            pose.scale(scale, scale);
            g.method_51433(field_22793, text, -field_22793.method_1727(text) / 2, -4, col == 0 ? Theme.MUTED : Theme.TEXT, false);
            pose.popMatrix();
        }
        // Keys drawn later overwrite the hovered id, so where keys overlap, the last one drawn
        // wins.
        if (hover) {
            hoverKey = id;
            hoverX = mouseX;
            hoverY = mouseY;
        }
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // Over the list, the offset drops by wheel(sy, 24) and never goes below 0; the upper limit
        // is applied in method_25426. The event is consumed even when nothing moved.
        if (my >= listTop) {
            int before = scroll;
            scroll = Math.max(0, scroll - wheel(sy, 24));
            if (scroll != before) method_41843();
            return true;
        }
        return super.method_25401(mx, my, sx, sy);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // While any binding button is waiting for input, clicks skip key selection and go straight
        // to the base handler.
        for (KeyBindButton kb : buttons) if (kb.isListening()) return super.method_25402(event, doubleClick);
        // Only clicks with method_74245() equal to 0 and a comp_4799 above the hint line at
        // listTop - 10 select a key.
        if (hoverKey != null && event.method_74245() == 0 && event.comp_4799() < listTop - 12) {
            // Clicking the selected key again clears the selection. The scroll resets because the
            // list now holds different bindings.
            selected = hoverKey.equals(selected) ? null : hoverKey;
            scroll = 0;
            method_41843();
            return true;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // A waiting binding button gets the key event before the screen's own handling.
        for (KeyBindButton kb : buttons) if (kb.isListening()) return kb.method_25404(event);
        return super.method_25404(event);
    }

    /** layout keys — everything else renders under "Weitere" */
    private static final Set<String> LAYOUT = new HashSet<>();

    static {
        // Static blocks run in the order they appear, so MAIN, NAV and NUMPAD are already filled
        // when this block reads them.
        for (List<K> row : MAIN) for (K k : row) if (k.code > 0) LAYOUT.add("KEYSYM:" + k.code);
        for (List<K> row : NAV) for (K k : row) if (k.code > 0) LAYOUT.add("KEYSYM:" + k.code);
        for (Object[] key : NUMPAD) LAYOUT.add("KEYSYM:" + key[0]);
        // All mouse ids 0–7 count as layout, so an unshown bound mouse button still never appears
        // under "Weitere".
        for (int i = 0; i <= 7; i++) LAYOUT.add("MOUSE:" + i);
    }
}
