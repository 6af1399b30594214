/*
 * Runs a real-time snake match on a W×H grid in which every live snake advances one cell per fixed
 * tick, with food, scoring, respawns, optional coop lives and AI bots. setup() builds the snake
 * list and begin() spawns the snakes and food; after that, update() drives step(), which resolves
 * moves and collisions and calls die() and topUpFood(). State is shared through the snakes list
 * and the food array, both indexed by cell = y*W + x, and each snake's id is its index in the
 * list. In multiplayer only the host runs step() and broadcasts state(); clients send direction
 * commands and rebuild everything through apply().
 */
package de.fenrilio.drophider.games;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.games.net.Party;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;

/**
 * Snake-Arena: 34×20-Feld, alle Schlangen bewegen sich gleichzeitig im Takt.
 *  - Kopf in einen Körper oder gegen den Rand = tot; Kopf-an-Kopf = beide tot; wer in den
 *    Körper einer anderen Schlange fährt, bringt deren Besitzer 5 Punkte.
 *  - Futter: roter Apfel (+1), Goldapfel (+3); ab Länge 80 wächst man nicht mehr.
 *  - Mit Bots spielbar: die Bots sind echte KI-Schlangen (Futtersuche + Sicherheitscheck:
 *    nur Züge, durch die noch genug Platz ist, um nicht einzuschließen).
 *  - Mehrspieler: Host simuliert, Clients senden nur Richtungsbefehle und
 *    erhalten den ganzen Spielzustand.
 */
public final class SnakeArena implements MultiGame {

    static final int W = 34;
    static final int H = 20;
    /**
     * Cells are numbered row by row, so cell = y*W + x, giving 0..679; every per-cell array and
     * the network encoding rely on this layout.
     */
    static final int CELLS = W * H;
    static final int MAX_LEN = 80;
    /**
     * TICK is the seconds per movement step (8 steps per second), ROUND is the round length in
     * seconds and RESPAWN is the seconds a dead snake waits.
     */
    static final float TICK = 0.125f;
    static final float ROUND = 120f;
    static final float RESPAWN = 3f;

    // Richtungen: 0=rechts 1=unten 2=links 3=oben
    static final int[] DX = {1, 0, -1, 0};
    static final int[] DY = {0, 1, 0, -1};
    /**
     * Picked by snake id modulo the length, so ids from 8 upward reuse the colors of lower ids.
     */
    static final int[] COLORS = {-10825606, -11557889, Theme.ACCENT, -2073888, -41129, -10821424, -5197569, -2039718};

    private static final class_1799 APPLE = new class_1799(class_1802.field_8279);
    private static final class_1799 GOLD = new class_1799(class_1802.field_8463);
    /**
     * Static, so it is shared by all instances and keeps its value across resets; bots(int) clamps
     * it to 0..6.
     */
    private static int botsSetting = 3;

    /**
     * id equals the snake's index in snakes and is also stored as id+1 in occupancy arrays, so 0
     * can mean empty; q holds queued human turns, capped at 3 by steer and mpMessage; grow counts
     * cells still to add at the tail; out means no more respawns in coop; skill is only set for
     * bots.
     */
    static final class Snake {
        int id;
        UUID owner;
        String name;
        int color;
        boolean bot, alive, out;
        final ArrayDeque<Integer> body = new ArrayDeque<>(); // Zellen, [0] = Kopf
        int dir;
        final ArrayDeque<Integer> q = new ArrayDeque<>();
        int grow, score;
        float respawn;
        float skill;
    }

    private final List<Snake> snakes = new ArrayList<>();
    /**
     * 0 means empty, 1 a red apple and 2 a golden apple.
     */
    private final byte[] food = new byte[CELLS];
    private final Fx fx = new Fx();

    private Random rnd = new Random();
    private boolean running, over, mp, host, coop, record;
    /**
     * acc collects frame time until a whole TICK is due, left is the round time remaining and
     * overT counts the time since finish().
     */
    private float acc, left, overT;
    private int lives, myId = 0, bots;
    private UUID me;
    private JsonObject lastOpts = new JsonObject();
    private List<Snake> ranking = List.of();
    /**
     * Board origin and cell size, written by render() and read by px() and py().
     */
    private float ox, oy, cs = 8;

    public SnakeArena() {
        reset();
    }

    @Override public String id() { return "snakearena"; }
    @Override public String name() { return I18n.t("Snake-Arena"); }
    @Override public String help() {
        return mp ? I18n.t("Pfeile/WASD lenken · Kopf in Körper = tot · Abschuss +5 · Goldapfel +3")
                : I18n.t("Pfeile/WASD · Leertaste = Start · Mausrad = Anzahl Bots · gegen Bot-Schlangen");
    }
    @Override public int maxPlayers() { return 6; }
    @Override public boolean hasBots() { return true; }

    public static int color(int i) { return COLORS[i % COLORS.length]; }
    public static int bots() { return botsSetting; }
    public static void bots(int n) { botsSetting = Math.max(0, Math.min(6, n)); }

    @Override
    public void reset() {
        coop = false;
        host = false;
        mp = false;
        // Solo rounds always place the player at index 0, because setup lists humans before bots.
        myId = 0; // alone the own snake is the first one again, whatever seat the last online round gave
        rnd = new Random();
        // Each entry is an {owner UUID, display name} pair; solo uses a null owner.
        List<Object[]> solo = new ArrayList<>();
        solo.add(new Object[]{null, I18n.t("Du")});
        // Snakes are only created here; they get bodies later, when begin() calls spawn().
        setup(solo, botsSetting);
        record = false;
        over = false;
        running = false;
    }

    /**
     * Gives ids consecutively, humans first and bots after them, so id == list index, which
     * step(), apply() and the per-id arrays all assume.
     */
    private void setup(List<Object[]> players, int nBots) {
        snakes.clear();
        Arrays.fill(food, (byte) 0);
        int i = 0;
        for (Object[] p : players) {
            Snake s = new Snake();
            s.id = i;
            s.owner = (UUID) p[0];
            s.name = (String) p[1];
            s.color = COLORS[i % COLORS.length];
            snakes.add(s);
            i++;
        }
        for (int b = 0; b < nBots; b++) {
            Snake s = new Snake();
            s.id = i;
            s.bot = true;
            s.name = "Bot " + (b + 1);
            s.color = COLORS[i % COLORS.length];
            // Bot skill is uniform in 0.55..0.95; think() uses it for danger avoidance and for how
            // often it chases food.
            s.skill = 0.55f + rnd.nextFloat() * 0.4f;
            snakes.add(s);
            i++;
        }
        bots = nBots;
        left = ROUND;
        overT = 0;
        acc = 0;
        // Coop lives form one team pool: 2 plus 2 per human, so 3 humans start with 8.
        lives = coop ? 2 + players.size() * 2 : 0;
        ranking = List.of();
        fx.clear();
    }

    private void begin() {
        for (Snake s : snakes) spawn(s);
        topUpFood();
        running = true;
        over = false;
        Fx.sound(class_3417.field_14622, 1.4f, 0.6f);
    }

    /**
     * A cell counts as free only if it holds neither food nor any snake segment; spawn and
     * topUpFood both use this check.
     */
    private boolean free(int cell) {
        if (food[cell] != 0) return false;
        for (Snake s : snakes) if (s.body.contains(cell)) return false;
        return true;
    }

    private void spawn(Snake s) {
        // Head x is drawn from 4..29 and y from 3..16; if all 300 tries fail, the snake is left
        // unchanged, and a dead snake whose respawn is already at or below zero is simply tried
        // again on the next step.
        for (int t = 0; t < 300; t++) {
            int x = 4 + rnd.nextInt(W - 8), y = 3 + rnd.nextInt(H - 6);
            int d = rnd.nextInt(4);
            boolean ok = true;
            // Checks 9 cells along the heading, from 3 in front of the head to 5 behind it, so the
            // new 4-cell body has room and a short gap ahead.
            for (int k = -3; k <= 5 && ok; k++) { // Körper plus Abstand vor und hinter der Schlange
                int cx = x - DX[d] * k, cy = y - DY[d] * k;
                if (cx < 0 || cy < 0 || cx >= W || cy >= H || !free(cy * W + cx)) ok = false;
            }
            if (!ok) continue;
            s.body.clear();
            // Lays the body backwards from the head against direction d, so the head faces its
            // heading.
            for (int k = 0; k < 4; k++) s.body.addLast((y - DY[d] * k) * W + (x - DX[d] * k));
            s.dir = d;
            s.q.clear();
            s.alive = true;
            s.grow = 0;
            return;
        }
    }

    private void topUpFood() {
        // Food target grows with the number of snakes, e.g. 6 snakes → 6 items; each new item is
        // gold with 8% chance, and at most 500 random cells are tried per call.
        int target = 3 + snakes.size() / 2;
        int have = 0;
        for (byte b : food) if (b != 0) have++;
        for (int t = 0; have < target && t < 500; t++) {
            int c = rnd.nextInt(CELLS);
            if (free(c)) {
                food[c] = (byte) (rnd.nextFloat() < 0.08f ? 2 : 1);
                have++;
            }
        }
    }

    // ---- Takt -----------------------------------------------------------

    @Override
    public void update(double dt) {
        fx.update(dt);
        if (over) {
            overT += dt;
            return;
        }
        if (!running) return;
        // The countdown also runs on clients so the display moves between updates; each received
        // state overwrites it.
        left = Math.max(0, left - (float) dt);
        if (mp && !host) return; // Client: nur darstellen

        acc += dt;
        // Fixed-step loop: dt 0.3 with acc 0 runs two steps and carries 0.05 over to the next
        // frame.
        while (acc >= TICK && running) {
            acc -= TICK;
            step();
        }
        boolean humansLeft = false;
        for (Snake s : snakes) if (!s.bot && !s.out) humansLeft = true;
        // A round ends when the time runs out or, in coop, when every human snake is out.
        if (running && (left <= 0 || (coop && !humansLeft))) finish();
    }

    private void step() {
        // Wiedergeburten
        for (Snake s : snakes) {
            if (!s.alive && !s.out) {
                // The timer keeps falling below zero while a spawn fails, so spawn is retried on
                // every later tick.
                s.respawn -= TICK;
                if (s.respawn <= 0) spawn(s);
            }
        }
        // Bots denken + anwenden
        for (Snake s : snakes) if (s.alive && s.bot) s.dir = think(s);
        for (Snake s : snakes) {
            if (!s.alive || s.bot) continue;
            // Drops queued turns that repeat or reverse the current direction and applies the
            // first remaining one; later entries stay queued for the next ticks.
            while (!s.q.isEmpty()) {
                int d = s.q.pollFirst();
                if (d != (s.dir + 2) % 4 && d != s.dir) { // nicht umkehren
                    s.dir = d;
                    break;
                }
            }
        }
        // Belegung (Schwanzzelle ist frei, wenn er nicht wächst)
        int[] occ = new int[CELLS];
        for (Snake s : snakes) {
            if (!s.alive) continue;
            int n = 0, len = s.body.size();
            for (int c : s.body) {
                // The tail cell is left out unless the snake is growing, because the tail leaves
                // it this tick, so following a tail closely is legal.
                if (n++ == len - 1 && s.grow == 0) break;
                occ[c] = s.id + 1;
            }
        }
        int[] nh = new int[snakes.size()];
        Snake[] killer = new Snake[snakes.size()];
        boolean[] dead = new boolean[snakes.size()];
        for (Snake s : snakes) {
            if (!s.alive) continue;
            int h = s.body.peekFirst();
            int x = h % W + DX[s.dir], y = h / W + DY[s.dir];
            // Leaving the board kills the snake without a killer, so no one scores.
            if (x < 0 || y < 0 || x >= W || y >= H) {
                dead[s.id] = true;
                continue;
            }
            nh[s.id] = y * W + x;
            if (occ[nh[s.id]] != 0) {
                dead[s.id] = true;
                Snake k = snakes.get(occ[nh[s.id]] - 1);
                // Hitting your own body gives no kill points; hitting another snake's body records
                // that snake as the killer.
                if (k != s) killer[s.id] = k;
            }
        }
        for (Snake a : snakes) for (Snake b : snakes) { // Kopf an Kopf = beide
            // Two snakes that both survived the body checks but move into the same cell both die;
            // killer stays null, so nobody scores.
            if (a.id < b.id && a.alive && b.alive && !dead[a.id] && !dead[b.id]
                    && nh[a.id] == nh[b.id]) dead[a.id] = dead[b.id] = true;
        }
        for (Snake s : snakes) {
            if (!s.alive) continue;
            if (dead[s.id]) {
                die(s, killer[s.id]);
                continue;
            }
            s.body.addFirst(nh[s.id]);
            if (s.grow > 0) s.grow--;
            else s.body.removeLast();
            byte f = food[nh[s.id]];
            if (f != 0) {
                food[nh[s.id]] = 0;
                int g = f == 2 ? 3 : 1;
                // Score is always added, but growth only while the result stays within MAX_LEN: at
                // length 79 an apple still grows to 80, a golden apple (79+3=82) adds only score.
                if (s.body.size() + g <= MAX_LEN) s.grow += g;
                s.score += g;
                if (s.id == myId) Fx.sound(f == 2 ? class_3417.field_14709 : class_3417.field_20614, 1.3f, 0.5f);
            }
        }
        topUpFood();
        // The host broadcasts the full state after every tick; clients never simulate.
        if (mp && host) Party.send(state());
    }

    private void die(Snake s, Snake killer) {
        s.alive = false;
        s.respawn = RESPAWN;
        // Körper zu Futter
        int n = 0;
        // Every other segment, starting at the head, becomes an apple if the cell is empty, so a
        // 7-cell body leaves up to 4 apples.
        for (int c : s.body) {
            if (n++ % 2 == 0 && food[c] == 0) food[c] = 1;
        }
        s.body.clear();
        if (killer != null) killer.score += 5;
        if (coop && !s.bot) {
            // Lives can only reach -1 here, which is clamped back to 0 and marks the dying human
            // out; with 8 lives the ninth human death takes someone out.
            lives--;
            if (lives < 0) {
                lives = 0;
                s.out = true; // endgültig raus → Team-Runde kann enden
            }
        }
        if (s.id == myId) {
            Fx.sound(class_3417.field_15152, 1.1f, 0.6f);
            fx.shake(4);
        }
    }

    private void finish() {
        running = false;
        over = true;
        overT = 0;
        // The ranking is a copy sorted by score, highest first, which the end banner reads; snakes
        // keeps its id order.
        List<Snake> r = new ArrayList<>(snakes);
        r.sort((a, b) -> Integer.compare(b.score, a.score));
        ranking = r;
        if (!mp) {
            // Only solo rounds submit a score; the result decides whether the record text and
            // sound appear.
            record = Scores.submit(id(), snakes.get(myId).score, false);
            Fx.sound(record ? class_3417.field_14709 : class_3417.field_14624, 1f, 0.8f);
        }
        if (mp && host) {
            JsonObject d = state();
            d.addProperty("k", "end");
            Party.send(d);
        }
    }

    // ---- Bot-KI ---------------------------------------------------------

    private boolean blocked(int cell, int[] occ) {
        // Unlike step's occupancy, tails are included here, so bots treat a moving tail as
        // blocked.
        return occ[cell] != 0; // Schwänze dürfen mitgezählt werden (leicht konservativ)
    }

    private int[] occupancy() {
        int[] occ = new int[CELLS];
        // Marks complete bodies of live snakes, tails included.
        for (Snake s : snakes) if (s.alive) for (int c : s.body) occ[c] = s.id + 1;
        return occ;
    }

    private int next(int cell, int d) {
        int x = cell % W + DX[d], y = cell / W + DY[d];
        // Returns -1 for moves off the board, which every caller checks before indexing.
        return x < 0 || y < 0 || x >= W || y >= H ? -1 : y * W + x;
    }

    /**
     * Breadth-first flood fill that counts cells reachable from start without crossing blocked
     * ones and stops once limit cells are counted, so the result is min(reachable, limit); the
     * start cell itself is counted without a check.
     */
    private int area(int start, int[] occ, int limit) {
        boolean[] seen = new boolean[CELLS];
        ArrayDeque<Integer> q = new ArrayDeque<>();
        q.add(start);
        seen[start] = true;
        int n = 0;
        while (!q.isEmpty() && n < limit) {
            int c = q.poll();
            n++;
            for (int d = 0; d < 4; d++) {
                int nb = next(c, d);
                if (nb >= 0 && !seen[nb] && !blocked(nb, occ)) {
                    seen[nb] = true;
                    q.add(nb);
                }
            }
        }
        return n;
    }

    private int think(Snake s) {
        int[] occ = occupancy();
        int head = s.body.peekFirst();
        // Gefahrenzellen der anderen Köpfe (direkte Nachbarn)
        boolean[] danger = new boolean[CELLS];
        // Any cell next to another live head is a possible head-to-head collision for the coming
        // tick.
        for (Snake o : snakes) if (o != s && o.alive) {
            int oh = o.body.peekFirst();
            for (int d = 0; d < 4; d++) {
                int nb = next(oh, d);
                if (nb >= 0) danger[nb] = true;
            }
        }
        // BFS nach Futter, danach den Weg bis zum ersten Schritt zurückverfolgen
        int[] from = new int[CELLS];
        Arrays.fill(from, -2);
        ArrayDeque<Integer> q = new ArrayDeque<>();
        from[head] = -1;
        q.add(head);
        int goal = -1;
        while (!q.isEmpty()) {
            int c = q.poll();
            if (c != head && food[c] != 0) {
                goal = c;
                break;
            }
            for (int d = 0; d < 4; d++) {
                int nb = next(c, d);
                // Breadth-first search toward the nearest food by step count; bots with skill
                // above 0.7 refuse a danger cell as their first step, while weaker bots ignore
                // danger.
                if (nb >= 0 && from[nb] == -2 && !blocked(nb, occ) && (!danger[nb] || !(s.skill > 0.7f) || c != head)) {
                    from[nb] = c;
                    q.add(nb);
                }
            }
        }
        int want = -1;
        if (goal >= 0) {
            int c = goal;
            while (from[c] != head && from[c] >= 0) c = from[c];
            for (int d = 0; d < 4; d++) if (next(head, d) == c) want = d;
        }
        // Sicherheit: Zielzelle braucht genug Luft (2 Felder mehr als der Körper, höchstens 60)
        int need = Math.min(s.body.size() + 2, 60);
        // With probability (1 - skill) * 0.12 the food move is skipped: skill 0.6 skips it 4.8% of
        // the time, skill 0.95 only 0.6%.
        if (want >= 0 && rnd.nextFloat() > (1 - s.skill) * 0.12f) {
            int nb = next(head, want);
            if (nb >= 0 && area(nb, occ, need) >= need) return want;
        }
        // Sonst: freie Richtung mit der meisten Luft, ungefährliche bevorzugt
        int best = s.dir, bestA = -1;
        for (int d = 0; d < 4; d++) {
            if (d == (s.dir + 2) % 4) continue;
            int nb = next(head, d);
            if (nb < 0 || blocked(nb, occ)) continue;
            // Each non-reversing open direction scores its reachable area up to 200, loses 40 next
            // to another head and gets 0..2 random jitter to break ties; if no direction
            // qualifies, the bot keeps its current direction.
            int a = area(nb, occ, 200) - (danger[nb] ? 40 : 0) + rnd.nextInt(3);
            if (a > bestA) {
                bestA = a;
                best = d;
            }
        }
        return best;
    }

    // ---- Mehrspieler ----------------------------------------------------

    @Override
    public void mpStart(boolean isHost, boolean isCoop, long seed, JsonObject opts,
                        Map<UUID, String> players, UUID self) {
        mp = true;
        host = isHost;
        coop = isCoop;
        me = self;
        lastOpts = opts;
        // The seed only drives the local Random; only the host simulates, and clients take all
        // positions from state messages.
        rnd = new Random(seed);
        List<Object[]> ps = new ArrayList<>();
        // Ids follow this map's iteration order, and apply() finds snakes by id, so host and
        // clients must see the players in the same order.
        for (Map.Entry<UUID, String> e : players.entrySet()) ps.add(new Object[]{e.getKey(), e.getValue()});
        // The bots option is clamped to 0..6 and defaults to 2 if absent.
        setup(ps, opts.has("bots") ? Math.max(0, Math.min(6, opts.get("bots").getAsInt())) : 2);
        myId = 0;
        // If self owns no snake, myId stays 0 and the view follows snake 0.
        for (Snake s : snakes) if (self.equals(s.owner)) myId = s.id;
        record = false;
        over = false;
        // Only the host spawns snakes and food; a client starts with empty bodies until the first
        // state message arrives.
        if (host) begin();
        else {
            running = true;
            Fx.sound(class_3417.field_14622, 1.4f, 0.6f);
        }
    }

    @Override
    public void mpMessage(UUID from, JsonObject d) {
        String k = d.get("k").getAsString();
        if (host && "dir".equals(k)) {
            // The & 3 keeps any received value within the four directions, and the cap of 3
            // matches steer().
            for (Snake s : snakes) if (from.equals(s.owner) && s.q.size() < 3) s.q.addLast(d.get("d").getAsInt() & 3);
        } else if (!host && ("st".equals(k) || "end".equals(k))) {
            apply(d);
            if ("end".equals(k)) finish();
        }
    }

    @Override
    public void mpPlayerLeft(UUID u) {
        for (Snake s : snakes) if (u.equals(s.owner) && !s.bot) {
            s.bot = true;
            s.owner = null;
            // 0.7 is not above the 0.7 threshold in think(), so a taken-over snake does not avoid
            // danger cells on its first step.
            s.skill = 0.7f;
            s.name = s.name + " (Bot)";
        }
    }

    @Override
    public void mpStop() {
        reset();
    }

    @Override
    public boolean mpActive() {
        return mp;
    }

    private static String enc(int cell) {
        // Two base-36 digits per cell: the last cell, 679, becomes 18 and 31, i.e. "iv"; two
        // digits cover up to 1295.
        return "" + Character.forDigit(cell / 36, 36) + Character.forDigit(cell % 36, 36);
    }

    private static int dec(String s, int i) {
        return Character.digit(s.charAt(i), 36) * 36 + Character.digit(s.charAt(i + 1), 36);
    }

    private JsonObject state() {
        JsonObject d = new JsonObject();
        d.addProperty("k", "st");
        // Times are sent as tenths of a second in whole numbers; apply() divides by 10 again.
        d.addProperty("t", Math.round(left * 10));
        d.addProperty("l", lives);
        JsonArray arr = new JsonArray();
        for (Snake s : snakes) {
            JsonArray e = new JsonArray();
            e.add(s.id);
            // Flag bits: 1 alive, 2 out, 4 bot.
            e.add((s.alive ? 1 : 0) | (s.out ? 2 : 0) | (s.bot ? 4 : 0));
            e.add(s.score);
            StringBuilder b = new StringBuilder();
            // Body cells are concatenated head first, so apply() can rebuild the deque in order.
            for (int c : s.body) b.append(enc(c));
            e.add(b.toString());
            e.add(Math.round(s.respawn * 10));
            arr.add(e);
        }
        d.add("s", arr);
        // Apples and golden apples go into separate strings so the food type needs no extra byte.
        StringBuilder f = new StringBuilder(), g = new StringBuilder();
        for (int c = 0; c < CELLS; c++) {
            if (food[c] == 1) f.append(enc(c));
            else if (food[c] == 2) g.append(enc(c));
        }
        d.addProperty("f", f.toString());
        d.addProperty("g", g.toString());
        return d;
    }

    private void apply(JsonObject d) {
        left = d.get("t").getAsInt() / 10f;
        lives = d.get("l").getAsInt();
        for (JsonElement el : d.getAsJsonArray("s")) {
            JsonArray e = el.getAsJsonArray();
            int id = e.get(0).getAsInt();
            // Ids outside the local list are ignored, so a mismatched message cannot index past
            // the list.
            if (id < 0 || id >= snakes.size()) continue;
            Snake s = snakes.get(id);
            int fl = e.get(1).getAsInt();
            boolean wasAlive = s.alive;
            s.alive = (fl & 1) != 0;
            s.out = (fl & 2) != 0;
            s.bot = (fl & 4) != 0;
            int oldScore = s.score;
            s.score = e.get(2).getAsInt();
            String b = e.get(3).getAsString();
            s.body.clear();
            for (int i = 0; i + 1 < b.length(); i += 2) s.body.addLast(dec(b, i));
            s.respawn = e.get(4).getAsInt() / 10f;
            // Clients get no direction in the state, so it is rebuilt as the move from the second
            // segment to the head; render uses it to place the eyes.
            if (s.body.size() >= 2) { // Blickrichtung (für die Augen) aus Kopf und 2. Segment
                int h = s.body.peekFirst();
                int n = s.body.stream().skip(1).findFirst().orElse(h);
                for (int k = 0; k < 4; k++) if (next(n, k) == h) s.dir = k;
            }
            // Clients trigger their own death and eating sounds here, because they never run die()
            // or step().
            if (id == myId) {
                if (wasAlive && !s.alive) {
                    Fx.sound(class_3417.field_15152, 1.1f, 0.6f);
                    fx.shake(4);
                } else if (s.score > oldScore) Fx.sound(class_3417.field_20614, 1.3f, 0.5f);
            }
        }
        // Food is cleared and rebuilt from the two strings on every message, so eaten items vanish
        // on clients.
        Arrays.fill(food, (byte) 0);
        String f = d.get("f").getAsString(), g = d.get("g").getAsString();
        for (int i = 0; i + 1 < f.length(); i += 2) food[dec(f, i)] = 1;
        for (int i = 0; i + 1 < g.length(); i += 2) food[dec(g, i)] = 2;
    }

    private void steer(int d) {
        // A client only sends the wish to the host; the host queues it in mpMessage and the result
        // comes back in the next state.
        if (mp && !host) {
            JsonObject o = new JsonObject();
            o.addProperty("k", "dir");
            o.addProperty("d", d);
            Party.send(o);
            return;
        }
        Snake s = snakes.get(myId);
        if (s.q.size() < 3) s.q.addLast(d);
    }

    @Override
    public boolean key(int k) {
        // Maps each pair of key codes to one direction index (0=right, 1=down, 2=left, 3=up).
        int d = switch (k) {
            case 262, 68 -> 0;
            case 264, 83 -> 1;
            case 263, 65 -> 2;
            case 265, 87 -> 3;
            default -> -1;
        };
        if (d >= 0) {
            // In solo the first direction key both starts the round and queues that direction.
            if (!running && !over && !mp) begin(); // Solo: erste Richtung startet
            if (running) steer(d);
            return true;
        }
        if (k == 32 || k == 82) {
            if (mp) {
                // In multiplayer only the host can start a rematch, and only after the round is
                // over, using the previous options.
                if (over && host) Party.start(lastOpts);
                return true;
            }
            // Code 82 restarts even during a round; code 32 only restarts when no round is
            // running.
            if (!running || k == 82) {
                reset();
                begin();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean click(double mx, double my, int b) {
        // In solo a click starts a fresh round whenever none is running, including after a
        // finished round.
        if (!running && !mp) {
            reset();
            begin();
            return true;
        }
        if (over && mp && host) {
            Party.start(lastOpts);
            return true;
        }
        return false;
    }

    @Override
    public boolean scroll(double mx, double my, double delta) {
        if (!mp && !running) {
            // Scrolling changes the bot count by one (clamped to 0..6), and reset() rebuilds the
            // snakes so the change shows before the start.
            bots(botsSetting + (delta > 0 ? 1 : -1));
            reset();
            return true;
        }
        return false;
    }

    // ---- Darstellung ----------------------------------------------------

    @Override
    public void render(class_332 g, class_327 font, int x, int y, int w, int h, int mx, int my) {
        int side = 92;
        // Cells fill the space left of the 92-pixel side panel and below the 12-pixel header, at
        // least 4 pixels; e.g. w=400, h=250 gives min(8.88, 11.8), floored to 8, for a 272×160
        // board.
        cs = Math.max(4, Math.min((w - side - 6) / (float) W, (h - 14) / (float) H));
        // Whole-pixel cells keep grid lines aligned and give the board an exact size.
        cs = (float) Math.floor(cs);
        int bw = Math.round(cs * W), bh = Math.round(cs * H);
        ox = x;
        oy = y + 12;
        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(fx.shakeX(), fx.shakeY());

        // The min guards against myId being past the end of the list.
        Snake mine = snakes.get(Math.min(myId, snakes.size() - 1));
        int sec = (int) Math.ceil(left);
        String head = I18n.t("Zeit ") + sec / 60 + ":" + String.format("%02d", sec % 60) + "   " + I18n.t("Punkte: ") + mine.score
                + (coop ? "   " + I18n.t("Leben: ") + lives : "") + (!mp ? "   " + I18n.t("Rekord: ") + Math.max(mine.score, Scores.best(id())) : "");
        g.method_51433(font, head, x, y, -1184273, false);

        g.method_25294((int) ox - 1, (int) oy - 1, (int) ox + bw + 1, (int) oy + bh + 1, -14013647);
        g.method_25294((int) ox, (int) oy, (int) ox + bw, (int) oy + bh, -15592425);
        for (int cy = 0; cy < H; cy++)
            for (int cx = 0; cx < W; cx++) {
                // Colors every cell where x+y is even to draw a checkerboard.
                if ((cx + cy) % 2 == 0) g.method_25294(px(cx), py(cy), px(cx + 1), py(cy + 1), -15394788);
            }

        for (int c = 0; c < CELLS; c++) {
            if (food[c] == 0) continue;
            float fxp = ox + (c % W + 0.5f) * cs, fyp = oy + (c / W + 0.5f) * cs;
            pose.pushMatrix();
            pose.translate(fxp, fyp);
            // Scales the 16-pixel item to 1.05 cells, centred through the -8 offset below.
            pose.scale(cs * 1.05f / 16f, cs * 1.05f / 16f);
            g.method_51427(food[c] == 2 ? GOLD : APPLE, -8, -8);
            pose.popMatrix();
        }

        for (Snake s : snakes) {
            if (!s.alive || s.body.isEmpty()) continue;
            int n = 0, len = s.body.size();
            for (int c : s.body) {
                int cx = c % W, cy = c / W;
                float t = n / (float) Math.max(1, len);
                // Segments darken toward the tail: for length 10 the last segment (n=9) gets 1 -
                // 0.405 = 0.595 of the base brightness.
                int col = shade(s.color, 1f - t * 0.45f);
                // The head fills the whole cell; other segments are inset by 1 pixel so single
                // segments stay visible.
                int in = n == 0 ? 0 : 1;
                g.method_25294(px(cx) + in, py(cy) + in, px(cx + 1) - in, py(cy + 1) - in, col);
                n++;
            }
            int hc = s.body.peekFirst(), hx = hc % W, hy = hc / W;
            if (s.id == myId) { // eigenen Kopf umranden
                int l = px(hx) - 1, t = py(hy) - 1, r = px(hx + 1) + 1, b = py(hy + 1) + 1;
                g.method_25294(l, t, r, t + 1, 0xFFFFFFFF); g.method_25294(l, b - 1, r, b, 0xFFFFFFFF);
                g.method_25294(l, t, l + 1, b, 0xFFFFFFFF); g.method_25294(r - 1, t, r, b, 0xFFFFFFFF);
            }
            // Augen
            float ex = (hx + 0.5f + DX[s.dir] * 0.2f) * cs + ox;
            float ey = (hy + 0.5f + DY[s.dir] * 0.2f) * cs + oy;
            // Offsets perpendicular to the heading, so the two eyes sit side by side across the
            // direction of travel; they are shifted 0.2 cells forward.
            float perp = DY[s.dir] * cs * 0.22f, perp2 = DX[s.dir] * cs * 0.22f;
            int es = Math.max(1, Math.round(cs / 6));
            g.method_25294(Math.round(ex + perp) - es, Math.round(ey + perp2) - es,
                    Math.round(ex + perp) + es, Math.round(ey + perp2) + es, 0xFF101010);
            g.method_25294(Math.round(ex - perp) - es, Math.round(ey - perp2) - es,
                    Math.round(ex - perp) + es, Math.round(ey - perp2) + es, 0xFF101010);
        }
        fx.render(g, font, ox, oy, 1f);
        pose.popMatrix();

        // Rangliste
        int sx = (int) ox + bw + 8, sy = (int) oy;
        g.method_51433(font, coop ? I18n.t("Team") : I18n.t("Rangliste"), sx, sy, -7434087, false);
        sy += 11;
        List<Snake> r = new ArrayList<>(snakes);
        r.sort((a, b) -> Integer.compare(b.score, a.score));
        for (Snake s : r) {
            // Stops adding rows once the next one would pass the board's bottom edge.
            if (sy > oy + bh - 9) break;
            g.method_25294(sx, sy + 1, sx + 6, sy + 7, s.color);
            // Names are trimmed to the panel width minus room for the color box and the score.
            String nm = font.method_27523(s.name, side - 40);
            g.method_51433(font, nm, sx + 9, sy, s.alive ? (s.id == myId ? 0xFFFFFFFF : -3157287) : -9802379, false);
            String sc = String.valueOf(s.score);
            g.method_51433(font, sc, sx + side - 6 - font.method_1727(sc), sy, Theme.ACCENT, false);
            sy += 10;
        }
        if (coop) {
            int team = 0;
            for (Snake s : snakes) if (!s.bot) team += s.score;
            g.method_51433(font, I18n.t("Team-Punkte: ") + team, sx, sy + 4, -10825606, false);
        }

        if (!running && !over && !mp) {
            Fx.banner(g, font, (int) ox, (int) oy, bw, bh, I18n.t("Snake-Arena"),
                    I18n.t("Leertaste/Pfeil = Start · Mausrad = Bots: ") + botsSetting, -10825606, 1f);
        } else if (running && !mine.alive && !mine.out) {
            String t = I18n.t("Wieder dabei in ") + Math.max(1, (int) Math.ceil(mine.respawn)) + " s";
            g.method_25300(font, t, (int) ox + bw / 2, (int) oy + bh / 2 - 4, Theme.ACCENT);
        } else if (running && mine.out) {
            g.method_25300(font, I18n.t("Keine Leben mehr – schau deinem Team zu"),
                    (int) ox + bw / 2, (int) oy + bh / 2 - 4, -41129);
        }
        if (over) {
            g.method_25294((int) ox, (int) oy, (int) ox + bw, (int) oy + bh, 0xA0000000);
            // Falls back to the player's snake if the ranking is empty.
            Snake win = ranking.isEmpty() ? mine : ranking.get(0);
            String title = coop ? I18n.t("Runde vorbei – Team: ") + teamScore()
                    : (win.id == myId ? I18n.t("Du hast gewonnen!") : win.name + I18n.t(" gewinnt!"));
            String sub = mp ? (host ? I18n.t("Leertaste/Klick = Revanche") : I18n.t("Warte auf den Host …"))
                    : I18n.t("Leertaste = neue Runde") + (record ? " · " + I18n.t("Neuer Rekord!") : "");
            Fx.banner(g, font, (int) ox, (int) oy, bw, bh, title, sub, win.color, overT);
        }
    }

    private int teamScore() {
        int t = 0;
        // Sums all human scores, including those of snakes that are out.
        for (Snake s : snakes) if (!s.bot) t += s.score;
        return t;
    }

    private int px(int cx) {
        // Rounds each edge separately, so neighbouring cells share exact pixel borders.
        return Math.round(ox + cx * cs);
    }

    private int py(int cy) {
        return Math.round(oy + cy * cs);
    }

    /**
     * Scales each color channel by k and forces full opacity: a channel of 200 at k=0.5 becomes
     * 100.
     */
    private static int shade(int c, float k) {
        int r = Math.round(((c >> 16) & 255) * k), gg = Math.round(((c >> 8) & 255) * k),
                b = Math.round((c & 255) * k);
        return 0xFF000000 | (r << 16) | (gg << 8) | b;
    }
}
