/*
 * Runs an endless side-scrolling runner in a fixed 320×160 virtual playfield, scaled to fit the
 * screen when drawn. Clicks and keys call jump() or set a duck deadline. Each update() then
 * advances the cart's vertical physics, spawns objects on a timer, scrolls them left and tests
 * each against the cart's box. The started flag keeps the world frozen until the first jump. A
 * crash sets over and submits points() to Scores, and the world stays frozen until a jump after
 * 0.6 s of overT resets it.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.I18n;
import de.fenrilio.drophider.gui.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;

import org.joml.Matrix3x2fStack;

/** Endless minecart runner: space/click = jump (double jump), down = duck, gem pickups. */
public final class Runner implements Game {
	/**
	 * Virtual playfield size; render derives its scale from these, and all positions and hit tests
	 * use these units.
	 */
	private static final float VW = 320;
	private static final float VH = 160;
	/**
	 * Rail height in virtual units; y grows downward, so the cart is airborne while cy is below
	 * GROUND.
	 */
	private static final float GROUND = 128;
	private static final float CX = 60;
	/**
	 * With JUMP 300 and GRAV 900, a full first jump peaks 300²/(2·900) = 50 units up and stays
	 * airborne about 2·300/900 ≈ 0.67 s.
	 */
	private static final float GRAV = 900;
	private static final float JUMP = 300;

	private static final class Obj {
		float x;
		float w;
		float h;
		/**
		 * Set only for gems; a taken gem stops colliding and is no longer drawn, but it keeps
		 * scrolling until it is removed off screen.
		 */
		int kind; // 0 ground obstacle, 1 tnt, 2 gem, 3 bat (flying)
		boolean taken;
	}

	private final Fx fx = new Fx();
	private final List<Obj> objs = new ArrayList<>();
	/**
	 * cy is the cart's bottom edge and vy its vertical speed, positive downward.
	 */
	private float cy;
	private float vy;
	private float speed;
	private float dist;
	private float spawnT;
	private float overT;
	private float scroll;
	private float wheel;
	/**
	 * Jumps used since the last landing; landing in update() resets it to 0, which allows at most
	 * one double jump per airtime.
	 */
	private int jumps;
	private int gems;
	private boolean started;
	private boolean over;
	private boolean record;
	private boolean duck;
	/**
	 * Wall-clock deadline in milliseconds, so the duck lasts 350 ms of real time regardless of dt.
	 */
	private long duckUntil;
	private float ox;
	private float oy;
	private float s = 1;

	public Runner() {
		reset();
	}

	@Override
	public String id() {
		return "runner";
	}

	@Override
	public String name() {
		return I18n.t("Lorenfahrt");
	}

	@Override
	public String help() {
		return I18n.t("Leertaste/Klick/↑ = springen (2× = Doppelsprung) · ↓ = ducken · R = neu");
	}

	@Override
	public void reset() {
		objs.clear();
		cy = GROUND;
		vy = 0;
		speed = 140;
		dist = 0;
		spawnT = 1.2f;
		jumps = 0;
		gems = 0;
		duck = false;
		record = false;
		over = false;
		started = false;
		overT = 0;
		fx.clear();
	}

	/**
	 * Example: dist 1234 and 3 gems give round(123.4) + 30 = 153.
	 */
	private int points() {
		return Math.round(dist / 10f) + gems * 10;
	}

	private void jump() {
		if (over) {
			if (overT > 0.6f) {
				reset();
			}
			return;
		}
		started = true;
		if (jumps < 2) {
			// The first jump sets vy to -300 and the second to -255, replacing the current speed
			// rather than adding to it.
			vy = -JUMP * (jumps == 0 ? 1f : 0.85f);
			jumps++;
			Fx.sound(class_3417.field_14694, jumps == 1 ? 1.2f : 1.5f, 0.5f);
			if (jumps == 2) {
				fx.burst(CX, cy, 6, -1, 30, 2, 0.3f, 0);
			}
		}
	}

	@Override
	public void update(double dt) {
		final float d = (float) dt;
		fx.update(dt);
		if (over) {
			overT += d;
			return;
		}
		if (!started) {
			return;
		}

		// Ducking only counts while the cart is on the rails and the key deadline has not passed.
		duck = System.currentTimeMillis() < duckUntil && cy >= GROUND;
		// Speed climbs 6 units/s² from 140, reaching the cap of 360 after about 37 s.
		speed = Math.min(360, speed + d * 6f);
		dist += speed * d;
		scroll += speed * d;
		wheel += speed * d * 0.1f;

		vy += GRAV * d * (duck ? 1.6f : 1f);
		cy += vy * d;
		// Clamps the cart to the rails; a landing faster than 200 units/s also kicks up dust.
		if (cy >= GROUND) {
			if (vy > 200) {
				fx.burst(CX, GROUND, 4, 0xFF9E9E9E, 25, 1.5f, 0.3f, 0);
			}
			cy = GROUND;
			vy = 0;
			jumps = 0;
		}

		spawnT -= d;
		if (spawnT <= 0) {
			Obj o = new Obj();
			o.x = VW + 20;
			final float r = Fx.RND.nextFloat();
			if (r < 0.45f) {
				o.kind = 0;
				o.w = 10;
				// Ground obstacles are 14, 20 or 26 units tall.
				o.h = 14 + Fx.RND.nextInt(3) * 6;
			} else if (r < 0.7f) {
				o.kind = 1;
				o.w = 14;
				o.h = 14;
			} else if (r < 0.88f) {
				o.kind = 2;
				o.w = 10;
				o.h = 10;
			} else {
				o.kind = 3;
				o.w = 16;
				o.h = 8;
			}
			objs.add(o);
			// The gap scales inversely with speed. At 140 with a random value of 0.5,
			// (0.9+0.45)·160/140 ≈ 1.54 s; at 360 with 0 it would be 0.4 s, so it is clamped to
			// 0.45.
			spawnT = Math.max(0.45f, (0.9f + Fx.RND.nextFloat() * 0.9f) * 160 / speed);
		}

		// Cart hitbox is 20 wide (x 50..70) and 18 tall, or 10 while ducking, measured up from cy.
		final float ph = duck ? 10 : 18;
		final float pl = CX - 10;
		final float pr = CX + 10;
		final float pt = cy - ph;
		final float pb = cy;
		// Iterating backwards lets remove(i) drop off-screen objects without skipping the next
		// one.
		for (int i = objs.size() - 1; i >= 0; i--) {
			final Obj o = objs.get(i);
			o.x -= speed * d;
			if (o.x < -30) {
				objs.remove(i);
				continue;
			}
			// Gems float at 88..98 and bats fly at 98..106; standing on the rails, the cart's top
			// is 110, so it only reaches either one by jumping.
			final float ot = o.kind == 2 ? GROUND - 40 : o.kind == 3 ? GROUND - 30 : GROUND - o.h;
			final float ob = ot + o.h;
			final boolean hit = pr > o.x && pl < o.x + o.w && pb > ot && pt < ob;
			if (!hit || o.taken) {
				continue;
			}
			if (o.kind == 2) {
				o.taken = true;
				gems++;
				fx.text(o.x, ot - 6, "+10", 0xFF5AD07A, 1.1f);
				fx.burst(o.x + 5, ot + 5, 10, 0xFF43D17A, 50, 2.5f, 0.4f, 0);
				Fx.sound(class_3417.field_14627, 1.4f, 0.6f);
				continue;
			}
			// Any non-gem contact ends the run; the return leaves the remaining objects unmoved
			// for this frame.
			over = true;
			overT = 0;
			record = Scores.submit(id(), points(), false);
			fx.shake(6);
			fx.flash(o.kind == 1 ? 0xFFFFA040 : 0xFFFF3030, 0.6f);
			fx.burst(CX, cy - 8, 30, o.kind == 1 ? 0xFFFF7A3A : 0xFF9E9E9E, 110, 3, 0.7f, 120);
			Fx.sound(o.kind == 1 ? class_3417.field_15152 : class_3417.field_15075, 1f, 0.8f);
			return;
		}
	}

	@Override
	public boolean click(double mx, double my, int button) {
		jump();
		return true;
	}

	@Override
	public boolean key(int key) {
		switch (key) {
			case 32, 87, 265 -> jump();
			case 83, 264 -> {
				// Pressing down in the air also forces a downward speed of at least 250 for a fast
				// drop.
				duckUntil = System.currentTimeMillis() + 350;
				if (cy < GROUND) {
					vy = Math.max(vy, 250);
				}
			}
			case 82 -> reset();
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public void render(class_332 g, class_327 f, int x, int y, int w, int h, int mx, int my) {
		// Fits the virtual field with a minimum scale of 0.5. For example, w 640 and h 400 give
		// min(2, 2.5) = 2, ox = x and oy = y + 40, plus any shake offset.
		s = Math.max(0.5f, Math.min(w / VW, h / VH));
		ox = x + (w - VW * s) / 2f + fx.shakeX();
		oy = y + (h - VH * s) / 2f + fx.shakeY();
		g.method_25296(x, y, x + w, y + h, 0xFFF0B060, 0xFFFFE0A0);

		final Matrix3x2fStack pose = g.method_51448();
		pose.pushMatrix();
		pose.translate(ox, oy);
		pose.scale(s, s);

		// parallax background
		final float o1 = (scroll * 0.2f) % 120;
		// Background blocks repeat every 120 units and scroll at 0.2× speed; six copies starting
		// at i = -1 cover the 320-wide field while o1 wraps.
		for (int i = -1; i < 5; i++) {
			final int bx = Math.round(i * 120 - o1);
			g.method_25294(bx, 80, bx + 70, 128, 0xFFC97A4A);
			g.method_25294(bx + 10, 70, bx + 55, 80, 0xFFB86A3E);
			g.method_25294(bx, 80, bx + 70, 83, 0xFFDB9563);
		}
		// ground + sleepers
		g.method_25294(0, (int) GROUND, (int) VW, (int) VH, 0xFFE3C07A);
		g.method_25294(0, (int) GROUND + 4, (int) VW, (int) GROUND + 5, 0xFF8E9099);
		// Rail sleepers sit every 12 units, shifted by scroll modulo 12 so they appear to move
		// with the ground.
		final float o2 = scroll % 12;
		for (float sx = -o2; sx < VW; sx += 12) {
			g.method_25294(Math.round(sx), (int) GROUND + 2, Math.round(sx) + 3, (int) GROUND + 8, 0xFF7A5536);
		}

		// obstacles
		for (final Obj o : objs) {
			final int ox0 = Math.round(o.x);
			switch (o.kind) {
				case 0 -> {
					final int top = Math.round(GROUND - o.h);
					g.method_25294(ox0, top, ox0 + (int) o.w, (int) GROUND, 0xFF2E7D32);
					g.method_25294(ox0 + 2, top, ox0 + 4, (int) GROUND, 0xFF4CAF50);
					for (int k = top + 3; k < GROUND; k += 5) {
						g.method_25294(ox0 - 1, k, ox0, k + 1, 0xFF1B4D1F);
					}
				}
				case 1 -> {
					final int top = Math.round(GROUND - o.h);
					g.method_25294(ox0, top, ox0 + 14, (int) GROUND, 0xFFD83A2A);
					g.method_25294(ox0, top + 5, ox0 + 14, top + 9, 0xFFEEEEEE);
					g.method_51433(f, "TNT", ox0 + 7 - f.method_1727("TNT") / 4, top + 5, 0xFF111111, false);
				}
				case 2 -> {
					if (!o.taken) {
						// The gem's drawn top bobs ±2 units around its hitbox top, based on x plus
						// scroll.
						final int top = Math.round(GROUND - 40 + (float) Math.sin((o.x + scroll) * 0.05f) * 2);
						g.method_25294(ox0 + 3, top, ox0 + 7, top + 10, 0xFF43D17A);
						g.method_25294(ox0 + 1, top + 2, ox0 + 9, top + 8, 0xFF43D17A);
						g.method_25294(ox0 + 3, top + 2, ox0 + 5, top + 4, 0xFFB8FFD0);
					}
				}
				default -> {
					final int top = Math.round(GROUND - 30);
					// Bat wings flip between up and down every 6 units of scroll.
					final int flap = (int) (scroll / 6) % 2 == 0 ? -2 : 2;
					g.method_25294(ox0 + 5, top + 2, ox0 + 11, top + 7, 0xFF3A2E2A);
					g.method_25294(ox0, top + 2 + flap, ox0 + 5, top + 4 + flap, 0xFF2A201C);
					g.method_25294(ox0 + 11, top + 2 + flap, ox0 + 16, top + 4 + flap, 0xFF2A201C);
				}
			}
		}

		// hider in the cart
		final int lx = Math.round(CX - 11);
		final int ly = Math.round(cy);
		final int bh = duck ? 8 : 12;
		g.method_25294(lx, ly - bh - 2, lx + 22, ly - 2, 0xFF6E7078); // cart
		g.method_25294(lx + 1, ly - bh - 1, lx + 21, ly - bh + 1, 0xFFA0A3AB); // rim
		g.method_25294(lx + 3, ly - bh + 2, lx + 19, ly - 4, 0xFF3A3C42);
		if (!duck) {
			g.method_25294(lx + 7, ly - bh - 9, lx + 15, ly - bh - 1, 0xFFC9A27E); // head
			g.method_25294(lx + 7, ly - bh - 9, lx + 15, ly - bh - 7, 0xFF4A3426); // hair
			g.method_25294(lx + 12, ly - bh - 6, lx + 14, ly - bh - 5, 0xFF2B4A8A); // eye
		}
		for (int k = 0; k < 2; k++) {
			final int wx = lx + 4 + k * 12;
			g.method_25294(wx - 2, ly - 3, wx + 3, ly + 2, 0xFF2A2B30);
			// The wheel spoke alternates between two x offsets as wheel advances, at one tenth of
			// the distance travelled.
			final int sp = (int) wheel % 2;
			g.method_25294(wx + sp - 1, ly - 1, wx + sp, ly, 0xFF8E9099);
		}

		// Particles and the HUD are drawn inside the scaled pose, so they use virtual coordinates.
		fx.render(g, f, 0, 0, 1);

		final String sc = String.valueOf(points());
		Fx.textC(g, f, sc, VW / 2f, 14, 2f, 0xFFFFFFFF, true);
		final long best = Scores.best(id());
		if (best > 0) {
			g.method_51433(f, I18n.t("Rekord ") + best, 4, 4, 0xFF7A4A20, false);
		}
		final String gm = "◆ " + gems;
		g.method_51433(f, gm, (int) VW - 4 - f.method_1727(gm), 4, 0xFF1E8F4A, false);
		pose.popMatrix();

		// Flash and banners are drawn after popMatrix in raw screen coordinates, covering the
		// whole given rectangle.
		fx.renderFlash(g, x, y, w, h);
		if (!started) {
			Fx.banner(g, f, x, y, w, h, I18n.t("Lorenfahrt"), I18n.t("Leertaste oder Klick zum Starten"), Theme.ACCENT, 1f);
		}
		// The crash banner waits 0.4 s, and its fade-in argument counts from that point.
		if (over && overT > 0.4f) {
			Fx.banner(g, f, x, y, w, h, record ? I18n.t("Rekord!") : I18n.t("Entgleist!"),
					points() + I18n.t(" Punkte · Klick = neu"), record ? 0xFF5AD07A : 0xFFFF5F57, overT - 0.4f);
		}
	}
}
