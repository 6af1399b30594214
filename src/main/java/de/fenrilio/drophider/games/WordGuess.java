/*
 * Runs a letter-guessing game over a fixed word list, alone or in a party session. It draws the
 * word, a creeper figure that grows with each miss, and an on-screen keyboard in a 320 by 200
 * virtual space. Typed keys and clicked keys both end in guess, which updates the used letters,
 * the miss count and the win or loss flags; update and render read that state each frame. In party
 * mode mpStart builds a five-word sequence from the session seed, and results pass through
 * wordDone, advance and checkAllDone. Co-op games mirror each local guess to the others, while
 * competitive games exchange only points and round progress.
 */
package de.fenrilio.drophider.games;

import com.google.gson.JsonObject;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.games.net.Party;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/** Wörter raten: Begriffe aus der Minecraft-Welt, sieben Fehler erlaubt. Tastatur real tippbar oder anklickbar. */
public final class WordGuess implements MultiGame {

    /**
     * Every entry uses only the letters A to Z, with umlauts spelled out (KUERBIS), so each letter
     * can be guessed from the 26 on-screen keys or the A to Z keys.
     */
    private static final String[] WORDS = {
            "DIAMANT", "SMARAGD", "CREEPER", "ENDERMAN", "SKELETT", "ZOMBIE", "REDSTONE", "OBSIDIAN",
            "NETHERIT", "SPITZHACKE", "WERKBANK", "OFEN", "FACKEL", "SCHWERT", "SCHILD", "ELYTRA",
            "DORFBEWOHNER", "LOHE", "GHAST", "SCHLEIM", "SPINNE", "HEXE", "DRACHE", "WITHER",
            "AMETHYST", "KUPFER", "LAPISLAZULI", "QUARZ", "ENDERPERLE", "TRANK", "BRAUSTAND",
            "ZAUBERTISCH", "AMBOSS", "TRUHE", "SHULKERKISTE", "BETT", "KOMPASS", "KARTE", "ANGEL",
            "BOGEN", "ARMBRUST", "DREIZACK", "SATTEL", "LORE", "SCHIENE", "KOLBEN", "BEOBACHTER",
            "TRICHTER", "SPENDER", "WOLLE", "KAKTUS", "BAMBUS", "KUERBIS", "MELONE", "KAROTTE",
            "KARTOFFEL", "WEIZEN", "BIENENSTOCK", "SCHNEEGOLEM", "EISENGOLEM", "AXOLOTL", "PANDA",
            "FUCHS", "WOLF", "PAPAGEI", "SCHILDKROETE", "DELFIN", "PHANTOM", "PIGLIN", "HOGLIN",
            "STRIDER", "WAECHTER", "BASTION", "FESTUNG", "TEMPEL", "PORTAL", "BIOM", "DSCHUNGEL",
            "SUMPF", "WUESTE", "TAIGA", "SAVANNE", "MESA", "TUNDRA", "HOEHLE" };
    /**
     * The seventh miss loses the word; the same count sets how many creeper parts and
     * remaining-miss bars exist.
     */
    private static final int MAX_MISS = 7;

    private final Fx fx = new Fx();
    /**
     * Holds both hits and misses for the current word; solved, guess and the keyboard colouring
     * all read it.
     */
    private final Set<Character> used = new HashSet<>();
    private String word;
    /**
     * streak counts solo words solved in a row; reset leaves it alone, so it carries across words
     * until a loss sets it to zero.
     */
    private int misses, streak;
    private float overT, shownT;
    private boolean won, lost, record;
    /**
     * Written by render and read by click to map the mouse into virtual coordinates; before the
     * first render, the scale is 1 and the origin is 0,0.
     */
    private float ox, oy, s = 1;

    // Party
    private static final int ROUNDS = 5;
    private boolean mp, coop;
    private boolean mpHost, finished, allDone;
    private UUID me;
    /**
     * Empty until mpStart fills it, so reset falls back to a random word outside a session.
     */
    private String[] seq = new String[0];
    private int round, points;
    private final Map<UUID, String> names = new LinkedHashMap<>();
    /**
     * Each value is {points, words completed, finished flag as 0 or 1}, written locally by
     * wordDone and advance and remotely by "pr" messages.
     */
    private final Map<UUID, int[]> prog = new LinkedHashMap<>(); // pts, round, finished

    /**
     * Runs reset so word is never null when render or guess first runs.
     */
    public WordGuess() { reset(); }

    @Override public String id() { return "words"; }
    @Override public String name() { return I18n.t("Wörter raten"); }
    @Override public String help() { return I18n.t("Buchstaben tippen oder anklicken · 7 Fehler erlaubt · Enter = nächstes Wort"); }

    @Override
    public void reset() {
        word = mp && round < seq.length ? seq[round]
                : WORDS[Fx.RND.nextInt(WORDS.length)];
        // streak, points and round survive here; only the per-word state is cleared.
        used.clear(); misses = 0; record = false; lost = false; won = false; shownT = 0; overT = 0;
        fx.clear();
    }

    @Override
    public void update(double dt) {
        fx.update(dt);
        shownT += dt;
        if (won || lost) overT += dt;
        // Co-op moves to the next word by itself 2.5 s after it ends; competitive players move on
        // with a click or Enter instead. The finished check stops this after the last round.
        if (mp && coop && (won || lost) && !finished && overT > 2.5f) advance();
    }

    private boolean solved() {
        // Letters that repeat need to be guessed only once, since only set membership is tested.
        for (char c : word.toCharArray()) if (!used.contains(c)) return false;
        return true;
    }

    private void guess(char c) { guess(c, false); }

    private void guess(char c, boolean remote) {
        // Remote guesses pass this check too, so a letter picked by two co-op players counts only
        // once.
        if (won || lost || finished || used.contains(c)) return;
        used.add(c);
        // Only local co-op guesses are broadcast, tagged with the round number; the remote flag
        // stops a received guess from being sent back out.
        if (mp && coop && !remote) {
            JsonObject o = new JsonObject();
            o.addProperty("k", "g"); o.addProperty("c", String.valueOf(c)); o.addProperty("r", round);
            Party.send(o);
        }
        if (word.indexOf(c) >= 0) {
            // Counts every occurrence for the popup, e.g. S in AMBOSS shows "+2".
            int n = 0;
            for (char w : word.toCharArray()) if (w == c) n++;
            fx.text(160, 70, "+" + n, 0xFF5AD07A, 1.4f);
            Fx.sound(class_3417.field_14725, 1.2f + Fx.RND.nextFloat() * 0.3f, 0.5f);
            if (solved()) {
                won = true;
                // Fewer misses earn more points: a word solved with 0 misses gives 10, one solved
                // with 6 misses gives 4.
                if (mp) wordDone(Math.max(1, 10 - misses));
                else { streak++; record = Scores.submit(id(), streak, false); }
                Fx.sound(class_3417.field_14709, 1.2f, 0.6f);
                for (int k = 0; k < 30; k++)
                    fx.burst(40 + Fx.RND.nextFloat() * 240, 60 + Fx.RND.nextFloat() * 30, 2,
                            0xFF5AD07A, 70, 3f, 0.8f, 80);
            }
        } else {
            misses++;
            fx.shake(2 + misses * 0.4f);
            Fx.sound(class_3417.field_15057, 0.8f + misses * 0.1f, 0.5f);
            if (misses >= MAX_MISS) {
                lost = true;
                // A lost word scores 0 in a session and ends the solo streak.
                if (mp) wordDone(0); else streak = 0;
                fx.flash(0xFFFFFFFF, 0.8f);
                fx.burst(270, 90, 50, 0xFF4FBF3A, 120, 3.5f, 0.8f, 60);
                Fx.sound(class_3417.field_15152, 1.0f, 0.7f);
            }
        }
    }

    // ---- Party ----

    private void wordDone(int pts) {
        points += pts;
        // Records round + 1 as this player's completed word count. Only competitive games send it,
        // because co-op players share one board.
        prog.put(me, new int[] { points, round + 1, 0 });
        if (!coop) sendProgress(false);
    }

    private void sendProgress(boolean fin) {
        JsonObject o = new JsonObject();
        o.addProperty("k", "pr"); o.addProperty("p", points); o.addProperty("r", round + 1);
        o.addProperty("f", fin);
        Party.send(o);
    }

    private void advance() {
        // round is zero-based, so finishing the word at round 4 ends the session. The finished
        // flag then blocks further guesses and advances.
        if (round + 1 >= ROUNDS) {
            finished = true;
            prog.put(me, new int[] { points, ROUNDS, 1 });
            if (!coop) sendProgress(true);
            checkAllDone();
            return;
        }
        round++;
        reset();
    }

    /**
     * In co-op the shared board means this player being finished is enough.
     */
    private void checkAllDone() {
        if (coop) {
            allDone = finished;
            return;
        }
        // A player with no entry, or with the flag still 0, keeps the session open; the sound
        // plays only on the first transition to all done.
        boolean all = true;
        for (UUID u : names.keySet()) {
            int[] p = prog.get(u);
            if (p == null || p[2] == 0) all = false;
        }
        if (all && !allDone) { allDone = true; Fx.sound(class_3417.field_14709, 1f, 0.7f); }
    }

    @Override
    public void mpStart(boolean host, boolean isCoop, long seed, JsonObject opts, Map<UUID, String> players, UUID self) {
        mp = true; mpHost = host; coop = isCoop; me = self;
        names.clear(); names.putAll(players);
        prog.clear();
        for (UUID u : players.keySet()) prog.put(u, new int[] { 0, 0, 0 });
        // Clients given the same seed get the same word sequence from java.util.Random, so every
        // competitor solves the same five words.
        Random r = new Random(seed);
        seq = new String[ROUNDS];
        for (int i = 0; i < ROUNDS; i++) seq[i] = WORDS[r.nextInt(WORDS.length)];
        // Cleared before reset so that reset picks seq[0].
        points = 0; round = 0; allDone = false; finished = false;
        reset();
        Fx.sound(class_3417.field_14622, 1.4f, 0.6f);
    }

    @Override
    public void mpMessage(UUID from, JsonObject d) {
        String k = d.get("k").getAsString();
        if ("g".equals(k) && coop) {
            // A guess tagged with another round, such as one arriving after this client moved on,
            // is dropped, as is an empty letter.
            if (d.get("r").getAsInt() == round && !d.get("c").getAsString().isEmpty())
                guess(d.get("c").getAsString().charAt(0), true);
        } else if ("pr".equals(k)) {
            // Overwrites the sender's entry with its latest totals.
            prog.put(from, new int[] { d.get("p").getAsInt(), d.get("r").getAsInt(),
                    d.get("f").getAsBoolean() ? 1 : 0 });
            checkAllDone();
        }
    }

    @Override
    public void mpPlayerLeft(UUID u) { names.remove(u); prog.remove(u); checkAllDone(); }

    @Override
    public void mpStop() {
        // mp is cleared before reset, so reset picks a random solo word again.
        mp = false; mpHost = false; allDone = false; finished = false; coop = false;
        names.clear(); prog.clear(); points = 0; round = 0;
        reset();
    }

    @Override
    public boolean mpActive() { return mp; }

    private void renderBoard(class_332 g, class_327 fr, int x, int y, int w) {
        if (coop) return;
        int bx = x + w - 112, by = y + 4;
        // The background grows by 10 px per listed player, matching the row step below.
        g.method_25294(bx - 4, by - 3, x + w - 2, by + 10 * names.size() + 2, 0x90000000);
        List<UUID> order = new ArrayList<>(names.keySet());
        // Sorts by points, highest first; players without an entry count as 0.
        order.sort((a, b) -> Integer.compare(
                prog.getOrDefault(b, new int[3])[0], prog.getOrDefault(a, new int[3])[0]));
        for (UUID u : order) {
            int[] p = prog.getOrDefault(u, new int[3]);
            g.method_51433(fr, fr.method_27523(names.get(u), 62), bx, by,
                    u.equals(me) ? 0xFFFFFFFF : 0xFFCFD2D9, false);
            // Finished players show a check mark, others their completed words, e.g. "14 3/5".
            String v = p[0] + (p[2] == 1 ? " ✔" : " " + p[1] + "/" + ROUNDS);
            g.method_51433(fr, v, x + w - 6 - fr.method_1727(v), by, 0xFFFFD34A, false);
            by += 10;
        }
    }

    // ---- Tastatur ----

    private int[] keyRect(int i) {
        // Nine keys per row, so indices 18 to 25 form the third row, shifted by half a key. E.g. i
        // = 20 gives row 2, col 2, x = 40 + 44 + 11 = 95, y = 168, size 19 by 17.
        int row = i / 9, col = i % 9;
        return new int[] { 40 + col * 22 + (row == 2 ? 11 : 0), 128 + row * 20, 19, 17 };
    }

    @Override
    public boolean click(double mx, double my, int button) {
        // Once everyone is done, only the host's click starts a new session; on other clients the
        // click is consumed without effect.
        if (mp && allDone) { if (mpHost) Party.start(new JsonObject()); return true; }
        if (won || lost) {
            // The 0.5 s delay stops the click that ended a word from skipping straight past its
            // result.
            if (mp) { if (!coop && !finished && overT > 0.5f) advance(); }
            else if (overT > 0.5f) reset();
            return true;
        }
        // Uses the offset and scale from the last render, shake included, so hit tests match what
        // was drawn.
        double vx = (mx - ox) / s, vy = (my - oy) / s;
        for (int i = 0; i < 26; i++) {
            int[] r = keyRect(i);
            if (vx >= r[0] && vx < r[0] + r[2] && vy >= r[1] && vy < r[1] + r[3]) {
                guess((char) ('A' + i));
                return true;
            }
        }
        // Clicks are always consumed, even those that miss every key.
        return true;
    }

    @Override
    public boolean key(int key) {
        // GLFW letter key codes equal the ASCII uppercase codes, so the cast gives the letter
        // directly.
        if (key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) { guess((char) key); return true; }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            if (mp) { if (allDone && mpHost) Party.start(new JsonObject());
                else if ((won || lost) && !coop && !finished) advance(); }
            else if (won || lost) reset();
            return true;
        }
        return false;
    }

    // ---- Render ----

    @Override
    public void render(class_332 g, class_327 fr, int x, int y, int w, int h, int mx, int my) {
        final float VW = 320, VH = 200;
        // Fits the 320 by 200 view into the area without going below half size, e.g. 640 by 300
        // gives min(2, 1.5) = 1.5.
        s = Math.max(0.5f, Math.min(w / VW, h / VH));
        ox = x + (w - VW * s) / 2f + fx.shakeX();
        oy = y + (h - VH * s) / 2f + fx.shakeY();
        g.method_25296(x, y, x + w, y + h, 0xFF22262E, 0xFF121418);

        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(ox, oy);
        pose.scale(s, s);

        if (mp) g.method_51433(fr, I18n.t("Wort ") + Math.min(ROUNDS, round + 1) + "/" + ROUNDS + "   "
                        + (coop ? I18n.t("Team-Punkte ") : I18n.t("Punkte ")) + points, 6, 6, Theme.ACCENT, false);
        else g.method_51433(fr, I18n.t("Serie ") + streak, 6, 6, Theme.ACCENT, false);
        String ml = I18n.t("Fehler ") + misses + "/" + MAX_MISS;
        // The counter changes colour once 5 or more misses are reached.
        g.method_51433(fr, ml, 314 - fr.method_1727(ml), 6, misses >= 5 ? 0xFFFF5F57 : 0xFFD8DAE0, false);

        // Wort als Striche; am Ende aufgedeckt
        int n = word.length();
        int cw = Math.min(18, 250 / n);
        // Centres the row on x = 160, e.g. 12 letters at 18 px start at 160 - 108 = 52.
        int wx = 160 - n * cw / 2;
        for (int i = 0; i < n; i++) {
            char c = word.charAt(i);
            int bx = wx + i * cw;
            g.method_25294(bx + 1, 104, bx + cw - 2, 106, 0xFF8E9099);
            // On a loss every letter is shown; letters never guessed use a different colour from
            // guessed ones.
            if (used.contains(c) || lost) {
                String t = String.valueOf(c);
                g.method_51433(fr, t, bx + (cw - fr.method_1727(t)) / 2, 94,
                        used.contains(c) ? 0xFFFFFFFF : 0xFFFF5F57, true);
            }
        }

        // overT is passed only after a loss, so the creeper disappears 0.1 s after the loss.
        creeper(g, 270, 30, misses, lost ? overT : 0);

        // Tastatur
        double vx = (mx - ox) / s, vy = (my - oy) / s;
        for (int i = 0; i < 26; i++) {
            char c = (char) ('A' + i);
            int[] r = keyRect(i);
            boolean u = used.contains(c);
            boolean hv = vx >= r[0] && vx < r[0] + r[2] && vy >= r[1] && vy < r[1] + r[3];
            // Unused keys show hover state; used keys are coloured by whether the letter is in the
            // word.
            int bg = !u ? (hv ? 0xFF3A3D47 : 0xFF2B2C33)
                    : (word.indexOf(c) >= 0 ? 0xFF214A2E : 0xFF4A2121);
            g.method_25294(r[0], r[1], r[0] + r[2], r[1] + r[3], bg);
            g.method_25294(r[0], r[1] + r[3] - 1, r[0] + r[2], r[1] + r[3], u ? 0 : 0xFF45474F);
            g.method_51433(fr, String.valueOf(c), r[0] + (r[2] - fr.method_1727(String.valueOf(c))) / 2, r[1] + 5,
                    u ? 0xFF6A6C74 : 0xFFEDEDEF, false);
        }

        // Effects are drawn inside the scaled pose, in virtual coordinates; the flash after
        // popMatrix covers the whole screen area.
        fx.render(g, fr, 0, 0, 1);
        pose.popMatrix();
        fx.renderFlash(g, x, y, w, h);
        // The scoreboard uses screen coordinates, outside the scaling.
        if (mp) renderBoard(g, fr, x, y, w);

        // Only the first matching banner is drawn: session results first, then co-op word results,
        // then solo win, then solo loss.
        if (mp && (finished || allDone)) {
            if (allDone) {
                // Picks the highest score; on a tie the earlier player in names insertion order
                // wins.
                UUID best = null;
                for (UUID u : names.keySet()) {
                    if (best == null || prog.getOrDefault(u, new int[3])[0]
                            > prog.getOrDefault(best, new int[3])[0]) best = u;
                }
                String title = coop ? I18n.t("Geschafft – ") + points + I18n.t(" Team-Punkte")
                        : (best != null && best.equals(me)) ? I18n.t("Du hast gewonnen!")
                        : names.getOrDefault(best, "?") + I18n.t(" gewinnt!");
                Fx.banner(g, fr, x, y, w, h, title,
                        mpHost ? I18n.t("Klick/Enter = Revanche") : I18n.t("Warte auf den Host …"),
                        0xFF5AD07A, 1f);
            } else {
                Fx.banner(g, fr, x, y, w, h, I18n.t("Fertig: ") + points + I18n.t(" Punkte"),
                        I18n.t("Warte auf die anderen …"), Theme.ACCENT, 1f);
            }
        } else if (mp && coop && (won || lost) && overT > 0.3f) {
            Fx.banner(g, fr, x, y, w, h, won ? I18n.t("Richtig!") : I18n.t("Boom!"),
                    word + " · " + I18n.t("nächstes Wort gleich …"),
                    won ? 0xFF5AD07A : 0xFFFF5F57, overT - 0.3f);
        } else if (won && overT > 0.3f) {
            Fx.banner(g, fr, x, y, w, h, record ? I18n.t("Rekord!") : I18n.t("Richtig!"),
                    word + I18n.t(" · Klick/Enter = weiter"), 0xFF5AD07A, overT - 0.3f);
        } else if (lost && overT > 0.5f) {
            Fx.banner(g, fr, x, y, w, h, I18n.t("Boom!"), I18n.t("Gesucht war: ") + word,
                    0xFFFF5F57, overT - 0.5f);
        }
    }

    /** Galgenmännchen-artiger Creeper: je mehr Fehler, desto mehr Teile. */
    private static void creeper(class_332 g, int cx, int top, int parts, float boom) {
        // The boom argument is the time since the loss.
        if (boom > 0.1f) return; // nach der Explosion nicht mehr gezeichnet
        int b = 0xFF4FBF3A, dk = 0xFF2F7F26, eye = 0xFF0F2A0C;
        // Each miss adds one stage, bottom up: feet, legs, body, head, eyes, mouth, then a
        // translucent overlay at the seventh.
        if (parts >= 1) {
            g.method_25294(cx - 14, top + 66, cx - 4, top + 72, dk);
            g.method_25294(cx + 4, top + 66, cx + 14, top + 72, dk);
        }
        if (parts >= 2) {
            g.method_25294(cx - 13, top + 54, cx - 5, top + 66, b);
            g.method_25294(cx + 5, top + 54, cx + 13, top + 66, b);
        }
        if (parts >= 3) Fx.block(g, cx - 9, top + 24, 18, 32, b, 4);
        if (parts >= 4) Fx.block(g, cx - 12, top, 24, 24, b, 6);
        if (parts >= 5) {
            g.method_25294(cx - 8, top + 6, cx - 3, top + 11, eye);
            g.method_25294(cx + 3, top + 6, cx + 8, top + 11, eye);
        }
        if (parts >= 6) {
            g.method_25294(cx - 2, top + 11, cx + 2, top + 16, eye);
            g.method_25294(cx - 5, top + 14, cx - 2, top + 20, eye);
            g.method_25294(cx + 2, top + 14, cx + 5, top + 20, eye);
        }
        if (parts >= 7) g.method_25294(cx - 16, top - 4, cx + 16, top + 76, 0x60FFFFFF);
        // One small bar per miss still allowed, spaced 6 px apart; e.g. 3 misses leave 4 bars.
        if (parts < MAX_MISS)
            for (int i = parts; i < MAX_MISS; i++)
                g.method_25294(cx - 20 + i * 6, top + 80, cx - 16 + i * 6, top + 82, 0xFF3A3B42);
    }
}
