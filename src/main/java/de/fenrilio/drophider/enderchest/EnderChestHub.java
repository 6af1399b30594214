package de.fenrilio.drophider.enderchest;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.perf.Perf;
import de.fenrilio.drophider.storage.Database;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10192;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_1277;
import net.minecraft.class_1304;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2815;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3917;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_490;
import net.minecraft.class_6903;
import net.minecraft.class_9334;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A panel beside the inventory screen that shows the Ender Chest (/ec).
 *
 * When the player opens the inventory, /ec is sent in the background. The
 * server replies with its Ender Chest window; we keep it and display/edit it
 * as our own little panel. All clicks on it are sent against that real
 * window, so items really move in the server's Ender Chest.
 *
 * Without a connected window the last known contents are shown read-only
 * from a cache.
 */
public final class EnderChestHub {
    private static final Logger LOGGER = LoggerFactory.getLogger("drophider/EnderChestHub");

    // Slot/layout sizes of a chest-style screen
    private static final int SLOT = 18, HEAD = 17, FOOT = 7, W = 176;

    private static final class_2960 CHEST_TEXTURE =
            class_2960.method_60656("textures/gui/container/generic_54.png");

    // Connection state for the hidden /ec request
    private static long retryAfter = 0;   // no automatic attempt before this time
    private static long lastSend = 0;
    private static boolean pending = false;
    private static int pendingTicks = 0;
    private static class_1707 menu = null;
    private static int rows = 3;

    // drag state for lifting the panel by its title bar
    private static boolean dragging = false;
    private static int upFrames = 0;

    private static boolean swallowRelease = false;
    private static int clickLogs = 0;
    private static String path = "-";
    private static int ecClickLogs = 0;
    private static long lastInvOpMs = 0;

    // Mouse position where the last press began
    private static double pressX = 0, pressY = 0;
    private static class_1735 hoveredVanilla = null;
    private static long lastClickMs = 0;
    private static int serverCursorEvents = 0;
    private static int serverSlotEvents = 0;
    private static String lastServerMsg = "-";

    private static boolean debug = false;
    private static String lastEvent = "-";
    private static int dragEvents = 0;

    private static int checkTicks = 0;
    private static boolean checkExpectCarried = false;
    private static int checkIdx = -1;
    private static class_1799 checkSlotBefore = class_1799.field_8037;

    // mouse position + which panel slot a press began on
    private static double lastMouseX = -1, lastMouseY = -1;
    private static int pressedPanelIdx = -1;
    private static int pressedButton = 0;
    private static int pressedVanillaIdx = -1;
    private static int grabX, grabY, px, py, ph;
    private static int lastLeft, lastTop;
    private static boolean shown = false;

    private static boolean stayClosed = false;

    private EnderChestHub() {
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("EnderChestHub", EnderChestHub::tick));
        // open /ec right when the inventory screen opens (not on first render)
        ScreenEvents.AFTER_INIT.register((client, screen, sw, sh) -> {
            if (!(screen instanceof class_490)) return;
            if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.EC_HUB)) return;
            if (!DropHiderConfig.ecHubEnabled) return;
            // Checked before the cache load, so after leaving for the inventory neither the cache
            // nor /ec is touched on re-init.
            if (stayClosed) return;
            cacheLoaded();
            if (DropHiderConfig.ecHubAutoLoad) connect(false);
        });
    }

    public static void setEnabled(boolean enabled) {
        DropHiderConfig.ecHubEnabled = enabled;
        DropHiderConfig.save();
        // Disabling closes the live window at once; enabling does not connect until the next init
        // of the inventory screen.
        if (!enabled) disconnect();
    }

    public static void resetPosition() {
        DropHiderConfig.ecHubDx = Integer.MIN_VALUE;
        DropHiderConfig.ecHubDy = Integer.MIN_VALUE;
        DropHiderConfig.save();
    }

    private static boolean active(class_437 screen) {
        return DropHiderConfig.isModuleActive(DropHiderConfig.Module.EC_HUB)
                && DropHiderConfig.ecHubEnabled
                && screen instanceof class_490;
    }

    // ==== Snapshot cache ====
    // The panel is shown immediately from a snapshot of the last known
    // contents, stored per server on disk, even before the server reply
    // arrives or while no window is connected.

    private static List<class_1799> cache = null;
    private static int cacheRows = 3;
    private static boolean cacheTried = false;
    private static Path cacheFor = null;
    private static int snapTicks = 0;

    private static Path cacheFile() {
        class_310 mc = class_310.method_1551();
        // The address is lowercased, so addresses differing only in case map to the same file.
        String srv = mc.method_1558() == null ? "local"
                : mc.method_1558().field_3761.toLowerCase(Locale.ROOT);
        // the file name is a hash of the server address
        return Database.directory().resolve("enderchest-"
                + Integer.toHexString(srv.hashCode()) + ".dat");
    }

    private static boolean cacheLoaded() {
        class_310 mc = class_310.method_1551();
        // Without a world nothing is tried and cacheTried stays false, so loading is retried on a
        // later call. After one attempt, successful or not, the result is reused until a snapshot
        // replaces it or the cache file for the current server changes.
        if (cacheTried && mc.field_1687 != null && !cacheFile().equals(cacheFor)) {
            cacheTried = false;
            cache = null;
            cacheRows = 3;
        }
        if (cacheTried || mc.field_1687 == null) return cache != null;
        // Set before reading, so an unreadable file is not parsed again on every frame.
        cacheTried = true;
        cacheFor = cacheFile();
        try {
            if (!Files.exists(cacheFile())) return false;
            class_2487 root = class_2507.method_30613(cacheFile(), class_2505.method_53898());
            class_6903<class_2520> ops = mc.field_1687.method_30349().method_57093(class_2509.field_11560);
            // A missing "rows" value means 3. The list is always padded to rows*9 entries, with
            // empty stacks for missing or unparsable entries.
            int r = root.method_68083("rows", 3);
            List<class_1799> list = new ArrayList<>();
            class_2499 items = root.method_68569("items");
            for (int i = 0; i < r * 9; i++) {
                class_1799 st = class_1799.field_8037;
                if (i < items.size()) {
                    class_2487 t = items.method_68582(i);
                    if (t.method_10545("s")) {
                        st = class_1799.field_24671.parse(ops, t.method_10580("s"))
                                .result().orElse(class_1799.field_8037);
                    }
                }
                list.add(st);
            }
            // cache and cacheRows change only after the whole file was parsed; on an exception the
            // previous state remains.
            cache = list;
            cacheRows = r;
        } catch (Exception e) {
            LOGGER.debug("Enderkisten-Zwischenspeicher nicht lesbar: {}", e.toString());
        }
        return cache != null;
    }

    /** Mirror the open window into the cache (and to disk only occasionally). */
    private static void snapshot(class_1703 m, int r, boolean persist) {
        List<class_1799> list = new ArrayList<>(r * 9);
        // Stops at the window's slot count, so a small window yields fewer than rows*9 entries.
        // The preview loop in render is bounded by cache.size for that reason.
        for (int i = 0; i < r * 9 && i < m.field_7761.size(); i++) {
            list.add(m.method_7611(i).method_7677().method_7972());
        }
        cache = list;
        cacheRows = r;
        cacheTried = true;
        cacheFor = cacheFile();
        // The in-memory cache is always updated; the file is written only when persist is set and
        // a world exists.
        if (!persist) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        try {
            class_6903<class_2520> ops = mc.field_1687.method_30349().method_57093(class_2509.field_11560);
            class_2487 root = new class_2487();
            root.method_10569("rows", r);
            class_2499 items = new class_2499();
            for (class_1799 st : list) {
                class_2487 t = new class_2487();
                // Empty stacks are stored as an entry without "s", so every slot keeps its index
                // in the list.
                if (!st.method_7960()) {
                    class_1799.field_24671.encodeStart(ops, st)
                            .result().ifPresent(tag -> t.method_10566("s", tag));
                }
                items.add(t);
            }
            root.method_10566("items", items);
            Files.createDirectories(cacheFile().getParent());
            class_2507.method_30614(root, cacheFile());
        } catch (Exception e) {
            LOGGER.debug("Enderkisten-Zwischenspeicher nicht schreibbar: {}", e.toString());
        }
    }

    // ==== Connection via /ec ====

    private static void connect(boolean manual) {
        class_310 mc = class_310.method_1551();
        // Only one window at a time: an existing menu blocks any new request, manual or automatic.
        if (mc.field_1724 == null || mc.field_1724.field_3944 == null || menu != null) return;
        // When method_1558 is null no request is sent, though the cache still uses the "local"
        // file in that case.
        if (mc.method_1558() == null) return;

        long now = System.currentTimeMillis();
        // A manual attempt clears stayClosed and any pending wait, and ignores retryAfter. Only
        // the 700 ms spacing between sends still applies.
        if (manual) {
            stayClosed = false;
            pending = false;
            if (now - lastSend < 700) return;
        } else {
            if (pending) return;
            if (now < retryAfter) return;
            if (now - lastSend < 2500) return; // at most one automatic attempt every 2.5 s
        }
        // lastSend is shared by both paths, so a manual send also holds back the next automatic
        // attempt for 2.5 s.
        lastSend = now;
        pending = true;
        pendingTicks = 0;
        mc.field_1724.field_3944.method_45730("ec");
    }

    /**
     * Called right before ingredients are placed into the crafting grid.
     * If the Ender Chest window is connected over the inventory screen, it
     * is left first (any carried item is put back into the inventory).
     */
    public static void beforePlaceRecipe() {
        class_310 mc = class_310.method_1551();
        if (menu == null) return;
        if (!(mc.field_1755 instanceof class_490)) return;
        leaveForInventory(mc);
    }

    private static void disconnect() {
        class_310 mc = class_310.method_1551();
        pending = false;
        if (menu == null) return;
        // Written while menu is still set; once menu is cleared the contents can no longer be
        // saved.
        snapshot(menu, rows, true); // write to disk when the connection closes
        if (mc.field_1724 != null) {
            // Clears the inventory menu's mirrored carried stack, so no item stays drawn on the
            // cursor.
            mc.field_1724.field_7498.method_34254(class_1799.field_8037);
            // close the real window on the server
            if (mc.field_1724.field_3944 != null) {
                mc.field_1724.field_3944.method_52787(new class_2815(menu.field_7763));
                // The player's container is reset only if it still points to this window, so a
                // window the server opened since is left alone.
                if (mc.field_1724.field_7512 == menu) {
                    mc.field_1724.field_7512 = mc.field_1724.field_7498;
                }
            }
        }
        menu = null;
    }

    // ==== Packet handler (real /ec window opens) ====

    /** Returns true if this open-screen packet was consumed by the hub. */
    public static boolean onOpenScreen(int id, class_3917<?> type, class_2561 title) {
        if (!pending) return false;
        class_310 mc = class_310.method_1551();
        String ttl = title.getString().toLowerCase(Locale.ROOT);
        // A window whose title lacks "ender" returns before pending is cleared, so an unrelated
        // window does not end the wait for the /ec reply.
        if (!ttl.contains("ender")) return false;
        // From here the reply counts as answered, even if it is rejected below.
        pending = false;
        if (mc.field_1724 == null) return false;
        // The player is no longer on our inventory screen: close the Ender
        // Chest again right away instead of showing it.
        if (!(mc.field_1755 instanceof class_490)) {
            if (mc.field_1724.field_3944 != null) {
                mc.field_1724.field_3944.method_52787(new class_2815(id));
            }
            // Returning true keeps the closed window from being opened as a normal screen.
            return true;
        }
        int r = rowsOf(type);
        if (r <= 0) return false; // no chest-style layout, not suited as a hub
        try {
            // The local inventory is sized to match the server window, e.g. 27 slots for 3 rows.
            // The player's open container is switched to it so its id matches this window.
            menu = new class_1707(type, id, mc.field_1724.method_31548(),
                    new class_1277(r * 9), r);
            rows = r;
            mc.field_1724.field_7512 = menu;
            clickLogs = 0;
            pressedPanelIdx = -1;
            LOGGER.info("Enderkiste '{}' verbunden ({} Reihen)", title.getString(), r);
            return true;
        } catch (Throwable t) {
            // Any failure while building leaves no menu and returns false, so the packet is
            // processed normally.
            menu = null;
            LOGGER.warn("Enderkisten-Men\u00fc konnte nicht erstellt werden: {}", t.toString());
            return false;
        }
    }

    /**
     * Maps the six chest-style types to 1..6 rows in that order. Any other type gives 0, which
     * onOpenScreen rejects.
     */
    private static int rowsOf(class_3917<?> t) {
        if (t == class_3917.field_18664) return 1;
        if (t == class_3917.field_18665) return 2;
        if (t == class_3917.field_17326) return 3;
        if (t == class_3917.field_18666) return 4;
        if (t == class_3917.field_18667) return 5;
        if (t == class_3917.field_17327) return 6;
        return 0;
    }

    // ==== Tick: server -> screen sync + timeout ====

    private static void tick(class_310 mc) {
        // This runs every tick while the module is off. Disconnect returns early once menu is
        // null, so after that only pending is cleared again.
        if (!DropHiderConfig.isModuleActive(DropHiderConfig.Module.EC_HUB)) {
            disconnect();
            return;
        }
        // Without a player no close packet can be sent, so the state is only dropped locally.
        if (mc.field_1724 == null) {
            menu = null;
            pending = false;
            return;
        }
        // left the inventory screen -> reset interaction/drag state
        if (!(mc.field_1755 instanceof class_490)) {
            stayClosed = false;
            dragging = false;
            swallowRelease = false;
            pressedPanelIdx = -1;
            pressedVanillaIdx = -1;
        }
        // mirror the real /ec window into the snapshot cache so the panel
        // stays populated; write to disk only periodically
        if (++snapTicks % 10 == 0) {
            boolean persist = snapTicks % 100 == 0;
            if (menu != null) {
                snapshot(menu, rows, persist);
            } else if (mc.field_1755 instanceof class_465<?> cs
                    && cs.method_17577() instanceof class_1707 cm
                    && cs.method_25440().getString().toLowerCase(Locale.ROOT).contains("ender")) {
                // An Ender Chest opened as a normal screen is mirrored too, with its own row
                // count.
                snapshot(cm, cm.method_17388(), persist);
            }
        }
        if (pending && ++pendingTicks > 40) { // no reply after ~2 s
            pending = false;
            // wait 20 s before the next automatic attempt
            retryAfter = System.currentTimeMillis() + 20000;
            LOGGER.info("Keine Antwort auf /ec (aktuelles Fenster: {})",
                    mc.field_1755 == null ? "keins" : mc.field_1755.getClass().getSimpleName());
        }

        // Six ticks after a logged click, compares the cursor with what the click left, to log
        // whether the server kept or reset it.
        if (menu != null && checkTicks > 0 && --checkTicks == 0) {
            boolean carried = !menu.method_34255().method_7960();
            LOGGER.info("Enderkiste Pr\u00fcfung nach Klick auf Slot {}: Cursor erwartet {} tats\u00e4chlich {} (Server hat {}) | Slot vorher {} jetzt {}",
                    checkIdx, checkExpectCarried, carried,
                    carried == checkExpectCarried ? "best\u00e4tigt" : "ZUR\u00dcCKGESETZT",
                    checkSlotBefore, menu.method_7611(checkIdx).method_7677());
        }

        if (menu != null) {
            // If the player's container is no longer ours, the window was replaced or closed
            // elsewhere, so the menu is dropped without sending another close, after its
            // contents are written to disk.
            if (mc.field_1724.field_7512 != menu) {
                LOGGER.info("Enderkiste getrennt: Fenster wurde ersetzt/geschlossen (aktuell: {})",
                        mc.field_1724.field_7512.getClass().getSimpleName());
                snapshot(menu, rows, true);
                menu = null;
            } else if (!(mc.field_1755 instanceof class_490)) {
                // Leaving the inventory screen while connected closes the server window and writes
                // the snapshot to disk.
                disconnect();
            } else {
                syncCarried(mc);
            }
        }
    }

    /** Mirror the hub window's carried stack onto the inventory menu. */
    private static void syncCarried(class_310 mc) {
        if (menu != null && mc.field_1724 != null) {
            mc.field_1724.field_7498.method_34254(menu.method_34255());
        }
    }

    // ==== Geometry ====

    private static void geometry(int left, int top, int imageWidth) {
        lastLeft = left;
        lastTop = top;
        // Panel height is header plus slot rows plus footer: 3 rows give 17 + 54 + 7 = 78.
        ph = HEAD + rows * SLOT + FOOT;
        // Integer.MIN_VALUE on either offset means no saved position (see resetPosition). Saved
        // offsets are relative to the inventory window's top-left corner.
        if (DropHiderConfig.ecHubDx != Integer.MIN_VALUE
                && DropHiderConfig.ecHubDy != Integer.MIN_VALUE) {
            px = left + DropHiderConfig.ecHubDx;
            py = top + DropHiderConfig.ecHubDy;
            return;
        }
        int extra = FabricLoader.getInstance().isModLoaded("drophider") ? 50 : 0; // DropHider row
        // With 3 rows and DropHider loaded, the panel needs 78 + 6 + 50 = 134 px above the window
        // plus a 2 px margin; otherwise it goes to the right.
        int above = top - ph - 6 - extra;
        if (above >= 2) { // fits above the inventory window
            px = left + 3;
            py = above;
        } else {
            px = left + imageWidth + 6; // otherwise to the right of the inventory
            py = top;
        }
    }

    /** Whether the panel is drawn in the dark style. */
    private static boolean darkStyle() {
        int style = DropHiderConfig.ecHubStyle;
        if (style == 1) return true;
        if (style == 2) return false;
        // auto: dark panel with DropHider, otherwise the classic chest
        return FabricLoader.getInstance().isModLoaded("drophider");
    }

    /** Flip debug mode. Returns new state. */
    public static boolean toggleDebug() {
        debug = !debug;
        return debug;
    }

    /** Cycle the panel style (auto -> dark -> chest). Returns new value. */
    public static int cycleStyle() {
        // Cycles 0 → 1 → 2 → 0. darkStyle treats 1 as dark, 2 as chest and any other value as
        // auto.
        DropHiderConfig.ecHubStyle = (DropHiderConfig.ecHubStyle + 1) % 3;
        DropHiderConfig.save();
        return DropHiderConfig.ecHubStyle;
    }

    private static int slotX(int i) {
        // Nine columns per row: index 10 is column 1, row 1, at px+25 and py+35.
        return px + 7 + (i % 9) * SLOT;
    }

    private static int slotY(int i) {
        return py + HEAD + (i / 9) * SLOT;
    }

    /** Which panel slot is under the mouse, or -1. */
    private static int panelSlotAt(double x, double y) {
        // The cache preview never registers hits, because slots are only hit-tested with a
        // connected window.
        if (!shown || menu == null) return -1;
        int n = rows * 9;
        for (int i = 0; i < n; i++) {
            int sx = slotX(i), sy = slotY(i);
            if (x >= sx && x < sx + SLOT && y >= sy && y < sy + SLOT) return i;
        }
        return -1;
    }

    // ==== Rendering ====

    public static void render(class_332 g, class_465<?> screen,
                              int left, int top, int imageWidth, int mx, int my) {
        // Cleared first, so the hit tests in inside and panelSlotAt fail whenever the panel is not
        // drawn this frame.
        shown = false;
        if (!active(screen)) return;
        class_310 mc = class_310.method_1551();

        lastMouseX = mx;
        lastMouseY = my;

        // poll the left button to catch releases that never reached the screen
        boolean mouseDown = GLFW.glfwGetMouseButton(mc.method_22683().method_4490(),
                GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        // Edge detection between frames: a button that was down last frame and is up now counts as
        // a release.
        if (prevDown && !mouseDown) {
            pollRelease(mc, mx, my);
        }
        prevDown = mouseDown;

        if (dragging) {
            DropHiderConfig.ecHubDx = mx - grabX - left;
            DropHiderConfig.ecHubDy = my - grabY - top;
            boolean down = GLFW.glfwGetMouseButton(mc.method_22683().method_4490(),
                    GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
            // Dragging ends only after three consecutive frames with the button up, which covers
            // releases that never arrive as events. The offset is saved at that point.
            upFrames = down ? 0 : upFrames + 1;
            if (upFrames >= 3) {
                dragging = false;
                upFrames = 0;
                DropHiderConfig.save();
            }
        }

        // no window yet: still show the last Ender Chest from disk right away
        if (menu == null && cacheLoaded()) {
            // The cache's row count sets the layout while no window is connected; once connected,
            // rows comes from the window.
            rows = cacheRows;
        }

        geometry(left, top, imageWidth);
        // keep the panel on screen
        px = Math.max(0, Math.min(screen.field_22789 - W, px));
        py = Math.max(0, Math.min(screen.field_22790 - ph, py));
        shown = true;

        boolean dark = darkStyle();

        // ---- background + title ----
        drawBackground(g, dark);
        class_2561 title = class_2561.method_43471("hub.drophider.ec.title");
        int titleEnd;
        if (dark) {
            // accent pill behind the title
            int pill = mc.field_1772.method_27525(title) + 10;
            g.method_25296(px + 6, py + 3, px + 6 + pill, py + 15,
                    0xFF55D3FF, 0xFF3A8DFF);
            g.method_51439(mc.field_1772, title, px + 11, py + 5, 0xFFFFFFFF, true);
            titleEnd = px + 6 + pill;
        } else {
            g.method_51439(mc.field_1772, title, px + 8, py + 6, 0xFF404040, false);
            titleEnd = px + 8 + mc.field_1772.method_27525(title);
        }

        if (menu == null) {
            // no live window: status text next to the title
            class_2561 status = class_2561.method_43471(pending ? "hub.drophider.ec.loading"
                    : cache != null ? "hub.drophider.ec.preview" : "hub.drophider.ec.click");
            g.method_51439(mc.field_1772, status, titleEnd + 5, py + (dark ? 5 : 6),
                    dark ? 0xFFAAAAAA : 0xFF707070, false);
        }

        // drag hint
        boolean overTitle = mx >= px && mx < px + W && my >= py && my < py + HEAD;
        if (overTitle && !dragging) {
            g.method_51438(mc.field_1772, class_2561.method_43471("hub.drophider.ec.drag"), mx, my);
        }

        if (menu == null) {
            if (cache == null) return; // nothing known yet either
            // read-only preview from the last known Ender Chest content,
            // with a tooltip when hovering
            class_1799 hov = class_1799.field_8037;
            // Also bounded by cache.size, since a snapshot can hold fewer entries than
            // cacheRows*9.
            for (int i = 0; i < cacheRows * 9 && i < cache.size(); i++) {
                int sx = slotX(i), sy = slotY(i);
                if (dark) {
                    g.method_25294(sx, sy, sx + SLOT, sy + SLOT, 0xFF111F31);
                    g.method_25294(sx + 1, sy + 1, sx + SLOT - 1, sy + SLOT - 1, 0xFF20395A);
                }
                class_1799 st = cache.get(i);
                if (!st.method_7960()) {
                    g.method_51427(st, sx + 1, sy + 1);
                    g.method_51431(mc.field_1772, st, sx + 1, sy + 1);
                }
                if (mx >= sx && mx < sx + SLOT && my >= sy && my < sy + SLOT) {
                    g.method_25294(sx + 1, sy + 1, sx + SLOT - 1, sy + SLOT - 1, 0x80FFFFFF);
                    hov = st;
                }
            }
            if (!hov.method_7960()) {
                g.method_51446(mc.field_1772, hov, mx, my);
            }
            return;
        }

        // ---- slots ----
        class_1799 hover = class_1799.field_8037;
        for (int i = 0; i < rows * 9; i++) {
            int sx = slotX(i), sy = slotY(i);
            if (dark) {
                g.method_25294(sx, sy, sx + SLOT, sy + SLOT, 0xFF111F31);
                g.method_25294(sx + 1, sy + 1, sx + SLOT - 1, sy + SLOT - 1, 0xFF20395A);
            }
            class_1799 st = menu.method_7611(i).method_7677();
            if (!st.method_7960()) {
                g.method_51427(st, sx + 1, sy + 1);
                g.method_51431(mc.field_1772, st, sx + 1, sy + 1);
            }
            if (mx >= sx && mx < sx + SLOT && my >= sy && my < sy + SLOT) {
                g.method_25294(sx + 1, sy + 1, sx + SLOT - 1, sy + SLOT - 1, 0x80FFFFFF);
                hover = st;
            }
        }

        // no tooltip while the cursor holds an item
        if (menu.method_34255().method_7960() && !hover.method_7960()) {
            g.method_51446(mc.field_1772, hover, mx, my);
        }
        class_1799 carried = menu.method_34255();
        if (!carried.method_7960()) {
            g.method_71048();
            g.method_51427(carried, mx - 8, my - 8);
            g.method_51431(mc.field_1772, carried, mx - 8, my - 8);
        }

        drawDebug(g, mc, carried);
    }

    private static void drawDebug(class_332 g, class_310 mc, class_1799 carried) {
        if (!debug) return;
        String[] lines = {
                "EC-Debug: verbunden=" + (menu != null) + " id=" + (menu == null ? "-" : menu.field_7763)
                        + " aktiv=" + (mc.field_1724 != null && mc.field_1724.field_7512 == menu),
                "Cursor=" + (carried.method_7960() ? "leer" : carried.method_7964().getString())
                        + " dragging=" + dragging + " pressedIdx=" + pressedPanelIdx
                        + " swallow=" + swallowRelease,
                "Panel=" + px + "," + py + " " + W + "x" + ph
                        + " dx=" + DropHiderConfig.ecHubDx + " dy=" + DropHiderConfig.ecHubDy
                        + " dragEvents=" + dragEvents,
                "Letztes Ereignis: " + lastEvent,
                "Server: Cursor-Updates=" + serverCursorEvents + " Slot-Updates=" + serverSlotEvents
                        + " | " + lastServerMsg,
        };
        // Five lines at 10 px each need 50 px. If they would run past the window height, they go
        // above the panel instead, clamped to 0.
        int y = py + ph + 4;
        if (y + lines.length * 10 > mc.method_22683().method_4502()) {
            y = Math.max(0, py - lines.length * 10 - 4);
        }
        for (String line : lines) {
            g.method_51439(mc.field_1772, class_2561.method_43470(line), px, y, 0xFFFFFF55, true);
            y += 10;
        }
    }

    private static void drawBackground(class_332 g, boolean dark) {
        if (dark) {
            g.method_25294(px - 1, py - 1, px + W + 1, py + ph + 1, 0xFF343C78);
            g.method_25296(px, py, px + W, py + ph, 0xFF1C2248, 0xFF10132B);
            return;
        }
        // Body height without the footer: 3 rows give 54 + 17 = 71. The two footer strips are
        // drawn below it.
        int bodyH = rows * SLOT + HEAD;
        g.method_25290(class_10799.field_56883, CHEST_TEXTURE, px, py, 0.0F, 0.0F, W, bodyH, 256, 256);
        g.method_25290(class_10799.field_56883, CHEST_TEXTURE, px, py + bodyH, 0.0F, 126.0F, W, 4, 256, 256);
        g.method_25290(class_10799.field_56883, CHEST_TEXTURE,
                px, py + bodyH + FOOT - 3, 0.0F, 219.0F, W, 3, 256, 256);
    }

    private static boolean inside(double x, double y) {
        return shown && x >= px && x < px + W && y >= py && y < py + ph;
    }

    /** Like inside(), but with ~6 px tolerance so releases very close to
     *  the panel edge (e.g. just outside, beside a slot) also count. */
    private static boolean insideLoose(double x, double y) {
        return shown && x >= px - 6 && x < px + W + 6
                && y >= py - 6 && y < py + ph + 6;
    }

    /** True when the mouse is over the Ender Chest panel area. */
    public static boolean isMouseOverHub() {
        class_310 mc = class_310.method_1551();
        if (!active(mc.field_1755)) return false;
        double x = mc.field_1729.method_68879(mc.method_22683());
        double y = mc.field_1729.method_68883(mc.method_22683());
        // Either the polled cursor or the position last recorded from mouse events counts when
        // inside the loose bounds.
        return insideLoose(x, y) || insideLoose(lastMouseX, lastMouseY);
    }

    /** Vanilla inventory index (9..44) -> is it the main inventory grid. */
    private static boolean isInventoryIndex(class_1735 slot) {
        // 36 indices: 27 main inventory slots from 9 and 9 hotbar slots from 36, the same split
        // shiftInside uses.
        return slot != null && slot.field_7874 >= 9 && slot.field_7874 <= 44;
    }

    // ==== Raw mouse hooks ====

    private static boolean pressCancelled = false;
    private static boolean pressOutside = false;    // press began outside the panel
    private static boolean prevDown = false;        // mouse state of last frame
    private static long dndDoneMs = 0;              // time of the last drop into the panel
    private static int dndLogs = 0;
    private static long screenSwallowUntil = 0;     // swallow the screen's handling briefly after a handled release
    private static int blockedLogs = 0;

    /** Small helper: send a container click against the given window. */
    private static void send(class_310 mc, int id, int slot, int button, class_1713 type) {
        mc.field_1761.method_2906(id, slot, button, type, mc.field_1724);
    }

    /**
     * Veto any quick-move (shift-click) packet from elsewhere that targets
     * the connected Ender Chest window.
     */
    public static boolean shouldBlockExternal(int containerId, int slotId, class_1713 type) {
        // Only clicks aimed at the hub window are checked, and only field_7794 is vetoed; all
        // other types pass.
        if (menu == null || containerId != menu.field_7763) return false;
        if (type == class_1713.field_7794) {
            // Logging is capped at 40 events. Each names up to six calling frames outside java.,
            // jdk. and the classes matched by name.
            if (blockedLogs < 40) {
                blockedLogs++;
                StringBuilder who = new StringBuilder();
                int shown = 0;
                for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
                    String c = e.getClassName();
                    if (c.startsWith("java.") || c.startsWith("jdk.")) continue;
                    if (c.contains("EnderChestHub") || c.contains("MultiPlayerGameMode")) continue;
                    who.append(c).append('.').append(e.getMethodName()).append(" <- ");
                    if (++shown >= 6) break;
                }
                LOGGER.warn("Shift-Klick auf die Enderkiste verworfen: Slot {} | Aufrufer: {}",
                        slotId, who);
            }
            return true;
        }
        return false;
    }

    /** Drop the carried stack into the panel slot under the cursor. */
    private static void dropIntoPanel(class_310 mc, int target, String via) {
        path = via;
        // Setting dndDoneMs keeps pollRelease from repeating this drop within the next 400 ms.
        dndDoneMs = System.currentTimeMillis();
        lastClickMs = dndDoneMs;
        click(mc, target, 0, class_1713.field_7790);
        syncCarried(mc);
    }

    /**
     * Safety net for a Drag and Drop from the inventory onto the panel whose
     * release was never seen as an event: when the button goes up over a
     * panel slot with an item on the cursor, the drop is performed here.
     */
    private static void pollRelease(class_310 mc, double x, double y) {
        if (menu == null || dragging) return;
        // Only a press that began outside the loose panel bounds can end in a caught-up drop.
        if (!pressOutside) return; // press started on the panel
        if (System.currentTimeMillis() - dndDoneMs < 400) return; // drop already done
        if (menu.method_34255().method_7960()) return;    // nothing dragged -> no drop happened
        // Less than 6 px of travel between press and release counts as a plain click.
        if (Math.hypot(x - pressX, y - pressY) < 6) return; // not an actual drag
        int target = panelSlotAt(x, y);
        if (target < 0) return;
        if (dndLogs < 60) {
            dndLogs++;
            LOGGER.info("Drag and Drop wurde \u00fcber das Loslassen-Ereignis nicht erkannt, hole es nach (Slot {})", target);
        }
        dropIntoPanel(mc, target, "Drag and Drop ins Panel (nachgeholt)");
    }

    private static void click(class_310 mc, int slot, int button, class_1713 type) {
        // Only panel slots are logged, at most 300 times. menu must be connected here; every
        // caller checks that.
        if (slot >= 0 && slot < rows * 9 && ecClickLogs < 300) {
            ecClickLogs++;
            LOGGER.info("EC-Slot-Klick: Slot {} Typ {} Button {} | Pfad: {} | Cursor leer: {}",
                    slot, type, button, path, menu.method_34255().method_7960());
        }
        send(mc, menu.field_7763, slot, button, type);
    }

    /** Remember the vanilla slot the cursor is over. */
    public static void setHovered(class_1735 slot) {
        hoveredVanilla = slot;
    }

    /**
     * Raw mouse button handling, called from the mouse button callback.
     *
     * @param action 1 = press, 0 = release
     * @return true when this event belongs to the hub and must not reach the
     *         vanilla slots.
     */
    public static boolean onRawButton(class_11910 info, int action) {
        class_310 mc = class_310.method_1551();
        if (!active(mc.field_1755) || mc.method_18506() != null) return false;
        double x = mc.field_1729.method_68879(mc.method_22683());
        double y = mc.field_1729.method_68883(mc.method_22683());
        class_11909 event = new class_11909(x, y, info);
        if (action == GLFW.GLFW_PRESS) {
            // The press result is kept so the matching release is swallowed too, and vanilla
            // always sees press and release as a pair.
            pressCancelled = onClick(event, hoveredVanilla);
            return pressCancelled;
        }
        if (action == GLFW.GLFW_RELEASE) {
            boolean handled = onRelease(event, hoveredVanilla);
            boolean cancelledPress = pressCancelled;
            pressCancelled = false;
            // Only swallow the release when the matching press was
            // cancelled; otherwise arm the short screen guard if the hub
            // handled the release.
            if (cancelledPress) return true;
            // Arms a 100 ms guard that consumeScreenSwallow reads once.
            if (handled) screenSwallowUntil = System.currentTimeMillis() + 100;
            return false;
        }
        return false;
    }

    /** True briefly after a handled release; the guard is reset on each call. */
    public static boolean consumeScreenSwallow() {
        if (screenSwallowUntil == 0) return false;
        // One-shot: reading resets the guard, so a second call within the same window returns
        // false.
        boolean valid = System.currentTimeMillis() <= screenSwallowUntil;
        screenSwallowUntil = 0;
        return valid;
    }

    // ==== Server reactions (container sync) ====
    // These only record and log how the server updates cursor and slots.

    public static void onServerCursor(class_1799 stack) {
        if (menu == null) return;
        serverCursorEvents++;
        long ago = System.currentTimeMillis() - lastClickMs;
        lastServerMsg = "Server-Cursor=" + (stack.method_7960() ? "leer" : stack.method_7964().getString())
                + " vor " + ago + "ms";
        // Logs only within 1.5 s of the last click and at most 80 times, sharing the clickLogs
        // counter that a new connection resets.
        if (ago < 1500 && clickLogs < 80) {
            clickLogs++;
            LOGGER.info("Enderkiste: Server setzt Cursor-Item auf {} ({} ms nach unserem Klick)",
                    stack.method_7960() ? "leer" : stack, ago);
        }
    }

    public static void onServerContent(int containerId) {
        if (menu != null && containerId == menu.field_7763) {
            serverSlotEvents++;
            long ago = System.currentTimeMillis() - lastClickMs;
            lastServerMsg = "Server-Gesamtinhalt vor " + ago + "ms";
            if (ago < 1500 && clickLogs < 80) {
                clickLogs++;
                LOGGER.info("Enderkiste: Server sendet den kompletten Inhalt neu ({} ms nach unserem Klick)", ago);
            }
        }
    }

    public static void onServerSlot(int containerId, int slot, class_1799 stack) {
        if (menu == null || containerId != menu.field_7763) return;
        serverSlotEvents++;
        long ago = System.currentTimeMillis() - lastClickMs;
        lastServerMsg = "Server-Slot " + slot + "="
                + (stack.method_7960() ? "leer" : stack.method_7964().getString()) + " vor " + ago + "ms";
        if (ago < 1500 && clickLogs < 80) {
            clickLogs++;
            LOGGER.info("Enderkiste: Server setzt Slot {} auf {} ({} ms nach unserem Klick)",
                    slot, stack.method_7960() ? "leer" : stack, ago);
        }
    }

    /** Returns true if the click was consumed (so vanilla must not process it). */
    public static boolean onClick(class_11909 event, class_1735 hovered) {
        class_310 mc = class_310.method_1551();
        // The press position and hovered inventory slot are recorded before the active check, so
        // they are current even when the hub ignores this press.
        pressedPanelIdx = -1;
        pressedVanillaIdx = isInventoryIndex(hovered) ? hovered.field_7874 : -1;
        lastMouseX = event.comp_4798();
        lastMouseY = event.comp_4799();
        pressX = event.comp_4798();
        pressY = event.comp_4799();
        // Uses the loose bounds, so a press in the 6 px margin does not count as coming from
        // outside.
        pressOutside = !insideLoose(event.comp_4798(), event.comp_4799());

        if (!active(mc.field_1755)) return false;
        if (debug) {
            lastEvent = "press " + (int) event.comp_4798() + "," + (int) event.comp_4799()
                    + " b" + event.method_74245()
                    + (inside(event.comp_4798(), event.comp_4799()) ? " IM PANEL"
                    : insideLoose(event.comp_4798(), event.comp_4799()) ? " Rand" : " au\u00dferhalb");
        }

        if (!inside(event.comp_4798(), event.comp_4799())) {
            // Close to the panel but just beside it: swallow the click as
            // well, so it doesn't reach the vanilla slots.
            if (insideLoose(event.comp_4798(), event.comp_4799())) {
                swallowRelease = true;
                return true;
            }
            return false;
        }
        // Any press on the panel also swallows its release.
        swallowRelease = true;

        int mx = (int) event.comp_4798(), my = (int) event.comp_4799();
        int button = event.method_74245();

        // ---- title bar: drag the panel ----
        if (my < py + HEAD) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                dragging = true;
                upFrames = 0;
                grabX = mx - px;
                grabY = my - py;
            }
            return true;
        }

        if (menu == null) {
            if (clickLogs < 40) {
                clickLogs++;
                LOGGER.info("Klick aufs Panel, aber Enderkiste nicht verbunden (pending={})", pending);
            }
            // Only the left button on a disconnected panel retries /ec; other buttons are just
            // consumed.
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) connect(true);
            return true;
        }

        int idx = panelSlotAt(mx, my);
        if (idx < 0) { // frame/edge: grabbing the panel
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                dragging = true;
                upFrames = 0;
                grabX = mx - px;
                grabY = my - py;
            }
            return true;
        }

        // ---- slot clicks on the panel -> real window ----
        if (button > GLFW.GLFW_MOUSE_BUTTON_RIGHT) return true;
        if (mc.field_1761 == null || mc.field_1724 == null) return true;

        boolean shift = (event.comp_4797() & GLFW.GLFW_MOD_SHIFT) != 0;
        boolean carriedBefore = !menu.method_34255().method_7960();
        class_1799 slotBefore = menu.method_7611(idx).method_7677().method_7972();

        // Placing a carried item onto the panel: sent as PICKUP.
        if (carriedBefore) {
            if (shift) {
                // shift-click while holding an item is ignored
                if (debug) lastEvent = "Shift-Klick mit Cursor-Item ignoriert";
                return true;
            }
            if (debug) lastEvent = "Ablegen per Klick in Slot " + idx;
            path = "Klick ins Panel (Ablegen)";
            dndDoneMs = System.currentTimeMillis(); // suppress the release fallback
            lastClickMs = dndDoneMs;
            click(mc, idx, button, class_1713.field_7790);
            syncCarried(mc);
            return true;
        }

        lastClickMs = System.currentTimeMillis();
        path = shift ? "Panel-Shift-Klick (manuell)" : "Panel-Klick (Aufnehmen)";
        if (shift) {
            shiftOut(mc, idx);
            syncCarried(mc);
        } else {
            // Take: a single PICKUP click; remember the slot if the cursor
            // now holds something
            click(mc, idx, button, class_1713.field_7790);
            syncCarried(mc);
            // Remembered only if the click left a stack on the cursor, so the release can place it
            // somewhere else.
            if (!menu.method_34255().method_7960()) pressedPanelIdx = idx;
        }

        if (clickLogs < 40) {
            clickLogs++;
            LOGGER.info("Enderkiste Klick: Slot {} Button {} Shift {} | Slot vorher {} | Cursor vorher {} nachher {}",
                    idx, button, shift, slotBefore, carriedBefore, !menu.method_34255().method_7960());
            // Arms the delayed check in tick. It shares the 40-entry cap with the log above, so
            // only logged clicks are checked.
            checkTicks = 6;
            checkExpectCarried = !menu.method_34255().method_7960();
            checkIdx = idx;
            checkSlotBefore = slotBefore;
        }
        return true;
    }

    /** Drag of the title bar. */
    public static boolean onDrag(class_11909 event) {
        if (!dragging) return false;
        dragEvents++;
        // Uses the window origin from the last geometry call, so the offsets stay relative to the
        // inventory window, as in render.
        DropHiderConfig.ecHubDx = (int) event.comp_4798() - grabX - lastLeft;
        DropHiderConfig.ecHubDy = (int) event.comp_4799() - grabY - lastTop;
        return true;
    }

    /** Returns true if the release was consumed (custom drop, swallowed, or over the panel). */
    public static boolean onRelease(class_11909 event, class_1735 hovered) {
        class_310 mc = class_310.method_1551();
        // swallowRelease is one-shot and is cleared on every release.
        boolean swallow = swallowRelease;
        swallowRelease = false;

        double x = event.comp_4798(), y = event.comp_4799();
        lastMouseX = x;
        lastMouseY = y;
        if (debug) {
            lastEvent = "release " + (int) x + "," + (int) y
                    + " swallow=" + swallow + " dragging=" + dragging;
        }
        // Ending a drag saves the offset and consumes the release.
        if (dragging) {
            dragging = false;
            DropHiderConfig.save();
            return true;
        }

        boolean overHub = active(mc.field_1755) && insideLoose(x, y);

        if (menu != null && active(mc.field_1755) && mc.field_1761 != null && mc.field_1724 != null) {
            // ---- release after a panel slot click (place elsewhere) ----
            if (pressedPanelIdx >= 0) {
                int src = pressedPanelIdx;
                pressedPanelIdx = -1;
                path = "Loslassen nach Aufnehmen im Panel";
                // With an empty cursor nothing is sent; the stack has already been placed.
                if (!menu.method_34255().method_7960()) {
                    int target = panelSlotAt(x, y);
                    // With 3 rows, releasing over inventory slot 12 sends the click to window
                    // index 30.
                    if (target >= 0 && target != src) {
                        click(mc, target, 0, class_1713.field_7790);
                    } else if (target < 0 && isInventoryIndex(hovered)) {
                        // dropped onto an inventory slot on the screen
                        click(mc, rows * 9 + (hovered.field_7874 - 9), 0, class_1713.field_7790);
                    }
                    // else: back on same slot or elsewhere -> the item stays
                    // on the cursor
                    syncCarried(mc);
                }
                return true;
            }

            // ---- Drag and Drop of a carried item onto the panel ----
            if (!swallow && overHub) {
                int target = panelSlotAt(x, y);
                boolean inHand = !menu.method_34255().method_7960();
                // a bare click without movement is not a drop
                boolean movedEnough = Math.hypot(x - pressX, y - pressY) >= 6;
                if (dndLogs < 60) {
                    dndLogs++;
                    LOGGER.info("Loslassen im Panel: Ziel-Slot {} | Item am Cursor {} | genug bewegt {} | Druck begann au\u00dferhalb {}",
                            target, inHand, movedEnough, pressOutside);
                }
                if (target >= 0 && inHand && movedEnough) {
                    dropIntoPanel(mc, target, "Drag and Drop ins Panel");
                } else if (debug) {
                    lastEvent = "Loslassen im Panel ohne Drag and Drop (Ziel=" + target
                            + ", Cursor leer=" + !inHand + ", bewegt=" + movedEnough + ")";
                }
                pressedVanillaIdx = -1;
                return true;
            }
        }
        pressedPanelIdx = -1;
        pressedVanillaIdx = -1;
        // In all other cases a release is consumed when its press was swallowed or it lands within
        // the loose bounds.
        return swallow || overHub;
    }

    /**
     * Shift-click in the panel: move the stack into the first matching
     * partial stack of the player inventory, otherwise into the first empty
     * one, using plain PICKUP clicks.
     */
    private static void shiftOut(class_310 mc, int idx) {
        class_1799 src = menu.method_7611(idx).method_7677();
        if (src.method_7960()) return;
        int first = rows * 9;
        int last = menu.field_7761.size() - 1;
        int target = -1;
        // The first pass looks for a matching partial stack in the player part of the window, and
        // the second pass for an empty slot. With 3 rows, both search from index 27 to the
        // window's last slot.
        for (int j = first; j <= last && target < 0; j++) {
            class_1799 t = menu.method_7611(j).method_7677();
            if (!t.method_7960() && class_1799.method_31577(t, src) && t.method_7947() < t.method_7914()) {
                target = j;
            }
        }
        for (int j = first; j <= last && target < 0; j++) {
            if (menu.method_7611(j).method_7677().method_7960()) {
                target = j;
            }
        }
        LOGGER.info("Shift-Heraus: Slot {} ({}) -> Ziel-Slot {} (Inventar ab {}, Hotbar ab {})",
                idx, src, target, first, first + 27);
        // When nothing fits, no click is sent and the player only gets a status message.
        if (target < 0) {
            mc.field_1724.method_7353(class_2561.method_43471("hub.drophider.ec.no_inventory_space"), true);
            return;
        }
        // Lifts the source stack and drops it on the target. If the target could not take
        // everything, the rest goes back into the source slot so the cursor ends empty.
        click(mc, idx, 0, class_1713.field_7790);
        send(mc, menu.field_7763, target, 0, class_1713.field_7790);
        // put any remainder back into the source slot
        if (!menu.method_34255().method_7960()) {
            click(mc, idx, 0, class_1713.field_7790);
        }
    }

    /**
     * Redirects clicks on the inventory screen's slots to the connected
     * Ender Chest window. Returns true when the click was handled here.
     */
    public static boolean onSlotClicked(int slotId, int button, class_1713 type) {
        class_310 mc = class_310.method_1551();
        if (menu == null || !active(mc.field_1755) || mc.field_1761 == null || mc.field_1724 == null) {
            return false;
        }
        boolean simple = type == class_1713.field_7790 || type == class_1713.field_7794
                || type == class_1713.field_7793 || type == class_1713.field_7791 || type == class_1713.field_7796
                || type == class_1713.field_7795;
        // A click reported outside the window while the mouse is over the panel is consumed, so
        // nothing is thrown out.
        if (slotId == -999 && isMouseOverHub()) return true;
        if (slotId == -999 && simple) {
            // On the outside slot, field_7795 is forwarded as field_7790, and the other simple
            // types pass unchanged.
            class_1713 t = type == class_1713.field_7795 ? class_1713.field_7790 : type;
            send(mc, menu.field_7763, -999, button, t);
            syncCarried(mc);
            return true;
        }
        // field_7789 clicks skip this block. They are forwarded below only for the outside slot
        // and the 36 inventory slots, and are consumed without effect on any other slot.
        if (type != class_1713.field_7789) {
            if (slotId >= 9 && slotId <= 44 && type == class_1713.field_7794) {
                class_1799 it = menu.method_7611(rows * 9 + (slotId - 9)).method_7677();
                class_10192 eq = it.method_58694(class_9334.field_54196);
                // equippable items (armour etc.) go through the vanilla inventory
                if (eq != null && eq.comp_3174() != class_1304.field_6173) {
                    // Leaving the window first lets vanilla run this shift-click against the
                    // inventory menu, which is why false is returned.
                    leaveForInventory(mc);
                    return false;
                }
                shiftInside(mc, slotId);
                return true;
            }
            if (slotId >= 9 && slotId <= 44 && simple) {
                send(mc, menu.field_7763, rows * 9 + (slotId - 9), button, type);
                syncCarried(mc);
                return true;
            }
            // Slot 45 reacts only to field_7790, by swapping through the window; every other click
            // type on it is swallowed.
            if (slotId == 45) {
                if (type == class_1713.field_7790) swapOffhand(mc);
                return true;
            }
            // Negative ids other than the outside slot are consumed. All remaining ids (below 9)
            // close the hub window and fall through to vanilla.
            if (slotId < 0) return true;
            leaveForInventory(mc);
            return false;
        }
        if (slotId == -999 || slotId >= 9 && slotId <= 44) {
            int mapped = slotId == -999 ? -999 : rows * 9 + (slotId - 9);
            send(mc, menu.field_7763, mapped, button, type);
            syncCarried(mc);
        }
        return true;
    }

    /**
     * Leave the Ender Chest window so the vanilla inventory can be used:
     * park the carried stack in a free inventory slot, close the window and
     * pick the stack up again in the player's own inventory.
     */
    private static void leaveForInventory(class_310 mc) {
        // 1) park whatever the player still holds on the cursor into a free
        //    player inventory slot of the Ender Chest window
        int park = -1;
        // When no player slot in the window is free, the carried stack is not parked and nothing
        // is picked up again after closing.
        if (!menu.method_34255().method_7960()) {
            for (int i = rows * 9; i < menu.field_7761.size(); i++) {
                if (menu.method_7611(i).method_7677().method_7960()) {
                    park = i;
                    break;
                }
            }
            if (park >= 0) send(mc, menu.field_7763, park, 0, class_1713.field_7790);
        }
        // 2) close the window, then pick the parked stack up again in the
        //    inventory menu
        int invSlot = park < 0 ? -1 : 9 + (park - rows * 9);
        // Disconnect has to run before the pickup, so the stack is taken from the inventory menu
        // and not from the window being closed. It also clears the inventory menu's carried stack
        // first.
        disconnect();
        // Set after disconnect, so the next init of the inventory screen sends no /ec. Tick clears
        // it once the player leaves the inventory screen, and a manual connect clears it too.
        stayClosed = true;
        if (invSlot >= 0 && mc.field_1761 != null && mc.field_1724 != null) {
            mc.field_1761.method_2906(mc.field_1724.field_7498.field_7763,
                    invSlot, 0, class_1713.field_7790, mc.field_1724);
        }
    }

    /** Swap with the off-hand through a free player inventory slot. */
    private static void swapOffhand(class_310 mc) {
        int tmp = -1; // any free player inventory slot
        int first = rows * 9;
        for (int i = first; i < menu.field_7761.size(); i++) {
            if (menu.method_7611(i).method_7677().method_7960()) {
                tmp = i;
                break;
            }
        }
        // A free slot is required even with an empty cursor, because the swap always goes through
        // it.
        if (tmp < 0) {
            mc.field_1724.method_7353(
                    class_2561.method_43471("hub.drophider.ec.no_space"), true);
            return;
        }
        // With an item on the cursor, it is first dropped into the empty temp slot. The swap then
        // moves it to the off-hand and moves the former off-hand item into temp, and the last
        // click lifts that item onto the cursor. With an empty cursor, the off-hand item simply
        // ends up on the cursor.
        int id = menu.field_7763;
        // park what's held on the cursor, swap off-hand<->temp, pick it up again
        if (!menu.method_34255().method_7960())
            send(mc, id, tmp, 0, class_1713.field_7790);
        send(mc, id, tmp, 40, class_1713.field_7791); // off-hand slot 40
        send(mc, id, tmp, 0, class_1713.field_7790);
        syncCarried(mc);
    }

    /**
     * Shift-click inside the player inventory: move the stack between main
     * inventory and hotbar with plain PICKUP clicks instead of QUICK_MOVE.
     */
    private static void shiftInside(class_310 mc, int slotId) {
        // Only runs with an empty cursor, because the first click lifts the source stack and the
        // later steps read the cursor to see what is left.
        if (!menu.method_34255().method_7960()) return;
        long now = System.currentTimeMillis();
        // rate limit for rapid shift-clicks
        if (now - lastInvOpMs < 140) {
            if (debug) lastEvent = "Shift-Klick zu schnell: \u00fcbersprungen (Schutz)";
            return;
        }
        lastInvOpMs = now;
        // Maps a vanilla inventory index onto the hub window with the same rule as elsewhere
        // (rows*9 + slotId - 9). With 3 rows, slot 9 becomes 27 and hotbar slot 36 becomes 54.
        int src = rows * 9 - 9 + slotId;
        if (menu.method_7611(src).method_7677().method_7960()) return;

        // Hotbar slots 36..44 move to the main inventory 9..35, and main slots move to the hotbar
        // 36..44. The upper bound "to" is exclusive.
        boolean fromHotbar = slotId >= 36;          // hotbar -> main inventory, otherwise -> hotbar
        int from = fromHotbar ? 9 : 36, to = fromHotbar ? 36 : 45;
        int id = menu.field_7763;
        int ecEnd = rows * 9;

        // never treat an Ender Chest slot as the source
        if (src < ecEnd) return;

        // pick the stack up
        send(mc, id, src, 0, class_1713.field_7790);

        // 1) hand out onto matching partial stacks
        for (int t = from; t < to && !menu.method_34255().method_7960(); t++) {
            int idx = rows * 9 - 9 + t;
            if (idx < ecEnd) continue; // never move items onto EC slots
            class_1799 it = menu.method_7611(idx).method_7677();
            if (!it.method_7960() && class_1799.method_31577(it, menu.method_34255())
                    && it.method_7947() < it.method_7914()) {
                send(mc, id, idx, 0, class_1713.field_7790);
            }
        }
        // 2) hand out onto empty slots
        for (int t = from; t < to && !menu.method_34255().method_7960(); t++) {
            int idx = rows * 9 - 9 + t;
            if (idx < ecEnd) continue; // never move items onto EC slots
            if (menu.method_7611(idx).method_7677().method_7960()) {
                send(mc, id, idx, 0, class_1713.field_7790);
            }
        }

        // 3) if still unplaced: put back into the source slot
        if (!menu.method_34255().method_7960()) {
            send(mc, id, src, 0, class_1713.field_7790);
        }
        syncCarried(mc); // cursor display follows the window
    }
}
