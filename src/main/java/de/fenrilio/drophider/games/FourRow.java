/*
 * Plays Connect Four on a 7-column, 6-row grid against a bot that picks moves with depth-limited
 * minimax, alpha-beta pruning and a heuristic. A move is never written straight to the board:
 * drop() starts a falling animation, and update() advances it. Only when the disc lands does
 * update() store it, check for a win or a full board, and, after a human move, arm a short timer
 * that later makes the bot drop. render() recomputes the scale and offset that click() then uses
 * to map the mouse to a column, so clicks rely on an earlier render.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.Arrays;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

/** Vier in Reihe. Minimax-KI mit Alpha-Beta, animierter Fall. */
public final class FourRow implements Game {

  /**
   * Cells hold 0 for empty, YOU or BOT. Row 0 is the top, so discs settle at the highest free row
   * index; winner uses the same codes plus 3 for a draw.
   */
  private static final int C = 7, R = 6, YOU = 1, BOT = 2;
  /**
   * Board geometry inside the 320 by 200 virtual canvas that render() scales: cell size and the
   * board's top-left corner.
   */
  private static final float CELL = 24f, BX = 76f, BY = 26f;

  private final Fx fx = new Fx();
  private final int[][] board = new int[R][C];
  private int winner;
  private int streak, wins, losses;
  /**
   * Column chosen by keyboard or hover, starting at the middle column.
   */
  private int aim = 3;
  /**
   * dropY is the falling disc's offset from the board top and dropTarget is where it stops; overT
   * counts seconds since the game ended, and botT is the delay left before the bot moves.
   */
  private float dropY = -1, dropTarget, overT, botT;
  /**
   * dropCol of -1 means no disc is falling; update(), playerDrop() and render() all test it.
   */
  private int dropCol = -1, dropRow, dropWho;
  private boolean botTurn, record;
  /**
   * Four [row, col] pairs of the winning line, tinted by render().
   */
  private final int[][] winCells = new int[4][];

  public FourRow() { reset(); }

  @Override public String id() { return "fourrow"; }
  @Override public String name() { return I18n.t("Vier in Reihe"); }
  @Override public String help() { return I18n.t("Spalte anklicken oder \u2190/\u2192 + Leertaste \u00b7 vier in einer Reihe gewinnt \u00b7 R = neu"); }

  @Override public void reset() {
    for (int[] r : board) Arrays.fill(r, 0);
    winner = 0;
    dropCol = -1;
    botTurn = false;
    overT = 0;
    record = false;
    for (int i = 0; i < 4; i++) winCells[i] = null;
    fx.clear();
  }

  /**
   * Returns the lowest free row in column c, scanning up from the bottom, or -1 when the column is
   * full.
   */
  private int row(int[][] g, int c) { for (int r = R - 1; r >= 0; r--) if (g[r][c] == 0) return r; return -1; }

  /**
   * Starting from each of the player's discs, tries lines running right, down, down-right and
   * down-left; scanning every cell this way covers every line. Cell coordinates are recorded only
   * when g is the live board array.
   */
  private boolean wins(int[][] g, int who) {
    int[][] dirs = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
    for (int r = 0; r < R; r++) for (int c = 0; c < C; c++) {
      if (g[r][c] != who) continue;
      for (int[] d : dirs) {
        int k; for (k = 1; k < 4; k++) {
          int rr = r + d[0] * k, cc = c + d[1] * k;
          if (rr < 0 || rr >= R || cc < 0 || cc >= C || g[rr][cc] != who) break;
        }
        if (k == 4) {
          if (g == board) for (int i = 0; i < 4; i++) winCells[i] = new int[]{r + d[0] * i, c + d[1] * i};
          return true;
        }
      }
    }
    return false;
  }

  /** Heuristik: Reihen-Chancen zählen. */
  private int score(int[][] g) {
    // Sums over every in-bounds window of four cells. Windows with only bot discs add 1, 3 or 12
    // for one, two or three discs, and windows with only player discs subtract 1, 3 or 14. A
    // window with two bot discs and two empties adds 3; mixed and empty windows add nothing.
    int sc = 0;
    int[][] dirs = {{0, 1}, {1, 0}, {1, 1}, {1, -1}};
    for (int r = 0; r < R; r++) for (int c = 0; c < C; c++) for (int[] d : dirs) {
      int bot = 0, you = 0; boolean ok = true;
      for (int k = 0; k < 4; k++) {
        int rr = r + d[0] * k, cc = c + d[1] * k;
        if (rr < 0 || rr >= R || cc < 0 || cc >= C) { ok = false; break; }
        if (g[rr][cc] == BOT) bot++; else if (g[rr][cc] == YOU) you++;
      }
      if (!ok) continue;
      if (you == 0) sc += bot == 3 ? 12 : bot == 2 ? 3 : bot;
      if (bot == 0) sc -= you == 3 ? 14 : you == 2 ? 3 : you;
    }
    // Each bot disc in the centre column adds 2.
    for (int r = 0; r < R; r++) if (g[r][3] == BOT) sc += 2;
    return sc;
  }

  private int search(int[][] g, int depth, boolean bot, int alpha, int beta) {
    // Wins score 10000 plus the remaining depth, so a win found with depth 3 left (10003) beats
    // one found with depth 1 left (10001), and losses are mirrored.
    if (wins(g, BOT)) return 10000 + depth;
    if (wins(g, YOU)) return -10000 - depth;
    if (depth == 0) return score(g);
    boolean any = false;
    int best = bot ? Integer.MIN_VALUE : Integer.MAX_VALUE;
    // The centre-first column order tends to reach strong moves early, so the alpha-beta cut below
    // skips more siblings.
    for (int c : new int[]{3, 2, 4, 1, 5, 0, 6}) {
      int r = row(g, c); if (r < 0) continue; any = true;
      // Each move is made in place on g and undone right after the recursive call, so g is
      // unchanged on return.
      g[r][c] = bot ? BOT : YOU;
      int v = search(g, depth - 1, !bot, alpha, beta);
      g[r][c] = 0;
      if (bot) { best = Math.max(best, v); alpha = Math.max(alpha, v); }
      else { best = Math.min(best, v); beta = Math.min(beta, v); }
      if (beta <= alpha) break;
    }
    // No legal move means a full board, scored as a draw.
    return any ? best : 0;
  }

  private int botCol() {
    // pick stays at the centre column only if every column is full.
    int best = Integer.MIN_VALUE, pick = 3;
    for (int c : new int[]{3, 2, 4, 1, 5, 0, 6}) {
      int r = row(board, c); if (r < 0) continue;
      board[r][c] = BOT;
      // Each candidate is rated by a four-ply search with the player to move, plus a random 0 to 2
      // so near-equal moves vary. Because the comparison is strict, ties keep the earlier, more
      // central column.
      int v = search(board, 4, false, Integer.MIN_VALUE, Integer.MAX_VALUE) + Fx.RND.nextInt(3);
      board[r][c] = 0;
      if (v > best) { best = v; pick = c; }
    }
    return pick;
  }

  private void drop(int c, int who) {
    int r = row(board, c);
    if (r < 0) return;
    dropCol = c; dropRow = r; dropWho = who;
    // Starts one cell above the board. At 420 units per second, a disc bound for the bottom row
    // (target 120) needs 144/420, about 0.34 s.
    dropY = -CELL; dropTarget = r * CELL;
  }

  @Override public void update(double dt) {
    float d = (float) dt;
    fx.update(dt);
    if (winner != 0) overT += d;
    if (dropCol >= 0) {
      dropY += d * 420f;
      if (dropY >= dropTarget) {
        // The disc enters the board only on landing, so win checks and the bot's search never see
        // a disc in flight.
        board[dropRow][dropCol] = dropWho;
        float cx = BX + dropCol * CELL + CELL / 2, cy = BY + dropRow * CELL + CELL / 2;
        fx.burst(cx, cy + 8, 5, dropWho == YOU ? 0xFFE53935 : 0xFFF4D03F, 30f, 2f, 0.3f, 40f);
        Fx.sound(class_3417.field_14574, 1.1f + dropRow * 0.05f, 0.6f);
        // Copied before dropCol is cleared so that end() and the turn switch use the player who
        // landed.
        int who = dropWho;
        dropCol = -1;
        if (wins(board, who)) end(who);
        else if (full()) end(3);
        else if (who == YOU) { botTurn = true; botT = 0.35f; }
      }
      // The bot timer does not run while a disc falls.
      return;
    }
    if (botTurn && winner == 0) {
      botT -= d;
      if (botT <= 0) { botTurn = false; drop(botCol(), BOT); }
    }
  }

  /**
   * Discs stack from the bottom, so a full top row means a full board.
   */
  private boolean full() { for (int c = 0; c < C; c++) if (board[0][c] == 0) return false; return true; }

  private void end(int w) {
    // A draw (3) changes no counters and keeps the streak.
    winner = w; overT = 0;
    // record takes the result of Scores.submit for the new streak and selects the banner title.
    if (w == YOU) { wins++; streak++; record = Scores.submit(id(), streak, false); Fx.sound(class_3417.field_14709, 1f, 0.7f); for (int k = 0; k < 40; k++) fx.burst(BX + Fx.RND.nextFloat() * C * CELL, BY + Fx.RND.nextFloat() * R * CELL, 2, 0xFFE53935, 60f, 3f, 0.9f, 60f); }
    else if (w == BOT) { losses++; streak = 0; fx.shake(4); Fx.sound(class_3417.field_14624, 0.6f, 0.8f); }
  }

  private void playerDrop(int c) {
    // After a game ends, a click or drop key restarts it, but only once 0.5 s have passed.
    if (winner != 0) { if (overT > 0.5f) reset(); return; }
    if (botTurn || dropCol >= 0) return;
    // Out-of-range and full columns are ignored.
    if (c < 0 || c >= C || row(board, c) < 0) return;
    drop(c, YOU);
  }

  @Override public boolean click(double mx, double my, int button) {
    // Maps the mouse to a column using ox and s from the last render. With s = 2, ox = 100 and mx
    // = 300, (200/2 - 76)/24 gives column 1; floor makes points left of the board negative, and
    // playerDrop rejects them.
    playerDrop((int) Math.floor(((mx - ox) / s - BX) / CELL));
    return true;
  }

  @Override public boolean key(int key) {
    switch (key) {
      case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> aim = Math.max(0, aim - 1);
      case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> aim = Math.min(C - 1, aim + 1);
      case GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_DOWN -> playerDrop(aim);
      case GLFW.GLFW_KEY_R -> reset();
      default -> { return false; }
    }
    return true;
  }

  private static void disc(class_332 g, float cx, float cy, int who) {
    int c = who == YOU ? 0xFFE53935 : 0xFFF4D03F;
    int x = Math.round(cx), y = Math.round(cy);
    // Overlapping rectangles approximate a round disc: a darker outline pair, the face, a small
    // highlight and a slightly darker centre.
    g.method_25294(x - 8, y - 10, x + 8, y + 10, Fx.shade(c, 0.6f));
    g.method_25294(x - 10, y - 8, x + 10, y + 8, Fx.shade(c, 0.6f));
    g.method_25294(x - 7, y - 9, x + 7, y + 9, c);
    g.method_25294(x - 9, y - 7, x + 9, y + 7, c);
    g.method_25294(x - 5, y - 6, x - 1, y - 4, Fx.shade(c, 1.4f));
    g.method_25294(x - 4, y - 4, x + 4, y + 4, Fx.shade(c, 0.85f));
  }

  private float ox, oy, s = 1f;

  @Override public void render(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
    float VW = 320f, VH = 200f;
    // Fits the 320 by 200 canvas into the area without distortion, never below half size, and
    // centres it; the shake offset moves the whole scene.
    s = Math.max(0.5f, Math.min(w / VW, h / VH));
    ox = x + (w - VW * s) / 2f + fx.shakeX();
    oy = y + (h - VH * s) / 2f + fx.shakeY();
    g.method_25296(x, y, x + w, y + h, 0xFF1B2030, 0xFF0E1018);
    Matrix3x2fStack pose = g.method_51448();
    pose.pushMatrix();
    pose.translate(ox, oy);
    pose.scale(s, s);

    g.method_51433(f, I18n.t("Siege ") + wins + "  " + I18n.t("Niederl. ") + losses, 6, 6, 0xFFD8DAE0, false);
    String st = I18n.t("Serie ") + streak;
    g.method_51433(f, st, 314 - f.method_1727(st), 6, Theme.ACCENT, false);

    int hc = (int) Math.floor(((mx - ox) / s - BX) / CELL);
    // Hovering over a column overrides the keyboard aim on every frame.
    if (hc >= 0 && hc < C) aim = hc;

    // Werfer über der Zielspalte
    if (winner == 0 && !botTurn && dropCol < 0) disc(g, BX + aim * CELL + CELL / 2, BY - 10, YOU);
    if (dropCol >= 0) disc(g, BX + dropCol * CELL + CELL / 2, BY + dropY + CELL / 2, dropWho);

    // Brett mit Löchern
    for (int r = 0; r < R; r++) for (int c = 0; c < C; c++) {
      int cx = Math.round(BX + c * CELL), cy = Math.round(BY + r * CELL);
      g.method_25294(cx, cy, cx + (int) CELL, cy + (int) CELL, 0xFF6B4A2E);
      g.method_25294(cx + 1, cy + 1, cx + (int) CELL - 1, cy + 2, 0xFF8A6440);
      if (board[r][c] != 0) disc(g, cx + CELL / 2, cy + CELL / 2, board[r][c]);
      else g.method_25294(cx + 4, cy + 4, cx + (int) CELL - 4, cy + (int) CELL - 4, 0xFF1A1208);
    }
    // Only a win or a loss tints the recorded cells.
    if (winner == YOU || winner == BOT) for (int[] wc : winCells) if (wc != null) {
      int cx = Math.round(BX + wc[1] * CELL), cy = Math.round(BY + wc[0] * CELL);
      g.method_25294(cx + 2, cy + 2, cx + (int) CELL - 2, cy + (int) CELL - 2, 0x50FFFFFF);
    }

    // The pose already holds the offset and scale, so Fx gets a zero offset and scale 1.
    fx.render(g, f, 0, 0, 1f);
    pose.popMatrix();

    // The banner is drawn after the transform is popped, in screen coordinates. It starts 0.4 s
    // after the end, and its animation age is counted from that moment.
    if (winner != 0 && overT > 0.4f) {
      Fx.banner(g, f, x, y, w, h,
          winner == YOU ? (record ? I18n.t("Rekord!") : I18n.t("Gewonnen!"))
              : winner == BOT ? I18n.t("Verloren") : I18n.t("Unentschieden"),
          I18n.t("Klick = neue Runde"),
          winner == YOU ? 0xFF5AD07A : winner == BOT ? 0xFFFF5F57 : Theme.ACCENT, overT - 0.4f);
    }
  }
}
