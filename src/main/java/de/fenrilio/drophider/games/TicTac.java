/*
 * Plays tic-tac-toe against a computer opponent, drawn on a 320×200 virtual canvas that is scaled
 * and centred in the given area. A player click places a 1 on the board, then update counts down a
 * short delay before the bot places a 2, chosen by full minimax search or, in easy mode, sometimes
 * by a random empty cell. place checks the board after every move, and end records the result, the
 * winning line, the counters and the effects. click maps the mouse through the scale and offset
 * stored by the last render, so it relies on render having run first.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

public final class TicTac implements Game {
    private static final class_1799 SWORD = new class_1799(class_1802.field_8802);
    private static final class_1799 TNT = new class_1799(class_1802.field_8626);
    /**
     * Cell index triples for the three rows, three columns and two diagonals, where a cell index
     * is row * 3 + col.
     */
    private static final int[][] LINES = {{0,1,2},{3,4,5},{6,7,8},{0,3,6},{1,4,7},{2,5,8},{0,4,8},{2,4,6}};

    private final Fx fx = new Fx();
    private final int[] board = new int[9]; // 0 leer, 1 Spieler, 2 KI
    /**
     * Per-cell pop value, set to 1 on placement and decayed in update, which briefly enlarges the
     * placed icon.
     */
    private final float[] pop = new float[9];
    /**
     * winner holds the check code (0 running, 1 player, 2 bot, 3 draw); win is the index into
     * LINES of the completed line, or -1.
     */
    private int winner, win = -1;
    private int streak, wins, losses, draws;
    private boolean hard = true;
    private boolean bot, record;
    /**
     * botT counts down seconds until the bot moves, over counts seconds since the round ended, and
     * ox, oy, sc are the screen mapping written by render.
     */
    private float botT, over, ox, oy, sc = 1f;

    public TicTac() { reset(); }

    @Override public String id() { return "tictac"; }
    @Override public String name() { return I18n.t("Drei in Reihe"); }
    @Override public String help() { return I18n.t("Feld anklicken · D = Stufe Leicht/Schwer · R = neue Runde"); }

    @Override public void reset() {
        for (int i = 0; i < 9; i++) { this.board[i] = 0; this.pop[i] = 0; }
        this.winner = 0; this.win = -1; this.bot = false; this.over = 0; this.record = false;
        this.fx.clear();
    }

    /**
     * A full board that also completes a line reports the line's owner, because lines are tested
     * before the empty-cell scan.
     */
    private int check(int[] b) {
        for (int[] l : LINES) {
            if (b[l[0]] != 0 && b[l[0]] == b[l[1]] && b[l[1]] == b[l[2]]) return b[l[0]];
        }
        for (int v : b) if (v == 0) return 0;
        return 3; // Unentschieden
    }

    /**
     * Scores from the bot's side, preferring faster wins and slower losses: a bot win at depth 2
     * scores 8, a player win at depth 1 scores -9. Cells are filled and restored in place, so b
     * comes back unchanged.
     */
    private int minimax(int[] b, boolean bot, int d) {
        int r = check(b);
        if (r == 2) return 10 - d;
        if (r == 1) return d - 10;
        if (r == 3) return 0;
        // Start values lie outside the reachable range of -10 to 10, so the first empty cell
        // always replaces them.
        int best = bot ? -100 : 100;
        for (int i = 0; i < 9; i++) {
            if (b[i] != 0) continue;
            b[i] = bot ? 2 : 1;
            int v = minimax(b, !bot, d + 1);
            b[i] = 0;
            best = bot ? Math.max(best, v) : Math.min(best, v);
        }
        return best;
    }

    private void botMove() {
        int pick = -1;
        // The random retry loop ends because botMove only runs while winner is 0, which means at
        // least one cell is still empty.
        if (!this.hard && Fx.RND.nextFloat() < 0.45f) { // leichte KI macht Fehler
            do { pick = Fx.RND.nextInt(9); } while (this.board[pick] != 0);
        } else {
            int best = -1000;
            for (int i = 0; i < 9; i++) {
                if (this.board[i] != 0) continue;
                this.board[i] = 2;
                // The player moves next, hence false. Scores are integers, so multiplying by 10
                // and adding 0–2 only breaks ties: scores 9 and 8 become 90–92 and 80–82.
                int v = minimax(this.board, false, 0) * 10 + Fx.RND.nextInt(3); // leicht variieren
                this.board[i] = 0;
                if (v > best) {
                    best = v;
                    pick = i;
                }
            }
        }
        // pick is always set, since any real candidate scores at least -100, which is above the
        // start value of -1000.
        place(pick, 2);
    }

    private void place(int i, int who) {
        this.board[i] = who;
        this.pop[i] = 1f;
        Fx.sound(who == 1 ? class_3417.field_14706 : class_3417.field_15079, who == 1 ? 1.2f : 1.5f, 0.5f);
        int r = check(this.board);
        if (r != 0) end(r);
    }

    private void end(int r) {
        this.winner = r;
        this.over = 0;
        // Every line is scanned, so if one move completes two lines the later index is kept; on a
        // draw win stays -1.
        for (int k = 0; k < LINES.length; k++) {
            int[] l = LINES[k];
            if (this.board[l[0]] != 0 && this.board[l[0]] == this.board[l[1]] && this.board[l[1]] == this.board[l[2]]) this.win = k;
        }
        if (r == 1) {
            this.wins++;
            this.streak++;
            this.record = Scores.submit(id(), this.streak, false);
            Fx.sound(class_3417.field_14709, 1.1f, 0.7f);
            // Scatters 30 particles over the virtual range x 70–250, y 25–175, which covers the
            // board.
            for (int k = 0; k < 30; k++) this.fx.burst(70 + Fx.RND.nextFloat() * 180, 25 + Fx.RND.nextFloat() * 150, 2, 0xFF5AD07A, 60f, 3f, 0.9f, 80f);
        } else if (r == 2) {
            this.losses++;
            this.streak = 0;
            this.fx.shake(6f);
            this.fx.flash(0xFFFFA040, 0.5f);
            Fx.sound(class_3417.field_15152, 1.2f, 0.5f);
        } else {
            this.draws++;
            Fx.sound(class_3417.field_14624, 1f, 0.5f);
        }
    }

    @Override public void update(double dt) {
        float d = (float) dt;
        this.fx.update(dt);
        // A fresh pop of 1 fades to 0 in about a third of a second.
        for (int i = 0; i < 9; i++) this.pop[i] = Math.max(0, this.pop[i] - d * 3f);
        if (this.winner != 0) this.over += d;
        if (this.bot && this.winner == 0) {
            this.botT -= d;
            if (this.botT <= 0) {
                this.bot = false;
                botMove();
            }
        }
    }

    @Override public boolean click(double mx, double my, int b) {
        // Clicks during the first half second after the end are swallowed, so a late click does
        // not skip the result banner.
        if (this.winner != 0) {
            if (this.over > 0.5f) reset();
            return true;
        }
        if (this.bot) return true;
        // Undoes render's translate and scale, then subtracts the board origin (100, 30). With sc
        // 2, ox 10 and mx 290: (290 − 10) / 2 − 100 = 40, which gives col 1.
        double vx = (mx - this.ox) / this.sc - 100;
        double vy = (my - this.oy) / this.sc - 30;
        // Clicks outside the 120×120 grid are consumed but ignored.
        if (vx < 0 || vy < 0 || vx >= 120 || vy >= 120) return true;
        int col = (int) (vx / 40), row = (int) (vy / 40);
        int i = row * 3 + col;
        if (this.board[i] != 0) return true;
        place(i, 1);
        if (this.winner == 0) {
            this.bot = true;
            this.botT = 0.45f;
        }
        return true;
    }

    @Override public boolean key(int key) {
        if (key == GLFW.GLFW_KEY_R) { reset(); return true; }
        // Switching difficulty clears the streak, so a streak only ever counts games at one level.
        if (key == GLFW.GLFW_KEY_D) { this.hard = !this.hard; this.streak = 0; reset(); return true; }
        return false;
    }

    @Override public void render(class_332 g, class_327 font, int ax, int ay, int aw, int ah, int mx, int my) {
        final float VW = 320, VH = 200;
        // Fits the 320×200 canvas into the area without going below half size; the shake offset
        // moves the whole canvas.
        this.sc = Math.max(0.5f, Math.min(aw / VW, ah / VH));
        this.ox = ax + (aw - VW * this.sc) / 2f + this.fx.shakeX();
        this.oy = ay + (ah - VH * this.sc) / 2f + this.fx.shakeY();
        g.method_25296(ax, ay, ax + aw, ay + ah, 0xFF1D2430, 0xFF10141B);
        Matrix3x2fStack ms = g.method_51448();
        ms.pushMatrix();
        ms.translate(this.ox, this.oy);
        ms.scale(this.sc, this.sc);

        g.method_51433(font, I18n.t("Siege ") + this.wins + "  " + I18n.t("Niederl. ") + this.losses + "  " + I18n.t("Unent. ") + this.draws, 6, 6, 0xFFD8DAE0, false);
        String info = (this.hard ? I18n.t("Schwer") : I18n.t("Leicht")) + " · " + I18n.t("Serie ") + this.streak;
        g.method_51433(font, info, 314 - font.method_1727(info), 6, this.hard ? 0xFFFF8C8C : 0xFF8CF58C, false);

        int hover = -1;
        // Uses the same mapping as click, so the highlighted cell is the one a click would hit.
        double vx = (mx - this.ox) / this.sc - 100, vy = (my - this.oy) / this.sc - 30;
        if (vx >= 0 && vy >= 0 && vx < 120 && vy < 120) hover = (int) (vy / 40) * 3 + (int) (vx / 40);

        for (int i = 0; i < 9; i++) {
            int col = i % 3, row = i / 3;
            int cx = 100 + col * 40, cy = 30 + row * 40;
            Fx.block(g, cx + 1, cy + 1, 38, 38, (i == hover && this.board[i] == 0 && this.winner == 0) ? 0xFF7F8A99 : 0xFF5E6672, i);
            if (this.board[i] != 0) {
                // The icon scales from 2.4 down to 1.6 as pop decays; drawing at -8, -8 centres
                // the 16-pixel item on the cell.
                float s = 1.6f + this.pop[i] * 0.8f;
                ms.pushMatrix();
                ms.translate(cx + 20, cy + 20);
                ms.scale(s, s);
                g.method_51427(this.board[i] == 1 ? SWORD : TNT, -8, -8);
                ms.popMatrix();
            }
        }
        if (this.win >= 0) {
            int[] l = LINES[this.win];
            for (int k : l) {
                int cx = 100 + (k % 3) * 40, cy = 30 + (k / 3) * 40;
                // Translucent tint over the three cells of the winning line, green for the player
                // and red for the bot.
                g.method_25294(cx + 1, cy + 1, cx + 39, cy + 39, this.winner == 1 ? 0x405AD07A : 0x40FF5F57);
            }
        }
        String t = this.winner == 0 ? (this.bot ? I18n.t("Creeper überlegt …") : I18n.t("Du bist dran")) : "";
        g.method_51433(font, t, 160 - font.method_1727(t) / 2, 162, 0xFF8E9099, false);

        // Particles use the scaled canvas coordinates; the flash is drawn after the pop so that it
        // covers the whole unscaled area.
        this.fx.render(g, font, 0, 0, 1);
        ms.popMatrix();
        this.fx.renderFlash(g, ax, ay, aw, ah);
        // The banner appears 0.4 s after the end and receives the time elapsed since then as its
        // animation progress.
        if (this.winner != 0 && this.over > 0.4f) {
            String head = this.winner == 1 ? (this.record ? I18n.t("Rekord!") : I18n.t("Gewonnen!")) : this.winner == 2 ? I18n.t("Boom! Verloren") : I18n.t("Unentschieden");
            Fx.banner(g, font, ax, ay, aw, ah, head, I18n.t("Klick = nächste Runde"), this.winner == 1 ? 0xFF5AD07A : this.winner == 2 ? 0xFFFF5F57 : Theme.ACCENT, this.over - 0.4f);
        }
    }
}
