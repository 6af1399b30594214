package de.fenrilio.drophider.emote;

import de.fenrilio.drophider.DropHiderConfig;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_9283;

/**
 * Client-side particles and sounds for playing emotes. Progress is derived from wall-clock time against the
 * start times tracked by {@link EmotePlayer}. Effects are placed against the player's current position/yaw
 * each tick, so they follow the moving player.
 */
public final class EmoteEffects {
	/** Last wrapped animation time per player — makes triggers edge-based. */
	private static final Map<UUID, Float> LAST_T = new HashMap<>();
	/** Last raw (unwrapped) elapsed time per player, for sound cues and music. */
	private static final Map<UUID, Float> LAST_RAW = new HashMap<>();
	/**
	 * These lists are shared by all players and changed only from tick.
	 */
	private static final List<Shot> SHOTS = new ArrayList<>();
	private static final List<Rocket> ROCKETS = new ArrayList<>();

	/** A firework rocket — rises with decaying speed, then explodes. */
	private static final class Rocket {
		class_243 pos;
		final class_243 vel;
		int age;
		final int max;
		final int color;

		Rocket(class_243 pos, class_243 vel, int max, int color) {
			this.pos = pos;
			this.vel = vel;
			this.max = max;
			this.color = color;
		}
	}

	private EmoteEffects() {
	}

	static void tick(class_310 mc) {
		class_638 level = mc.field_1687;
		// Returning here leaves per-player state, shots and rockets untouched until the next tick.
		if (level == null || mc.method_1493())
			return;
		long now = System.currentTimeMillis();
		Set<UUID> seen = new HashSet<>();
		EmotePlayer.forEachActive((id, args) -> {
			class_1657 player = level.method_18470(id);
			// Compares squared distance, so the cutoff is 96 blocks.
			if (player == null || player.method_5707(mc.field_1773.method_19418().method_71156()) > 96 * 96)
				return; // out of range → skip
			seen.add(id);
			Emote e = (Emote) args[0];
			// args[0] must be the Emote and args[1] the start time in milliseconds.
			long el = now - (long) args[1];
			float raw = el / 1000f;
			float prevRaw = LAST_RAW.getOrDefault(id, -1f);
			// The start time moved backwards relative to the last tick, so the emote was
			// restarted. Resetting to -1 lets cues at 0s fire again.
			if (prevRaw > raw)
				prevRaw = -1f;
			LAST_RAW.put(id, raw);
			// Sound cues follow the effects toggle, music has its own toggle.
			if (DropHiderConfig.emoteEffects)
				cues(level, player, e, prevRaw, raw);
			if (DropHiderConfig.emoteMusic)
				music(level, player, e.id(), prevRaw, raw);
			if (!DropHiderConfig.emoteEffects)
				return; // particle/body-FX gate

			// Wrap the time into the clip's length so looping effects re-arm on every cycle.
			if (e.seconds() > 0)
				el %= (long) (e.seconds() * 1000f);
			float t = el / 1000f;
			float prev = LAST_T.getOrDefault(id, -1f);
			// Without this reset, crossed() thresholds such as 0.05s would fire only on the first
			// cycle.
			if (prev > t)
				prev = -1f; // new cycle (wrap) → re-arm from t=0
			LAST_T.put(id, t);
			effect(level, player, e.id(), prev, t);
		});
		// Drop the state of players who stopped emoting or are out of range.
		LAST_T.keySet().retainAll(seen);
		LAST_RAW.keySet().retainAll(seen);
		// Shots and rockets advance even when no emote is active or effects are off, so ones
		// already launched finish their flight.
		tickShots(level);
		tickRockets(level);
	}

	/**
	 * The sound cues of an emote, fired against the raw elapsed time. Cues with a period (or, failing that,
	 * the emote's own length) fire once per pass; without one they fire once when {@code at} is crossed.
	 */
	private static void cues(class_638 level, class_1657 p, Emote e, float prevRaw, float raw) {
		for (EmoteSounds.Cue c : EmoteSounds.of(e.id())) {
			// A cue without its own period repeats once per emote length. If both are 0 it is a
			// one-shot.
			float period = c.period() > 0 ? c.period() : e.seconds();
			boolean hit;
			if (period <= 0) {
				// A one-shot cue fires again only after a restart resets prevRaw.
				hit = prevRaw < c.at() && raw >= c.at();
			} else {
				// For a periodic cue, this fires when the pass index changes. Example: at=0.5,
				// period=2, prevRaw 2.4 → 2.6 gives floor(0.95)=0 vs floor(1.05)=1, so it fires.
				// From prevRaw=-1 the index is -1, so the first pass also fires.
				hit = raw >= c.at()
						&& Math.floor((prevRaw - c.at()) / period) != Math.floor((raw - c.at()) / period);
			}
			if (hit)
				level.method_8486(p.method_23317(), p.method_23318() + 1, p.method_23321(),
						c.event(), class_3419.field_15248, c.vol(), c.pitch(), false);
		}
	}

	/**
	 * Plays the emote's note track step by step on the raw elapsed time, every channel at once, over the body.
	 */
	private static void music(class_638 level, class_1657 p, String id, float prevRaw, float raw) {
		EmoteMusic.Track tr = EmoteMusic.of(id);
		if (tr == null)
			return;
		float sps = tr.stepsPerSecond();
		// prevRaw of -1 means first tick, so from=-1 makes step 0 play too.
		long from = prevRaw < 0 ? -1 : (long) Math.floor(prevRaw * sps);
		long to = (long) Math.floor(raw * sps);
		// After a long gap only the newest step plays. Example: from=10, to=20 becomes from=19, so
		// only step 20 sounds.
		if (to - from > 4)
			from = to - 1; // big scrub/hitch → don't machine-gun the gap
		for (long s = from + 1; s <= to; s++)
			for (EmoteMusic.Channel ch : tr.channels()) {
				// s is never below 0 here, so the modulo loops the channel's steps without a
				// negative index.
				int[] notes = ch.steps()[(int) (s % ch.steps().length)];
				for (int n : notes)
					level.method_8486(p.method_23317(), p.method_23318() + 1, p.method_23321(),
							ch.instrument().comp_349(), class_3419.field_15247, ch.vol(), EmoteMusic.pitch(n), false);
			}
	}

	/** {@code true} when {@code t} entered a new beat ({@code perSecond} beats per second) since {@code prev}. */
	private static boolean beat(float prev, float t, float perSecond) {
		// This is false on the first tick (prev < 0), so no beat fires at t=0. Example:
		// perSecond=4, prev 0.24 → t 0.26 gives 0 vs 1, so it fires.
		return prev >= 0 && (int) (prev * perSecond) != (int) (t * perSecond);
	}

	private static final class Shot {
		class_243 pos, dir;
		int age;
		int max;
		final boolean lightning;

		Shot(class_243 pos, class_243 dir, int max, boolean lightning) {
			this.pos = pos;
			this.dir = dir;
			this.max = max;
			this.lightning = lightning;
		}
	}

	/** Horizontal unit vector the player's body faces (yaw only). */
	private static class_243 bodyDir(class_1657 p) {
		double yaw = Math.toRadians(p.field_6283);
		// Yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0).
		return new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
	}

	/** Point {@code forward} blocks ahead of the body and {@code up} blocks above the feet. */
	private static class_243 front(class_1657 p, double forward, double up) {
		double yaw = Math.toRadians(p.field_6283);
		return new class_243(p.method_23317() - Math.sin(yaw) * forward,
				p.method_23318() + up,
				p.method_23321() + Math.cos(yaw) * forward);
	}

	private static void sound(class_638 level, class_243 at, class_3414 s, float vol, float pitch) {
		level.method_8486(at.field_1352, at.field_1351, at.field_1350, s, class_3419.field_15248, vol, pitch, false);
	}

	/** Instant burst at {@code at}. {@code speed} gives a per-particle velocity so it drifts visibly. */
	private static void burst(class_638 level, class_2394 type, class_243 at, int n, double spread, double speed) {
		class_5819 r = level.method_8409();
		// Offsets fall in [-spread/2, spread/2) on each axis, and velocities likewise within
		// ±speed/2.
		for (int i = 0; i < n; i++)
			level.method_8406(type,
					at.field_1352 + (r.method_43058() - 0.5) * spread,
					at.field_1351 + (r.method_43058() - 0.5) * spread,
					at.field_1350 + (r.method_43058() - 0.5) * spread,
					(r.method_43058() - 0.5) * speed,
					(r.method_43058() - 0.5) * speed,
					(r.method_43058() - 0.5) * speed);
	}

	/** Tinted dust particle options, one per color. */
	private static final class_2390 CYAN = new class_2390(0x55E8FF, 1.4f);
	private static final class_2390 BLUE = new class_2390(0x2E7BFF, 1.1f);
	private static final class_2390 RED = new class_2390(0xFF2020, 1.0f);
	private static final class_2390 GOLD = new class_2390(0xFFB547, 1.0f);
	private static final class_2390 PINK = new class_2390(0xFF7AD9, 0.9f);
	private static final class_2390 VIOLET = new class_2390(0xB45CFF, 1.0f);
	private static final class_2390 MIND = new class_2390(0xC77DFF, 0.8f);

	/** Chord pitches stepped through on the guitar beat. */
	private static final float[] CHORDS = {0.707f, 0.707f, 0.891f, 0.794f, 0.667f, 0.667f, 0.891f, 1.0f};

	/** Firework shells — {@code {color, fade}} per rocket, cycled. */
	private static final int[][] ROCKET_COLORS = {
			{0xFF4040, 0xFFB547}, // red/gold
			{0x55E8FF, 0xFFFFFF}, // cyan/white
			{0xB45CFF, 0xFF7AD9}, // violet/pink
			{0x55FF55, 0xFFFF55}, // green/yellow
	};

	private static void effect(class_638 level, class_1657 p, String id, float prev, float t) {
		class_5819 r = level.method_8409();
		switch (id) {
		case "levitate" -> {
			class_243 f = p.method_73189().method_1031(0, 0.35, 0);
			double ang = t * 3f;
			level.method_8406(CYAN, f.field_1352 + Math.cos(ang) * 0.6, f.field_1351,
					f.field_1350 + Math.sin(ang) * 0.6, 0, -0.01, 0);
			level.method_8406(CYAN, f.field_1352 - Math.cos(ang) * 0.6, f.field_1351,
					f.field_1350 - Math.sin(ang) * 0.6, 0, -0.01, 0);
		}
		case "energyball" -> {
			// Charge gathers in the hands until 1.6s, then the shot flies by itself.
			class_243 hands = front(p, 0.75, 1.15);
			if (t < 1.6f) {
				// Grows from 0.15 to 0.5 over 1.6s. Example: t=0.8 gives 0.325.
				double size = 0.15 + 0.35 * (t / 1.6);
				for (int i = 0; i < 3; i++) {
					// A random direction is pushed out to radius 0.9. The inward velocity
					// (-0.25·o) pulls particles toward the hands.
					class_243 o = new class_243(r.method_43058() - 0.5, r.method_43058() - 0.5, r.method_43058() - 0.5)
							.method_1029().method_1021(0.9);
					level.method_8406(class_2398.field_29644, hands.field_1352 + o.field_1352, hands.field_1351 + o.field_1351,
							hands.field_1350 + o.field_1350, -o.field_1352 * 0.25, -o.field_1351 * 0.25, -o.field_1350 * 0.25);
				}
				burst(level, CYAN, hands, 4, size, 0);
				burst(level, class_2398.field_11207, hands, 1, size * 0.6, 0.01);
				if (crossed(prev, t, 0.05f))
					sound(level, hands, class_3417.field_14891, 0.8f, 1.6f);
			}
			if (crossed(prev, t, 1.6f)) {
				sound(level, hands, class_3417.field_47195, 1.0f, 0.8f);
				sound(level, hands, class_3417.field_14703, 0.7f, 2.0f);
				burst(level, class_2398.field_11248, hands, 12, 0.3, 0.2);
				// The vertical part is the negated pitch's sine scaled by 0.6, added to the flat
				// body direction and then normalised to unit length.
				SHOTS.add(new Shot(hands, bodyDir(p).method_1031(0, Math.sin(Math.toRadians(-p.method_36455())) * 0.6, 0).method_1029(), 28, false));
			}
		}
		case "lightning" -> {
			class_243 l = front(p, 0.2, 2.3);
			if (t < 1.0f)
				burst(level, class_2398.field_29644, l, 3, 0.4, 0.05);
			if (crossed(prev, t, 1.0f)) {
				sound(level, l, class_3417.field_14865, 0.5f, 1.6f);
				SHOTS.add(new Shot(front(p, 0.6, 1.6), bodyDir(p), 20, true));
			}
		}
		case "wisps" -> {
			// 5 wisps orbiting the player at varying radii/heights.
			for (int i = 0; i < 5; i++) {
				// Wisps start 72° apart, and each higher index orbits 0.15 rad/s faster.
				double ang = t * (1.1 + i * 0.15) + i * Math.PI * 2 / 5;
				double rr = 0.85 + 0.25 * Math.sin(t * 1.7 + i);
				double y = 0.6 - 0.55 * Math.sin(t * 1.3 + i * 1.1);
				class_243 q = model(p, Math.cos(ang) * rr, y, Math.sin(ang) * rr);
				if (r.method_43048(2) == 0)
					level.method_8406(i % 2 == 0 ? class_2398.field_11207 : class_2398.field_28479,
							q.field_1352, q.field_1351, q.field_1350, 0, 0.005, 0);
			}
			if (crossed(prev, t, 0.05f))
				sound(level, p.method_73189(), class_3417.field_38366, 0.6f, 1.3f);
		}
		case "guitar" -> {
			// A note particle on every quarter-second beat, plus sparks around the guitar.
			if (beat(prev, t, 4f)) {
				int step = (int) (t * 4f) % CHORDS.length;
				class_243 g = model(p, -0.06, 0.52, -0.3);
				level.method_8406(class_2398.field_11224, g.field_1352, g.field_1351 + 0.3, g.field_1350,
						r.method_43048(25) / 24.0, 0, 0);
				burst(level, class_2398.field_27783, g, 2, 0.25, 0.02);
			}
			if (r.method_43048(4) == 0) {
				class_243 g = model(p, -0.06, 0.52, -0.3);
				level.method_8406(class_2398.field_29644, g.field_1352, g.field_1351, g.field_1350,
						(r.method_43058() - 0.5) * 0.2, 0.1, (r.method_43058() - 0.5) * 0.2);
			}
		}
		case "heropose", "cape" -> {
			if (crossed(prev, t, 0.05f))
				burst(level, GOLD, p.method_73189().method_1031(0, 1.0, 0), 30, 1.4, 0.05); // reveal flash
		}
		case "rockets" -> {
			// Launches a rocket from alternating hands twice a second (ROCKETS ticked in tickRockets).
			if (beat(prev, t, 2f)) {
				// Even beat indices use the right hand, so consecutive rockets alternate.
				boolean right = (int) (t * 2f) % 2 == 0;
				class_243 hand = model(p, right ? -0.38 : 0.38, -0.8, 0f);
				class_243 vel = new class_243((r.method_43058() - 0.5) * 0.25, 0.55 + r.method_43058() * 0.2,
						(r.method_43058() - 0.5) * 0.25);
				// The beat index doubles as the colour key. Example: t=1.6 gives index 3, which
				// selects green/yellow and, being odd, the second shell shape.
				ROCKETS.add(new Rocket(hand, vel, 10 + r.method_43048(6), (int) (t * 2f)));
				sound(level, hand, class_3417.field_14702, 0.6f, 1.3f + r.method_43057() * 0.3f);
			}
		}
		case "fly" -> {
			class_243 back = front(p, -0.8, 1.2);
			burst(level, class_2398.field_11207, back, 1, 0.3, 0.02);
			if (r.method_43048(2) == 0)
				level.method_8406(class_2398.field_11204, back.field_1352, back.field_1351 - 0.3, back.field_1350, 0, -0.02, 0);
		}
		case "superjump" -> {
			// Take-off at 0.6s: sound and a ring of particles at the feet.
			if (crossed(prev, t, 0.6f)) {
				class_243 g = p.method_73189();
				sound(level, g, class_3417.field_15013, 0.8f, 1.4f);
				for (int i = 0; i < 24; i++) {
					double ang = i * Math.PI * 2 / 24;
					level.method_8406(class_2398.field_11204, g.field_1352, g.field_1351 + 0.1, g.field_1350,
							Math.cos(ang) * 0.25, 0.05, Math.sin(ang) * 0.25);
				}
			}
			// Trail rising up to 3 blocks and back down between 0.6s and 2.2s.
			if (t > 0.6f && t < 2.2f) {
				// Height is 0.2 + 3·sin(kπ). Example: t=1.4 gives k=0.5 and a peak of 3.2.
				double k = Math.min(1.0, (t - 0.6) / 1.6);
				burst(level, class_2398.field_11248,
						p.method_73189().method_1031(0, 0.2 + 3.0 * Math.sin(k * Math.PI), 0), 1, 0.3, 0.02);
			}
		}
		case "cry" -> {
			if (r.method_43048(3) == 0) {
				class_243 h = front(p, 0.28, 1.6);
				level.method_8406(class_2398.field_18306, h.field_1352 + (r.method_43056() ? 0.12 : -0.12), h.field_1351, h.field_1350, 0, 0, 0);
			}
		}
		case "shield" -> {
			class_243 c = p.method_73189().method_1031(0, 1.0, 0);
			for (int i = 0; i < 6; i++) {
				double th = r.method_43058() * Math.PI * 2;
				// Taking acos of a uniform value spreads points evenly over the sphere instead of
				// bunching them at the poles.
				double ph = Math.acos(2 * r.method_43058() - 1);
				level.method_8406(BLUE, c.field_1352 + 1.4 * Math.sin(ph) * Math.cos(th), c.field_1351 + 1.4 * Math.cos(ph),
						c.field_1350 + 1.4 * Math.sin(ph) * Math.sin(th), 0, 0, 0);
			}
			if (crossed(prev, t, 0.05f))
				sound(level, c, class_3417.field_14703, 0.6f, 1.4f);
		}
		case "telekinesis" -> {
			// Block particles of the ground under the player burst up at the start.
			if (crossed(prev, t, 0.05f)) {
				// Samples the block half a block under the feet.
				class_2338 feet = class_2338.method_49637(p.method_23317(), p.method_23318() - 0.5, p.method_23321());
				class_2680 ground = level.method_8320(feet);
				// Over air there is no block burst, but the sound below still plays.
				if (!ground.method_26215())
					burst(level, new class_2388(class_2398.field_11217, ground), p.method_73189(), 40, 2.6, 0.3);
				sound(level, p.method_73189(), class_3417.field_15193, 0.6f, 1.6f);
			}
			// particles rising on a ring around the player
			for (int i = 0; i < 2; i++) {
				double ang = r.method_43058() * Math.PI * 2;
				level.method_8406(class_2398.field_23190, p.method_23317() + Math.cos(ang) * 1.25,
						p.method_23318() + 0.9 + r.method_43058() * 0.6, p.method_23321() + Math.sin(ang) * 1.25, 0, 0.02, 0);
			}
			class_243 c = front(p, 1.6, 1.2 + 0.2 * Math.sin(t * 2f));
			double ang = t * 4f;
			for (int i = 0; i < 3; i++) {
				// 2.094 is about 2π/3, which spaces the three particles evenly.
				double a = ang + i * 2.094;
				level.method_8406(VIOLET, c.field_1352 + Math.cos(a) * 0.5, c.field_1351 + Math.sin(a * 0.7) * 0.2,
						c.field_1350 + Math.sin(a) * 0.5, 0, 0, 0);
			}
			if (r.method_43048(3) == 0)
				level.method_8406(class_2398.field_11215, c.field_1352, c.field_1351 + 0.6, c.field_1350,
						r.method_43058() - 0.5, -0.5, r.method_43058() - 0.5);
			if (crossed(prev, t, 0.05f))
				sound(level, c, class_3417.field_14545, 0.6f, 1.2f);
		}
		case "love" -> {
			if (r.method_43048(6) == 0) {
				class_243 h = p.method_73189().method_1031(0, 2.2, 0);
				level.method_8406(class_2398.field_11201, h.field_1352 + (r.method_43058() - 0.5) * 0.8, h.field_1351,
						h.field_1350 + (r.method_43058() - 0.5) * 0.8, 0, 0.05, 0);
			}
		}
		case "angry" -> {
			if (r.method_43048(8) == 0)
				level.method_8406(class_2398.field_11231, p.method_23317(), p.method_23318() + 2.3, p.method_23321(), 0, 0, 0);
		}
		case "superland" -> {
			if (crossed(prev, t, 0.4f)) {
				class_243 g = p.method_73189();
				sound(level, g, class_3417.field_49924, 1.0f, 0.8f);
				for (int i = 0; i < 40; i++) {
					double ang = i * Math.PI * 2 / 40;
					level.method_8406(class_2398.field_11204, g.field_1352, g.field_1351 + 0.1, g.field_1350,
							Math.cos(ang) * 0.35, 0.02, Math.sin(ang) * 0.35);
				}
				burst(level, class_2398.field_11236, g.method_1031(0, 0.3, 0), 2, 0.5, 0);
			}
		}
		case "victory", "cheer" -> {
			if (crossed(prev, t, 0.2f))
				burst(level, class_2398.field_11248, p.method_73189().method_1031(0, 2.4, 0), 25, 0.6, 0.15);
		}
		case "telepathy" -> {
			class_243 head = p.method_73189().method_1031(0, 1.75, 0);
			// The radius grows from 0 to 2.6 every 1.2s. Example: t=0.6 gives 1.3.
			double ring = ((t % 1.2) / 1.2) * 2.6; // wave spreading from the head, looping
			for (int i = 0; i < 20; i++) {
				double a = i * Math.PI * 2 / 20 + t;
				level.method_8406(MIND, head.field_1352 + Math.cos(a) * ring, head.field_1351 + 0.1 * Math.sin(t * 3),
						head.field_1350 + Math.sin(a) * ring, 0, 0, 0);
			}
			class_1657 t2 = mindTarget(level, p);
			// With no target, the stream starts 6 blocks along the look direction from the eyes.
			class_243 to = t2 != null ? t2.method_33571()
					: p.method_33571().method_1019(p.method_5828(1f).method_1021(6));
			// The offset to the head is used as the particle velocity.
			class_243 back = head.method_1020(to);
			for (int i = 0; i < 3; i++) // stream from the target back toward the head
				level.method_8406(class_2398.field_11215, to.field_1352 + (r.method_43058() - 0.5) * 0.4,
						to.field_1351 + (r.method_43058() - 0.5) * 0.4, to.field_1350 + (r.method_43058() - 0.5) * 0.4,
						back.field_1352, back.field_1351, back.field_1350);
			if (t2 != null) {
				double a = t * 5f;
				for (int i = 0; i < 2; i++) {
					double b = a + i * Math.PI;
					level.method_8406(class_2398.field_11249, to.field_1352 + Math.cos(b) * 0.55, to.field_1351 + 0.35,
							to.field_1350 + Math.sin(b) * 0.55, 0, 0, 0); // circling the target
				}
				if (r.method_43048(5) == 0)
					level.method_8406(class_2398.field_23190, to.field_1352, to.field_1351 + 0.6, to.field_1350, 0, 0.05, 0);
			}
			if (crossed(prev, t, 0.05f))
				sound(level, head, class_3417.field_14738, 0.7f, 1.4f);
			if (beat(prev, t, 0.5f))
				sound(level, head, class_3417.field_26980, 1.0f, 0.8f + r.method_43057() * 0.4f);
		}
		case "sleep" -> {
			if (r.method_43048(14) == 0)
				level.method_8406(class_2398.field_11224, p.method_23317(), p.method_23318() + 0.8, p.method_23321(), 0, 0, 0);
		}
		default -> {}
		}
	}

	/** World-space point for model coords (x, y, z), rotated by the player's body yaw. */
	private static class_243 model(class_1657 p, double x, double y, double z) {
		// Model x is mirrored and y counts down from 1.501 above the feet. Example: y=-0.8 lands
		// 2.301 above the feet.
		double yaw = Math.toRadians(180 - p.field_6283);
		double mx = -x, my = 1.501 - y, mz = z;
		double wx = mx * Math.cos(yaw) + mz * Math.sin(yaw);
		double wz = -mx * Math.sin(yaw) + mz * Math.cos(yaw);
		return new class_243(p.method_23317() + wx, p.method_23318() + my, p.method_23321() + wz);
	}

	/** The nearest player within 16 blocks you are looking at (telepathy target), if any. */
	private static class_1657 mindTarget(class_638 level, class_1657 p) {
		class_243 eye = p.method_33571();
		class_243 look = p.method_5828(1f);
		class_1657 best = null;
		// Only players closer than 16 blocks qualify, because distances are compared squared
		// (256).
		double bestD = 16 * 16;
		for (class_1657 o : level.method_18456()) {
			if (o == p)
				continue;
			class_243 d = o.method_33571().method_1020(eye);
			double dist = d.method_1027();
			// A dot product above 0.6 keeps targets within about 53° of the look direction.
			if (dist < bestD && d.method_1029().method_1026(look) > 0.6) {
				best = o;
				bestD = dist;
			}
		}
		return best;
	}

	/** Advances the firework rockets: ascent with a trail, then a firework explosion. */
	private static void tickRockets(class_638 level) {
		class_5819 r = level.method_8409();
		Iterator<Rocket> it = ROCKETS.iterator();
		while (it.hasNext()) {
			Rocket k = it.next();
			// Speed decays with age.
			k.pos = k.pos.method_1019(k.vel.method_1021(1.0 - k.age / (double) (k.max + 6)));
			level.method_8406(class_2398.field_11248, k.pos.field_1352, k.pos.field_1351, k.pos.field_1350,
					(r.method_43058() - 0.5) * 0.02, -0.05, (r.method_43058() - 0.5) * 0.02);
			// Post-increment means the rocket explodes on the tick where age equals max, after
			// max+1 moves.
			if (k.age++ >= k.max) {
				// The colour index wraps over the 4 shell pairs.
				int[] c = ROCKET_COLORS[k.color % ROCKET_COLORS.length];
				// Alternate between two shell shapes.
				class_9283.class_1782 shape = (k.color % 2 == 0) ? class_9283.class_1782.field_7976
						: class_9283.class_1782.field_7973;
				level.method_8547(k.pos.field_1352, k.pos.field_1351, k.pos.field_1350, 0, 0, 0,
						List.of(new class_9283(shape, IntList.of(c[0]), IntList.of(c[1]), true, true)));
				it.remove();
			}
		}
	}

	/** {@code true} when the elapsed time crossed {@code at} since {@code prev}. */
	private static boolean crossed(float prev, float t, float at) {
		return prev < at && t >= at;
	}

	/** Advances the projectiles: particle trail per step, impact burst on hit or expiry. */
	private static void tickShots(class_638 level) {
		Iterator<Shot> it = SHOTS.iterator();
		while (it.hasNext()) {
			Shot s = it.next();
			class_243 next = s.pos.method_1019(s.dir.method_1021(s.lightning ? 1.2 : 0.8));
			// A shot bursts when it reaches a solid block or its lifetime runs out.
			boolean hit = !level.method_8320(class_2338.method_49638(next)).method_26215() || s.age++ >= s.max;
			if (s.lightning) {
				class_5819 r = level.method_8409();
				class_243 j = next.method_1031((r.method_43058() - 0.5) * 0.5, (r.method_43058() - 0.5) * 0.5,
						(r.method_43058() - 0.5) * 0.5);
				for (int i = 0; i <= 4; i++) {
					// The steps 0..4 inclusive draw 5 points, covering both ends of the segment.
					class_243 q = s.pos.method_35590(j, i / 4.0);
					level.method_8406(class_2398.field_29644, q.field_1352, q.field_1351, q.field_1350, 0, 0, 0);
				}
				// The hit test above used the unjittered point, but the bolt continues from the
				// jittered tip, so it zigzags.
				next = j; // the bolt's jittered tip becomes the next start
			} else {
				for (int i = 0; i < 6; i++) { // trail along the whole step
					class_243 q = s.pos.method_35590(next, i / 6.0);
					level.method_8406(CYAN, q.field_1352, q.field_1351, q.field_1350, 0, 0, 0);
				}
				burst(level, class_2398.field_11207, next, 3, 0.35, 0.02);
				burst(level, class_2398.field_29644, next, 2, 0.4, 0.05);
			}
			s.pos = next;
			if (hit) {
				burst(level, class_2398.field_11236, s.pos, s.lightning ? 1 : 3, 0.8, 0);
				burst(level, s.lightning ? class_2398.field_29644 : class_2398.field_11207, s.pos, 25, 0.6, 0.3);
				level.method_8486(s.pos.field_1352, s.pos.field_1351, s.pos.field_1350,
						s.lightning ? class_3417.field_14956 : class_3417.field_15152.comp_349(), class_3419.field_15248, s.lightning ? 0.8f : 0.6f, s.lightning ? 1.2f : 1.4f, false);
				it.remove();
			}
		}
	}
}
