/*
 * Implements the 15-puzzle, where t maps each cell to a tile number and empty tracks the gap.
 * reset() builds the solved layout and scrambles it with 300 random legal gap moves. tryMove()
 * slides a whole row or column segment into the gap, counting each shifted tile as a move, then
 * checks for a win and submits the move count as a lower-is-better score. update() eases each
 * tile's drawn position (ax/ay, indexed by tile number) toward its cell, and render() draws from
 * those positions.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.Arrays;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;

/** 15-puzzle on a 4x4 board. Lowest move count wins. */
public final class Slide implements Game {
	private static final int N = 4; // 4x4 board
	private static final int[] COL = {0xFFB0B0B0, 0xFFD8AF93, 0xFFF4D03F, 0xFF4FC3F7, 0xFF43D17A,
			0xFFE53935, 0xFF7E57C2, 0xFFFF9800};
	private final Fx fx = new Fx();
	/**
	 * Cells are numbered row-major, 0..15, with x = i % N and y = i / N.
	 */
	private final int[] t = new int[16]; // tile at cell, 0 = empty
	/**
	 * Indexed by tile number, not cell; entry 0 tracks the gap, and values are in cell units.
	 */
	private final float[] ax = new float[16]; // animated position per tile id
	private final float[] ay = new float[16];
	private int moves;
	private int empty;
	private float time;
	private float overT;
	private boolean started;
	private boolean won;
	private boolean record;
	private float ox;
	private float oy;
	private float s = 1;
	private float cell = 38;

	public Slide() {
		reset();
	}

	@Override
	public String id() {
		return "slide";
	}

	@Override
	public String name() {
		return I18n.t("Schiebepuzzle");
	}

	@Override
	public String help() {
		return I18n.t("Block neben der Lücke anklicken oder Pfeiltasten · 1–15 ordnen · R = neu mischen");
	}

	@Override
	public boolean lowerIsBetter() {
		return true;
	}

	@Override
	public String unit() {
		return I18n.t(" Züge");
	}

	@Override
	public void reset() {
		for (int i = 0; i < 16; i++) {
			// Solved layout is 1..15 followed by 0 in the last cell.
			t[i] = (i + 1) % 16;
		}
		empty = 15;
		// scramble by random legal moves (always solvable)
		int last = -1;
		// Each step swaps the gap with a random neighbour other than the cell it just left, so the
		// scramble does not undo itself; since only legal moves are made, the position stays
		// solvable.
		for (int k = 0; k < 300; k++) {
			final int[] nb = neighbors(empty);
			int pick;
			do {
				pick = nb[Fx.RND.nextInt(nb.length)];
			} while (pick == last && nb.length > 1);
			last = empty;
			swap(pick);
		}
		// Snaps drawn positions straight to the scrambled cells so the scramble itself is not
		// animated.
		for (int i = 0; i < 16; i++) {
			ax[t[i]] = i % N;
			ay[t[i]] = i / N;
		}
		moves = 0;
		overT = 0;
		time = 0;
		record = false;
		won = false;
		started = false;
		fx.clear();
	}

	/**
	 * Returns the cells adjacent to i. For example, cell 5 gives [4, 6, 1, 9] and corner 0 gives
	 * [1, 4].
	 */
	private int[] neighbors(final int i) {
		final int x = i % N;
		final int y = i / N;
		final int[] tmp = new int[4];
		int n = 0;
		if (x > 0) tmp[n++] = i - 1;
		if (x < N - 1) tmp[n++] = i + 1;
		if (y > 0) tmp[n++] = i - N;
		if (y < N - 1) tmp[n++] = i + N;
		return Arrays.copyOf(tmp, n);
	}

	/**
	 * Requires i to be adjacent to the gap; it moves tile t[i] into the gap, which then becomes i.
	 */
	private void swap(final int i) {
		t[empty] = t[i];
		t[i] = 0;
		empty = i;
	}

	private void tryMove(final int i) {
		if (won || i < 0 || i >= 16) {
			return;
		}
		final int ex = empty % N;
		final int ey = empty / N;
		final int x = i % N;
		final int y = i / N;
		// slide the whole row/column to fill the gap (multi-tile slide)
		final boolean sameRow = y == ey;
		final boolean sameCol = x == ex;
		// Only cells in the gap's row or column can move.
		if (!sameRow && !sameCol || i == empty) {
			return;
		}
		started = true;
		// Moves the gap one cell at a time toward i. For example, with the gap at 3 and a click on
		// 0, three swaps add 3 moves.
		while (empty != i) {
			final int step = sameCol ? (y > empty / N ? N : -N) : (x > empty % N ? 1 : -1);
			swap(empty + step);
			moves++;
		}
		Fx.sound(class_3417.field_14718, 1.1f + Fx.RND.nextFloat() * 0.2f, 0.5f);
		boolean ok = true;
		// Checking the first 15 cells is enough, because the remaining cell must then hold 0.
		for (int k = 0; k < 15; k++) {
			if (t[k] != k + 1) {
				ok = false;
				break;
			}
		}
		if (ok) {
			won = true;
			overT = 0;
			record = Scores.submit(id(), moves, true);
			Fx.sound(class_3417.field_14709, 1f, 0.7f);
			for (int k = 0; k < 40; k++) {
				fx.burst(Fx.RND.nextFloat() * N * cell, Fx.RND.nextFloat() * N * cell, 2,
						COL[k % COL.length], 70, 3, 0.9f, 60);
			}
		}
	}

	@Override
	public void update(final double dt) {
		final float d = (float) dt;
		fx.update(dt);
		if (started && !won) {
			time += d;
		}
		if (won) {
			overT += d;
		}
		for (int i = 0; i < 16; i++) {
			final int v = t[i];
			// Exponential easing; at 60 fps, d·18 ≈ 0.3, so each tile covers about 30 % of its
			// remaining distance per frame.
			ax[v] += (i % N - ax[v]) * Math.min(1f, d * 18);
			ay[v] += (i / N - ay[v]) * Math.min(1f, d * 18);
		}
	}

	@Override
	public boolean click(final double mx, final double my, final int button) {
		if (won) {
			if (overT > 0.5f) {
				reset();
			}
			return true;
		}
		// Reverses render's transform, including the 16-unit HUD shift. For example, with ox 100,
		// oy 50, s 2 and mx 200, my 200: vx = 1.31 and vy = 1.55, giving cell 5.
		final double vx = (mx - ox) / s / cell;
		final double vy = ((my - oy) / s - 16) / cell; // 16 = HUD height
		// Clicks outside the board are still reported as handled.
		if (vx < 0 || vy < 0 || vx >= N || vy >= N) {
			return true;
		}
		tryMove((int) vy * N + (int) vx);
		return true;
	}

	@Override
	public boolean key(final int key) {
		final int ex = empty % N;
		final int ey = empty / N;
		switch (key) {
			// Each direction moves the tile on the opposite side of the gap into it, through
			// tryMove.
			case 265, 87 -> { // up: tile below moves up
				if (ey < N - 1) tryMove(empty + N);
			}
			case 264, 83 -> {
				if (ey > 0) tryMove(empty - N);
			}
			case 263, 65 -> {
				if (ex < N - 1) tryMove(empty + 1);
			}
			case 262, 68 -> {
				if (ex > 0) tryMove(empty - 1);
			}
			case 82 -> reset();
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public void render(final class_332 g, final class_327 f, final int x, final int y, final int w, final int h,
			final int mx, final int my) {
		final float vw = N * cell;
		final float vh = N * cell + 16;
		// The field is 152 × 168 virtual units (board plus HUD), fitted with 4 px of vertical
		// slack and a minimum scale of 0.5.
		s = Math.max(0.5f, Math.min(w / vw, (h - 4) / vh));
		ox = x + (w - vw * s) / 2f;
		oy = y + (h - vh * s) / 2f;
		g.method_25296(x, y, x + w, y + h, 0xFF2A2018, 0xFF15100B);

		final Matrix3x2fStack pose = g.method_51448();
		pose.pushMatrix();
		pose.translate(ox, oy);
		pose.scale(s, s);

		g.method_51433(f, I18n.t("Züge ") + moves + "   " + String.format("%.0f s", time), 0, 3, 0xFFD8DAE0, false);
		final long best = Scores.best(id());
		if (best > 0) {
			final String b = I18n.t("Rekord ") + best;
			g.method_51433(f, b, (int) vw - f.method_1727(b), 3, Theme.ACCENT, false);
		}
		// The board sits 16 units under the HUD; click() subtracts the same offset.
		pose.translate(0, 16);
		// board
		g.method_25294(-2, -2, (int) vw + 2, (int) (N * cell) + 2, 0xFF0D0A07);
		for (int v = 1; v < 16; v++) {
			final int px = Math.round(ax[v] * cell);
			final int py = Math.round(ay[v] * cell);
			// A tile is home when it sits in cell v-1; it then gets a green underline.
			final boolean right = t[v - 1] == v;
			// Tiles share colours in pairs (1–2, 3–4, …), cycling through the eight entries of
			// COL.
			Fx.block(g, px + 1, py + 1, (int) cell - 2, (int) cell - 2, COL[((v - 1) / 2) % COL.length], v);
			if (right) {
				g.method_25294(px + 3, py + (int) cell - 6, px + (int) cell - 3, py + (int) cell - 4, 0xC05AD07A);
			}
			Fx.textC(g, f, String.valueOf(v), px + cell / 2f, py + cell / 2f, 1.6f, 0xFFFFFFFF, true);
		}
		fx.render(g, f, 0, 0, 1);
		pose.popMatrix();

		if (won) {
			Fx.banner(g, f, x, y, w, h, record ? I18n.t("Rekord!") : I18n.t("Gelöst!"),
					moves + I18n.t(" Züge · Klick = neu"), record ? 0xFF5AD07A : Theme.ACCENT, overT);
		}
	}
}
