/*
 * Wraps HUD and end-tick callbacks so the nanosecond cost of each call adds up in a Stat keyed by
 * kind and name. frame() must run once per frame: it writes the frame time into a 240-slot ring
 * and, once at least a second has passed, turns the sums into per-second values and resets them.
 * frames(), summary() and stats() read these results for display.
 */
package de.fenrilio.drophider.perf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

// Leistungsmessung: pro HUD-Layer und Tick-Handler ein eigener Zähler (Kosten pro
// Sekunde, Maximum, Aufrufe pro Sekunde), gemessen durch Umhüllen des Callbacks;
// dazu eine Frame-Zeit-Reihe für das Mini-Diagramm.
public final class Perf {
	private Perf() {}
	public static final int FRAMES = 240;
	/**
	 * Frame times in ms; slots never written stay 0 and summary() skips them.
	 */
	private static final float[] FRAME_MS = new float[FRAMES];
	private static int frameIdx;
	private static long lastFrame;

	public static final class Stat {
		public final String name; public final String kind;
		/**
		 * Running sums for the current window, reset by frame().
		 */
		long acc; long accMax; int accCalls;
		public volatile double msPerSec; public volatile double maxMs; public volatile int callsPerSec;
		Stat(String n, String k) { name = n; kind = k; }
	}
	private static final Map<String, Stat> STATS = new ConcurrentHashMap<>();
	private static long windowStart = System.nanoTime();

	private static Stat stat(String name, String kind) {
		// Registering the same name and kind twice returns the existing Stat, so both wrappers add
		// to one counter.
		return STATS.computeIfAbsent(kind + ":" + name, k -> new Stat(name, kind));
	}
	private static void add(Stat s, long ns) {
		s.acc += ns; s.accCalls++;
		if (ns > s.accMax) s.accMax = ns;
	}

	public static HudRenderCallback hud(String name, HudRenderCallback cb) {
		Stat s = stat(name, "HUD");
		return (g, dt) -> {
			long t = System.nanoTime();
			// The finally block records the time even when the callback throws.
			try { cb.onHudRender(g, dt); } finally { add(s, System.nanoTime() - t); }
		};
	}
	public static ClientTickEvents.EndTick tick(String name, ClientTickEvents.EndTick cb) {
		Stat s = stat(name, "Tick");
		return mc -> {
			long t = System.nanoTime();
			try { cb.onEndTick(mc); } finally { add(s, System.nanoTime() - t); }
		};
	}

	// einmal pro Frame, misst die Frame-Zeit und schließt nach jeder Sekunde das Messfenster ab
	public static void frame() {
		long now = System.nanoTime();
		// The first call only sets lastFrame, since there is no earlier frame to measure from.
		if (lastFrame != 0) { FRAME_MS[frameIdx] = (now - lastFrame) / 1_000_000f; frameIdx = (frameIdx + 1) % FRAMES; }
		lastFrame = now;
		double sec = (now - windowStart) / 1_000_000_000.0;
		if (sec >= 1.0) {
			for (Stat s : STATS.values()) {
				// For example, 30,000,000 ns over a 1.5 s window gives 20 ms per second.
				s.msPerSec = s.acc / 1_000_000.0 / sec;
				s.maxMs = s.accMax / 1_000_000.0;
				s.callsPerSec = (int) Math.round(s.accCalls / sec);
				s.acc = 0; s.accMax = 0; s.accCalls = 0;
			}
			windowStart = now;
		}
	}

	public static float[] frames() {
		float[] out = new float[FRAMES];
		// frameIdx is the next slot to overwrite, so starting there yields oldest first.
		for (int i = 0; i < FRAMES; i++) out[i] = FRAME_MS[(frameIdx + i) % FRAMES];
		return out;
	}

	// {FPS, 1%-Low-FPS, Spitze ms} aus der Frame-Reihe
	public static double[] summary() {
		float[] f = frames();
		List<Float> l = new ArrayList<>();
		for (float x : f) if (x > 0) l.add(x);
		if (l.isEmpty()) return new double[]{0, 0, 0};
		double sum = 0;
		for (float x : l) sum += x;
		l.sort(null);
		// With 240 samples k is 2, and the 1% low is 1000 divided by the mean of the two longest
		// frames.
		int k = Math.max(1, l.size() / 100);
		double worst = 0;
		for (int i = l.size() - k; i < l.size(); i++) worst += l.get(i);
		worst /= k;
		return new double[]{1000.0 / (sum / l.size()), 1000.0 / worst, l.get(l.size() - 1)};
	}

	public static List<Stat> stats() {
		List<Stat> l = new ArrayList<>(STATS.values());
		l.sort((a, b) -> Double.compare(b.msPerSec, a.msPerSec));
		return l;
	}
}
