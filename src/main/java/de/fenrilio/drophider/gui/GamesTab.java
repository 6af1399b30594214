/*
 * Shows a scrollable list of twenty games beside a play area, advances the selected game each
 * frame with a capped time step, and routes clicks, scrolls and keys to it. Selection, list
 * scroll, pause, multiplayer view and the click-rate block are static, so they survive closing and
 * reopening the screen. The play-area rectangle and the clickable button list are rebuilt on every
 * render pass and read by the input handlers that follow. Games implementing MultiGame get a mode
 * bar and a lobby view that hand round creation, joining, leaving and starting to Party. Clicking
 * the play area too fast locks the current game for two minutes and shows an animated warning.
 */
package de.fenrilio.drophider.gui;

import com.google.gson.JsonObject;

import de.fenrilio.drophider.DropHiderConfig;
import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.emote.EmoteLink;
import de.fenrilio.drophider.games.Archery;
import de.fenrilio.drophider.games.Bricks;
import de.fenrilio.drophider.games.Clicker;
import de.fenrilio.drophider.games.ClickerAccess;
import de.fenrilio.drophider.games.Flappy;
import de.fenrilio.drophider.games.Flood;
import de.fenrilio.drophider.games.FourRow;
import de.fenrilio.drophider.games.Fx;
import de.fenrilio.drophider.games.Game;
import de.fenrilio.drophider.games.Game2048;
import de.fenrilio.drophider.games.HighLow;
import de.fenrilio.drophider.games.Lamps;
import de.fenrilio.drophider.games.Memory;
import de.fenrilio.drophider.games.Mines;
import de.fenrilio.drophider.games.MultiGame;
import de.fenrilio.drophider.games.NoteSeq;
import de.fenrilio.drophider.games.Reaction;
import de.fenrilio.drophider.games.Runner;
import de.fenrilio.drophider.games.Scores;
import de.fenrilio.drophider.games.Slide;
import de.fenrilio.drophider.games.Snake;
import de.fenrilio.drophider.games.SnakeArena;
import de.fenrilio.drophider.games.TicTac;
import de.fenrilio.drophider.games.Whack;
import de.fenrilio.drophider.games.WordGuess;
import de.fenrilio.drophider.games.net.Party;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;

/** The games list + drawing area, with multiplayer rounds between people who have the mod. */
public class GamesTab extends DropHiderTabScreen {
    /**
     * Fixed order: a game's index here is its row in the list, its value in selected and its slot
     * in ICONS. The instances live as long as the class, so the same objects are reused every time
     * the screen opens.
     */
    private static final List<Game> GAMES = List.of(
            new Clicker(), new Snake(), new SnakeArena(), new Game2048(), new Mines(), new Flappy(),
            new Memory(), new Whack(), new Bricks(), new Runner(), new Archery(), new Reaction(),
            new NoteSeq(), new HighLow(), new WordGuess(), new TicTac(), new FourRow(), new Slide(), new Lamps(), new Flood()
    );

    /**
     * Paired with GAMES by index; drawing uses i % ICONS.length, so a game added without an icon
     * borrows one from the start of the array instead of failing.
     */
    private static final class_1799[] ICONS = {
            new class_1799(class_1802.field_8687), new class_1799(class_1802.field_8777), new class_1799(class_1802.field_8463),
            new class_1799(class_1802.field_8397), new class_1799(class_1802.field_8626), new class_1799(class_1802.field_8153),
            new class_1799(class_1802.field_8449), new class_1799(class_1802.field_8681), new class_1799(class_1802.field_20390),
            new class_1799(class_1802.field_8045), new class_1799(class_1802.field_8102), new class_1799(class_1802.field_8230),
            new class_1799(class_1802.field_8643), new class_1799(class_1802.field_8477), new class_1799(class_1802.field_8674),
            new class_1799(class_1802.field_8802), new class_1799(class_1802.field_8197), new class_1799(class_1802.field_8118),
            new class_1799(class_1802.field_8865), new class_1799(class_1802.field_19058)
    };

    /**
     * Index into GAMES. It is changed only by a list click or by focus, and it keeps its value
     * across screen reopenings.
     */
    private static int selected;
    /**
     * Number of whole rows scrolled off the top; every render clamps it to the range 0 to
     * GAMES.size() minus the visible row count.
     */
    private static int listScroll;
    /**
     * Affects only solo play: while a multiplayer round is running, updates continue and the
     * overlay is hidden whatever this flag says.
     */
    private static boolean paused;
    private static final int LIST_W = 104;
    /**
     * Row pitch; each card is drawn ROW - 2 high, which leaves a 2 px gap between rows.
     */
    private static final int ROW = 24;
    /**
     * Timestamp of the previous frame; init resets it so the first frame after opening does not
     * see the time the screen was closed.
     */
    private long lastNs;

    /**
     * A block triggers only when more than this many play-area clicks fall inside the last 1000 ms
     * for one game.
     */
    private static final int MAX_CPS = 20;
    private static final long BLOCK_MS = 2 * 60_000L;
    /**
     * Click timestamps for the game held in clicksFor, oldest first.
     */
    private static final ArrayDeque<Long> CLICKS = new ArrayDeque<>();
    /**
     * Unlock time in epoch milliseconds for each blocked game instance; entries are overwritten on
     * re-block and never removed, so an expired entry simply compares as past.
     */
    private static final Map<Game, Long> BLOCKED = new IdentityHashMap<>();
    private static Game clicksFor;
    /**
     * Start time of the warning animation, reset by every rejected click or key so the pop
     * replays.
     */
    private static long popAt;

    /**
     * Play-area rectangle computed during render and reused by the mouse and scroll handlers; it
     * stays zero until the first frame is drawn.
     */
    private int ax, ay, aw, ah;
    /**
     * True when the user picked the multiplayer side of the mode bar for the selected game.
     */
    private static boolean mpView;

    /** Registers every multiplayer game with Party; called once at client start. */
    public static void registerGames() {
        // Only games that implement MultiGame are passed on; solo-only games are skipped.
        for (Game gm : GAMES) if (gm instanceof MultiGame m) Party.registerGame(m);
    }

    public GamesTab(class_437 parent) { super(parent, Category.GAMES); }

    /** Selects the given game and switches to its multiplayer view. */
    public static void focus(String gameId) {
        // No break, so a duplicate id would end on the last match, and an unknown id leaves the
        // selection unchanged. Unlike a list click, this does not close the previously selected
        // game.
        for (int i = 0; i < GAMES.size(); i++) if (GAMES.get(i).id().equals(gameId)) selected = i;
        mpView = true;
        paused = false;
    }

    /** Pre-selects the game of an open lobby. */
    public static void prepareJoin(String lobbyId) {
        // An id that is not among the open lobbies does nothing.
        Party.Lobby l = Party.OPEN.get(lobbyId);
        if (l != null) focus(l.game());
    }

    /**
     * Null for solo-only games; every multiplayer branch below checks this first.
     */
    private MultiGame multi() { return game() instanceof MultiGame m ? m : null; }

    /** A multiplayer game without a running round shows the open-rounds list instead of itself. */
    private boolean lobbyShown() {
        // Requires the multiplayer view and no running round; once a round is active the game
        // itself is drawn and updated.
        MultiGame m = multi();
        return m != null && mpView && !m.mpActive();
    }

    @Override
    protected void method_25426() {
        addTabs();
        // Without this reset the first frame's dt would span the whole closed period, though the
        // 0.1 s cap in render would still limit it.
        lastNs = System.nanoTime();
        Party.setTabOpen(true);
    }

    @Override
    public void method_25432() {
        // Every game is closed and any lobby is left, so no round continues after the screen goes
        // away.
        super.method_25432();
        for (Game g : GAMES) g.close();
        Party.leave();
        Party.setTabOpen(false);
    }

    private Game game() { return GAMES.get(selected); }

    public boolean method_25421() { return true; }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        super.method_25394(g, mouseX, mouseY, partialTick);

        long now = System.nanoTime();
        // Caps the step at 0.1 s; after a 2 s stall the game advances 0.1 s, not 2 s, so
        // physics-based games do not jump.
        double dt = Math.min(0.1, (now - lastNs) / 1e9);
        lastNs = now;
        boolean mpRun = multi() != null && multi().mpActive();
        // An active multiplayer round ignores pause, but a block still stops it, and the lobby
        // view never updates the game.
        if (!blocked() && (!paused || mpRun) && !lobbyShown()) game().update(dt);

        int listH = cb() - ct() - 12;
        // At least one row counts as visible. For example, listH 230 gives 230 / 24 = 9 rows, so
        // listScroll is capped at 20 - 9 = 11; if every game fits, the negative bound is lifted
        // back to 0.
        int visible = Math.max(1, listH / ROW);
        listScroll = Math.max(0, Math.min(listScroll, GAMES.size() - visible));

        g.method_44379(cl(), ct(), cl() + LIST_W, ct() + listH);
        // Rows start listScroll rows above the top so that the scrolled-to row lands at the top.
        int y = ct() - listScroll * ROW;
        for (int i = 0; i < GAMES.size(); i++) {
            Game gm = GAMES.get(i);
            boolean on = i == selected;
            // The extra check against the list bounds stops rows scrolled out of view from showing
            // hover.
            boolean hv = mouseX >= cl() && mouseX < cl() + LIST_W && mouseY >= y && mouseY < y + ROW - 2
                    && mouseY >= ct() && mouseY < ct() + listH;
            Theme.box(g, cl(), y, LIST_W, ROW - 2, on ? Theme.CARD_ON : hv ? Theme.CARD_HOVER : Theme.CARD,
                    on ? Theme.CARD_ON_EDGE : Theme.CARD_EDGE);
            g.method_51427(ICONS[i % ICONS.length], cl() + 3, y + 3);
            g.method_51433(this.field_22793, this.field_22793.method_27523(gm.name(), LIST_W - 24), cl() + 22, y + 2,
                    on ? Theme.TEXT : Theme.MUTED, false);
            long best = Scores.best(gm.id());
            // Clicker shows its live count rather than a record. For the others a best score of 0
            // counts as no record and shows a dash.
            String sub = gm instanceof Clicker ? Clicker.fmt(clickerCount())
                    : best == 0 ? "–" : I18n.t("Rekord ") + best + gm.unit();
            g.method_51433(this.field_22793, this.field_22793.method_27523(sub, LIST_W - 24), cl() + 22, y + 12,
                    Theme.FAINT, false);
            y += ROW;
        }
        g.method_44380();
        if (GAMES.size() > visible) {
            // Thumb height is proportional to the visible share, at least 12 px. With listH 230
            // and 9 of 20 rows, th = 103 and ty moves through 127 px as listScroll goes from 0 to
            // 11.
            int th = Math.max(12, listH * visible / GAMES.size());
            int ty = ct() + (listH - th) * listScroll / Math.max(1, GAMES.size() - visible);
            g.method_25294(cl() + LIST_W + 2, ct(), cl() + LIST_W + 3, ct() + listH, 0x30FFFFFF);
            g.method_25294(cl() + LIST_W + 1, ty, cl() + LIST_W + 4, ty + th, Theme.ACCENT);
        }

        // Recomputed every frame, so a window resize takes effect on the next draw. The input
        // handlers rely on these values.
        ax = cl() + LIST_W + 8;
        ay = ct();
        aw = cw() - LIST_W - 8;
        ah = cb() - ct() - 12;
        // Cleared before any button is drawn, so only buttons drawn this frame are clickable;
        // button() re-adds the enabled ones.
        hits.clear();

        if (multi() != null) {
            renderMpBar(g, mouseX, mouseY);
            // The mode bar takes 22 px off the top of the area for every multiplayer game,
            // including in solo view.
            ay += 22;
            ah -= 22;
        }
        if (lobbyShown()) {
            renderLobby(g, mouseX, mouseY);
            g.method_51433(this.field_22793, this.field_22793.method_27523(
                    I18n.t("Mehrspieler: nur mit Spielern auf diesem Server, die MULTIMOD haben"), aw),
                    ax, cb() - 9, Theme.FAINT, false);
            // Early return: in lobby view the game is neither drawn nor given help text.
            return;
        }

        g.method_44379(ax - 2, ay - 2, ax + aw + 2, ay + ah + 2);
        game().render(g, this.field_22793, ax, ay, aw, ah, mouseX, mouseY);
        g.method_44380();
        // The block overlay has priority over the pause overlay, and neither appears over the
        // lobby.
        if (blocked()) renderBlocked(g);
        else if (paused && !mpRun) {
            g.method_25294(ax, ay, ax + aw, ay + ah, 0xA0000000);
            Fx.banner(g, this.field_22793, ax, ay, aw, ah, I18n.t("Pause"), I18n.t("P oder Klick = weiter"), Theme.ACCENT, 1f);
        }
        g.method_51433(this.field_22793, this.field_22793.method_27523(game().help(), aw), ax, cb() - 9, Theme.FAINT, false);
    }

    /**
     * Each entry holds x, y, w, h as Integers and the Runnable at index 4, in the order the click
     * handler unpacks them.
     */
    private final List<Object[]> hits = new ArrayList<>();

    private void button(class_332 g, int x, int y, int w, int h, String label, boolean on, boolean enabled,
                        int mx, int my, Runnable action) {
        boolean hv = enabled && mx >= x && mx < x + w && my >= y && my < y + h;
        Theme.box(g, x, y, w, h, on ? Theme.CARD_ON : !enabled ? Theme.BUTTON_OFF
                : hv ? Theme.BUTTON_HOVER : Theme.BUTTON, on ? Theme.ACCENT : Theme.BUTTON_EDGE);
        g.method_25300(this.field_22793, label, x + w / 2, y + (h - 8) / 2,
                !enabled ? Theme.FAINT : on ? Theme.ACCENT : Theme.TEXT);
        // Disabled buttons are drawn but never registered, which is what makes them unclickable.
        if (enabled) hits.add(new Object[]{x, y, w, h, action});
    }

    /**
     * Button width is the label's text width plus 14 px padding.
     */
    private int bw(String s) { return this.field_22793.method_1727(s) + 14; }

    private void renderMpBar(class_332 g, int mx, int my) {
        MultiGame m = multi();
        int x = ax, y = ay;
        String soloLabel = I18n.t("Allein");
        String multiLabel = I18n.t("Mehrspieler");
        boolean inRound = m.mpActive();
        // Solo is disabled while a round runs, so a player cannot drop out of an active round from
        // here; choosing it also leaves any lobby.
        button(g, x, y, bw(soloLabel), 16, soloLabel, !mpView && !inRound, !inRound, mx, my, () -> {
            mpView = false;
            Party.leave();
        });
        x += bw(soloLabel) + 3;
        button(g, x, y, bw(multiLabel), 16, multiLabel, mpView || inRound, true, mx, my, () -> mpView = true);
        x += bw(multiLabel) + 8;

        String info;
        if (Party.inLobby()) {
            // Shows member count, mode and host status, plus a Leave button pinned to the right
            // edge.
            info = Party.MEMBERS.size() + " " + I18n.t("Spieler") + " · "
                    + (Party.isCoop() ? I18n.t("Zusammen") : I18n.t("Gegeneinander"))
                    + (Party.isHost() ? " · " + I18n.t("du bist Host") : "");
            String lv = I18n.t("Verlassen");
            button(g, ax + aw - bw(lv), y, bw(lv), 16, lv, false, true, mx, my, Party::leave);
        } else info = mpView ? I18n.t("Relay: ") + EmoteLink.status() : "";
        String note = Party.note();
        // A non-empty Party note replaces the status text and switches to the accent colour.
        if (!note.isEmpty()) info = note;
        // The text width stops 70 px short of the right edge, leaving room for the Leave button.
        g.method_51433(this.field_22793, this.field_22793.method_27523(info, ax + aw - x - 70),
                x, y + 4, note.isEmpty() ? Theme.MUTED : Theme.ACCENT_SOFT, false);
    }

    private void renderLobby(class_332 g, int mx, int my) {
        MultiGame m = multi();
        Theme.box(g, ax, ay, aw, ah, Theme.CARD, Theme.CARD_EDGE);
        int x = ax + 10, y = ay + 8;
        boolean connected = EmoteLink.connected();

        // Outside a lobby, this branch lists open rounds and offers create buttons; inside a
        // lobby, the code below shows the member list and start controls.
        if (!Party.inLobby()) {
            g.method_51433(this.field_22793, I18n.t("Offene Runden: ") + m.name(), x, y, Theme.TEXT, false);
            y += 14;
            int n = 0;
            for (Party.Lobby l : Party.OPEN.values()) {
                // Only lobbies for the selected game are listed. Listing stops once fewer than 60
                // px remain above the bottom buttons, and there is no scrolling to reach the rest.
                if (!l.game().equals(m.id())) continue;
                if (y > ay + ah - 60) break;
                Theme.box(g, x, y, aw - 20, 20, Theme.SURFACE, Theme.CARD_EDGE);
                String t = l.hostName() + " · " + (l.coop() ? I18n.t("Zusammen") : I18n.t("Gegeneinander"))
                        + " · " + l.count() + "/" + l.max();
                g.method_51433(this.field_22793, t, x + 6, y + 6, Theme.TEXT, false);
                String j = l.started() ? I18n.t("läuft") : l.count() >= l.max() ? I18n.t("voll")
                        : I18n.t("Beitreten");
                // Joining is possible only for a round that has not started and is below its
                // maximum.
                boolean can = !l.started() && l.count() < l.max();
                // The id is copied into a local so the button's lambda keeps this lobby's id.
                String id = l.id();
                button(g, x + aw - 20 - bw(j) - 3, y + 2, bw(j), 16, j, false, can, mx, my,
                        () -> Party.join(id));
                y += 23;
                n++;
            }
            if (n == 0) {
                g.method_51433(this.field_22793, connected
                        ? I18n.t("Noch keine offene Runde auf diesem Server – eröffne eine!")
                        : I18n.t("Nicht verbunden – Mehrspieler geht nur auf Servern (Relay: ") + EmoteLink.status() + ")",
                        x, y + 2, Theme.FAINT, false);
                y += 16;
            }

            // Create buttons are anchored to the bottom and stay disabled while not connected; the
            // co-op one appears only if the game supports co-op.
            int by = ay + ah - 46;
            String vs = I18n.t("Runde eröffnen: Gegeneinander");
            String co = I18n.t("Runde eröffnen: Zusammen");
            button(g, x, by, bw(vs), 18, vs, false, connected, mx, my, () -> Party.create(m, false));
            if (m.supportsCoop())
                button(g, x + bw(vs) + 6, by, bw(co), 18, co, false, connected, mx, my, () -> Party.create(m, true));
            String inv = I18n.t("Einladungen im Chat: ") + (DropHiderConfig.gameInvites ? I18n.t("an") : I18n.t("aus"));
            button(g, x, by + 24, bw(inv), 16, inv, DropHiderConfig.gameInvites, true, mx, my, () -> {
                DropHiderConfig.gameInvites = !DropHiderConfig.gameInvites;
                DropHiderConfig.save();
            });
            return;
        }

        boolean host = Party.isHost();
        // The first entry of MEMBERS is taken as the host's name, matching the "(Host)" tag on
        // index 0 below, so both depend on MEMBERS keeping the host first.
        String hn = Party.MEMBERS.values().stream().findFirst().orElse("?");
        g.method_51433(this.field_22793,
                (host ? I18n.t("Deine Runde: ") : I18n.t("Runde von ") + hn + ": ") + m.name() + " · "
                        + (Party.isCoop() ? I18n.t("Zusammen") : I18n.t("Gegeneinander")), x, y, Theme.ACCENT, false);
        y += 16;
        int i = 0;
        for (Map.Entry<UUID, String> e : Party.MEMBERS.entrySet()) {
            if (y > ay + ah - 60) break;
            // Each member's swatch uses the SnakeArena colour for its position, so colours follow
            // join order.
            g.method_25294(x, y + 1, x + 6, y + 7, SnakeArena.color(i));
            g.method_51433(this.field_22793, e.getValue() + (i == 0 ? "  (Host)" : ""), x + 10, y, Theme.TEXT, false);
            y += 11;
            i++;
        }
        if (Party.MEMBERS.isEmpty())
            g.method_51433(this.field_22793, I18n.t("Trete bei …"), x, y, Theme.FAINT, false);

        int by = ay + ah - 28;
        if (host) {
            int bx = x;
            if (m.hasBots()) {
                String bl = I18n.t("Bots: ") + SnakeArena.bots();
                g.method_51433(this.field_22793, bl, bx, by + 5, Theme.TEXT, false);
                bx += this.field_22793.method_1727(bl) + 6;
                // Bot count changes go through SnakeArena's setter.
                button(g, bx, by, 16, 18, "−", false, true, mx, my, () -> SnakeArena.bots(SnakeArena.bots() - 1));
                button(g, bx + 18, by, 16, 18, "+", false, true, mx, my, () -> SnakeArena.bots(SnakeArena.bots() + 1));
                bx += 42;
            }
            int count = Party.MEMBERS.size();
            // Starting needs a second member, or at least one bot in a game that has bots.
            boolean can = count >= 2 || (m.hasBots() && SnakeArena.bots() > 0);
            String st = I18n.t("Starten");
            button(g, bx, by, bw(st) + 10, 18, st, true, can, mx, my, () -> {
                JsonObject options = new JsonObject();
                // The bot count is sent with the start options only for games that use bots.
                if (m.hasBots()) options.addProperty("bots", SnakeArena.bots());
                Party.start(options);
            });
            if (!can) g.method_51433(this.field_22793, I18n.t("Warte auf Mitspieler …"), bx + bw(st) + 18, by + 5,
                    Theme.FAINT, false);
        } else g.method_51433(this.field_22793, I18n.t("Warte, bis der Host startet …"), x, by + 5, Theme.FAINT, false);
    }

    /**
     * 0 for a game that was never blocked, which is always in the past.
     */
    private static long blockedUntil() { return BLOCKED.getOrDefault(GAMES.get(selected), 0L); }

    private static boolean blocked() { return System.currentTimeMillis() < blockedUntil(); }

    private void renderBlocked(class_332 g) {
        long now = System.currentTimeMillis();
        g.method_25294(ax, ay, ax + aw, ay + ah, 0xB0000000);
        String msg = I18n.t("Cheaten ist nicht! 😉 Erhoff dir bloß nichts!");
        // Rounds the remaining time up to whole seconds: 61,001 ms left gives (61001 + 999) / 1000
        // = 62, shown as 1:02.
        long left = Math.max(0, (blockedUntil() - now + 999) / 1000);
        String sub = I18n.t("Dieses Spiel gesperrt – noch ") + (left / 60) + ":" + String.format("%02d", left % 60);

        // age is the seconds since the last trigger, and pop is evaluated at age / 0.35. fit
        // scales the message to the area width minus 24 px, capped at 1.6.
        float age = (now - popAt) / 1000f;
        float pop = Fx.easeOutBack(age / 0.35f);
        float fit = Math.min(1.6f, (aw - 24f) / Math.max(1, this.field_22793.method_1727(msg)));
        float sc = Math.max(0.01f, pop * fit);
        // The wobble is a 40 rad/s sine with an amplitude of 0.06 rad that fades linearly to zero
        // over the first 0.8 s.
        float wob = age < 0.8f ? (float) Math.sin(age * 40) * 0.06f * (1 - age / 0.8f) : 0f;
        // The panel is wide enough for the scaled message or the subtitle, whichever is wider,
        // plus 20 px.
        int tw = Math.max(Math.round(this.field_22793.method_1727(msg) * fit),
                this.field_22793.method_1727(sub)) + 20;

        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(ax + aw / 2f, ay + ah / 2f);
        pose.rotate(wob);
        // Floors of 0.01 keep the scale from reaching zero while the pop value is near zero.
        pose.scale(Math.max(0.01f, pop), Math.max(0.01f, pop));
        g.method_25294(-tw / 2, -24, tw / 2, 24, 0xF0141418);
        g.method_25294(-tw / 2, -24, tw / 2, -22, 0xFFFF5F57);
        g.method_25294(-tw / 2, 22, tw / 2, 24, 0xFFFF5F57);
        pose.pushMatrix();
        pose.translate(0, -6);
        // Dividing by pop cancels the outer scale, so the message ends up at pop × fit overall,
        // while the subtitle and panel use pop alone.
        pose.scale(sc / Math.max(0.01f, pop), sc / Math.max(0.01f, pop));
        g.method_51433(this.field_22793, msg, -this.field_22793.method_1727(msg) / 2, -4, 0xFFFF5F57, true);
        pose.popMatrix();
        g.method_51433(this.field_22793, sub, -this.field_22793.method_1727(sub) / 2, 9, 0xFFB8BCC6, false);
        pose.popMatrix();
    }

    private static double clickerCount() {
        return ClickerAccess.emeralds();
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Buttons are checked first and the first hit wins; the click is consumed and plays a
        // sound, so it never reaches the game.
        for (Object[] hit : new ArrayList<>(hits)) {
            int hx = (int) hit[0], hy = (int) hit[1], hw = (int) hit[2], hh = (int) hit[3];
            if (event.comp_4798() >= hx && event.comp_4798() < hx + hw && event.comp_4799() >= hy && event.comp_4799() < hy + hh) {
                ((Runnable) hit[4]).run();
                Fx.sound(class_3417.field_15015, 1f, 0.4f);
                return true;
            }
        }
        // In lobby view, clicks on empty parts of the area are swallowed.
        if (lobbyShown() && event.comp_4798() >= ax && event.comp_4798() < ax + aw
                && event.comp_4799() >= ay && event.comp_4799() < ay + ah) return true;
        int listH = cb() - ct() - 12;
        if (event.comp_4798() >= cl() && event.comp_4798() < cl() + LIST_W
                && event.comp_4799() >= ct() && event.comp_4799() < ct() + listH) {
            // Row under the pointer plus the scroll offset; a click 50 px below the top with
            // listScroll 3 gives 50 / 24 = 2, so index 5.
            int i = (int) ((event.comp_4799() - ct()) / (double) ROW) + listScroll;
            if (i >= 0 && i < GAMES.size()) {
                // Switching games closes the old one, unpauses, leaves any lobby and returns to
                // solo view; re-clicking the selected row changes nothing.
                if (selected != i) {
                    game().close();
                    paused = false;
                    if (Party.inLobby()) Party.leave();
                    mpView = false;
                }
                selected = i;
            }
            return true;
        }
        // While paused, a click in the area only resumes play and is not passed to the game.
        if (paused && event.comp_4798() >= ax && event.comp_4798() < ax + aw
                && event.comp_4799() >= ay && event.comp_4799() < ay + ah) {
            paused = false;
            return true;
        }
        if (event.comp_4798() >= ax && event.comp_4798() < ax + aw
                && event.comp_4799() >= ay && event.comp_4799() < ay + ah) {
            long now = System.currentTimeMillis();
            // While blocked, clicks only restart the warning animation.
            if (blocked()) {
                popAt = now;
                return true;
            }
            // Click history is per game; switching games discards the old timestamps.
            if (clicksFor != game()) {
                CLICKS.clear();
                clicksFor = game();
            }
            CLICKS.addLast(now);
            while (!CLICKS.isEmpty() && now - CLICKS.peekFirst() >= 1000) CLICKS.pollFirst();
            // The 21st click inside one second blocks this game for BLOCK_MS and clears the
            // history, so counting starts fresh when the block ends.
            if (CLICKS.size() > MAX_CPS) {
                CLICKS.clear();
                BLOCKED.put(game(), now + BLOCK_MS);
                popAt = now;
                Fx.sound(class_3417.field_15008, 1f, 0.8f);
                return true;
            }
            if (game().click(event.comp_4798(), event.comp_4799(), event.method_74245())) return true;
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25401(double mx, double my, double sx, double sy) {
        // The list zone includes the 6 px scrollbar strip. Each event moves one row using the sign
        // of sy; the upper bound is enforced at the next render.
        if (mx >= cl() && mx < cl() + LIST_W + 6 && my >= ct() && my < cb()) {
            listScroll = Math.max(0, listScroll - (int) Math.signum(sy));
            return true;
        }
        // Wheel input over a blocked game, or anywhere while the lobby shows, is swallowed.
        if (blocked() && mx >= ax && mx < ax + aw && my >= ay && my < ay + ah) return true;
        if (lobbyShown()) return true;
        if (game().scroll(mx, my, sy)) return true;
        return super.method_25401(mx, my, sx, sy);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // While blocked, every key except 256 is swallowed and restarts the warning animation.
        if (event.comp_4795() != 256 && blocked()) {
            popAt = System.currentTimeMillis();
            return true;
        }
        // In lobby view, keys other than 256 skip the game and go straight to the base screen.
        if (lobbyShown() && event.comp_4795() != 256) return super.method_25404(event);
        if (event.comp_4795() == 80 && multi() != null && multi().mpActive()) return true; // online: no pause
        // Key 80 toggles pause except for WordGuess and Clicker, which receive it through
        // game().key instead.
        if (event.comp_4795() == 80 && !(game() instanceof WordGuess) && !(game() instanceof Clicker)) {
            paused = !paused;
            return true;
        }
        // While paused outside a running round, every key except 256 is swallowed.
        if (paused && event.comp_4795() != 256 && !(multi() != null && multi().mpActive())) return true;
        // Key 256 is never offered to the game, so it always reaches the base screen.
        if (event.comp_4795() != 256 && game().key(event.comp_4795())) return true;
        return super.method_25404(event);
    }
}
