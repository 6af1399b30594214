package de.fenrilio.drophider.jobs;

import de.fenrilio.drophider.perf.Perf;

import net.minecraft.class_310;

/**
 * Direct navigation in the server's /jobs menu: a key or shortcut command sends "/jobs",
 * looks for the job's icon in the opened menu, scrolls down with the arrow (at most eight times)
 * and clicks the icon. Icons are looked up instead of slot numbers.
 */
public final class JobNav {
	private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("multimod");

	private record Target(String name, java.util.function.Predicate<net.minecraft.class_1799> icon) {
	}

	private static final Target MINER = new Target("Miner",
			s -> path(s).endsWith("_pickaxe") || name(s).contains("minenarbeiter"));
	private static final Target HOLZ = new Target("Holzfäller",
			s -> (path(s).endsWith("_axe") && !path(s).endsWith("_pickaxe")) || name(s).contains("holzfäller"));
	private static final Target SCHAUFLER = new Target("Schaufler",
			s -> path(s).endsWith("_shovel") || name(s).contains("schaufler"));
	private static final Target BUILDER = new Target("Builder",
			s -> path(s).equals("bricks") || name(s).contains("builder") || name(s).contains("baumeister"));

	/** Registered keys mapped to job commands and/or navigation targets (same order). */
	private static final Object[][] KEYS = {
			{"jobs", "jobs"}, {"farmer", "farmer"}, {"fischerei", "fischerei"}, {"hunter", "hunter"},
			{"miner", MINER}, {"holzfaeller", HOLZ}, {"schaufler", SCHAUFLER}, {"builder", BUILDER},
	};
	private static final java.util.List<net.minecraft.class_304> MAPPINGS = new java.util.ArrayList<>();

	/** Registered keybindings, in the order of KEYS. */
	public static java.util.List<net.minecraft.class_304> keys() {
		return MAPPINGS;
	}

	private static final int TIMEOUT = 100; // Ticks Geduld pro Schritt
	private static final int CLICK_GAP = 6;
	private static final int MAX_SCROLL = 8; // maximale Nach-unten-Klicks bis zum Ziel
	private static Target target;
	private static int wait;
	private static int idle;
	private static int scrolls;
	private static int lastState = -1;

	private JobNav() {
	}

	public static boolean active() {
		return target != null;
	}

	public static void register(net.minecraft.class_304.class_11900 category) {
		// Key code -1 leaves each binding unbound until the player assigns one.
		for (Object[] k : KEYS) MAPPINGS.add(net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
				.registerKeyBinding(new net.minecraft.class_304("key.multimod.job_" + k[0],
						net.minecraft.class_3675.class_307.field_1668, -1, category)));
		// client-side shortcut commands that start the navigation
		net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> {
			// Both spellings of Holzfäller map to the same target.
			for (Object[] c : new Object[][]{{"miner", MINER}, {"holzfäller", HOLZ}, {"holzfaeller", HOLZ},
					{"schaufler", SCHAUFLER}, {"builder", BUILDER}}) {
				Target t = (Target) c[1];
				dispatcher.register(net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal((String) c[0])
						.executes(ctx -> { class_310.method_1551().execute(() -> start(t)); return 1; }));
			}
		});
		net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(Perf.tick("JobNav", mc -> {
			// The while drains every queued press; presses while a screen is open or no player
			// exists are consumed and dropped.
			for (int i = 0; i < MAPPINGS.size(); i++) while (MAPPINGS.get(i).method_1436()) {
				if (mc.field_1724 == null || mc.field_1755 != null) continue;
				if (KEYS[i][1] instanceof Target t) start(t);
				else mc.field_1724.field_3944.method_45730((String) KEYS[i][1]); // the real server command
			}
			if (target != null) tick(mc);
		}));
	}

	private static void start(Target t) {
		class_310 mc = class_310.method_1551();
		// A second start while one is running is ignored.
		if (mc.field_1724 == null || target != null) return;
		target = t;
		wait = 2; // first check once the menu has had time to open
		idle = scrolls = 0;
		lastState = -1;
		mc.field_1724.field_3944.method_45730("jobs"); // the real server command
	}

	private static void stop(String msg) {
		target = null;
		if (msg != null) {
			class_310 mc = class_310.method_1551();
			if (mc.field_1724 != null)
				mc.field_1724.method_7353(net.minecraft.class_2561.method_43470("MULTIMOD » ")
						.method_54663(0xFFB547).method_10852(net.minecraft.class_2561.method_43470(msg)
						.method_54663(0xFF6B6B)), false);
		}
	}

	private static void tick(class_310 mc) {
		if (mc.field_1724 == null || mc.field_1761 == null) {
			stop(null);
			return;
		}
		if (wait > 0) {
			wait--;
			return;
		}
		// idle counts checks since the last click and is reset by click(), so each step gets
		// TIMEOUT ticks.
		if (++idle > TIMEOUT) {
			dump(mc);
			stop(de.fenrilio.drophider.I18n.t("Jobmenü kam nicht wie erwartet – ") + target.name() + de.fenrilio.drophider.I18n.t(" nicht gefunden."));
			return;
		}
		net.minecraft.class_1703 handler = mc.field_1724.field_7512;
		// only while a container screen other than the player inventory is open
		boolean stillMenu = mc.field_1755 instanceof net.minecraft.class_465 && handler.field_7763 != 0;
		if (!stillMenu) return;
		int state = handler.method_37421();
		// lastState is -1 after start(), so the first check always proceeds; after a scroll click
		// it waits for the revision to change.
		if (state == lastState) return; // panel not updated from the click yet

		net.minecraft.class_1735 hit = find(handler, target.icon());
		if (hit != null) {
			LOGGER.info("Job-Navigation {}: Icon {} in Slot {}", target.name(), path(hit.method_7677()), hit.field_7874);
			click(mc, hit);
			// Success ends without a chat message.
			target = null;
			return;
		}
		// Ziel nicht sichtbar → höchstens MAX_SCROLL-mal nach unten scrollen
		if (scrolls >= MAX_SCROLL) {
			dump(mc);
			stop(target.name() + de.fenrilio.drophider.I18n.t(" im Jobmenü nicht gefunden."));
			return;
		}
		net.minecraft.class_1735 down = downArrow(handler);
		if (down == null) {
			// A missing arrow is tolerated for the first 30 checks, since menu contents may still
			// be arriving.
			if (idle < 30) return;
			dump(mc);
			stop(de.fenrilio.drophider.I18n.t("Jobmenü: Pfeil nach unten nicht gefunden."));
			return;
		}
		scrolls++;
		// Recorded only on scroll, so the next pass waits for the menu to change.
		lastState = state;
		click(mc, down);
	}

	/** Pfeil nach unten: ein Slot mit „runter“-Sinn im Namen, sonst in einem Menü mit mindestens
	 *  sechs Reihen ein belegter Slot der letzten Reihe (Spalten 6, 5, 7), der kein Quest-Item ist. */
	private static net.minecraft.class_1735 downArrow(net.minecraft.class_1703 handler) {
		net.minecraft.class_1735 byName = find(handler, s -> {
			String n = name(s);
			// “hoch”/”oben”/”zurück” schließen aus – “Nächste Seite” ist ein Vorwärts-Scroll
			boolean down = n.contains("runter") || n.contains("unten") || n.contains("nächste")
					|| n.contains("naechste") || n.contains("weiter") || n.contains("down") || n.contains("scroll");
			return down && !n.contains("hoch") && !n.contains("oben") && !n.contains("zurück");
		});
		if (byName != null) return byName;
		// Fallback: nur bei mindestens 54 Menü-Slots
		int containerSlots = 0;
		for (net.minecraft.class_1735 s : handler.field_7761) if (!(s.field_7871 instanceof net.minecraft.class_1661)) containerSlots++;
		// 54 slots are six rows of nine. Indices 45–53 assume container slots come first in the
		// list; column 6 is slot 51.
		if (containerSlots >= 54) {
			// letzte Menüzeile (Slot 45–53): Spalte 6, dann die Nachbarn 5 und 7
			for (int col : new int[]{6, 5, 7}) {
				net.minecraft.class_1735 s = handler.field_7761.get(45 + col);
				// Empty slots and quest items are skipped.
				if (s.method_7681() && !name(s.method_7677()).contains("quest")) return s;
			}
			return null;
		}
		return null;
	}

	/** Erster belegter Menü-Slot (ohne Spielerinventar), dessen Stack {@code p} erfüllt. */
	private static net.minecraft.class_1735 find(net.minecraft.class_1703 handler, java.util.function.Predicate<net.minecraft.class_1799> p) {
		for (net.minecraft.class_1735 s : handler.field_7761) {
			if (s.field_7871 instanceof net.minecraft.class_1661) continue; // player inventory+hotbar
			// Returns the first match in slot order, so an earlier icon wins.
			if (s.method_7681() && p.test(s.method_7677())) return s;
		}
		return null;
	}

	private static void click(class_310 mc, net.minecraft.class_1735 s) {
		// plain left click (button 0, pickup)
		mc.field_1761.method_2906(mc.field_1724.field_7512.field_7763, s.field_7874, 0, net.minecraft.class_1713.field_7790, mc.field_1724);
		// Pauses CLICK_GAP ticks before the next check and restarts the timeout.
		wait = CLICK_GAP;
		idle = 0;
	}

	private static void dump(class_310 mc) {
		net.minecraft.class_1703 handler = mc.field_1724.field_7512;
		StringBuilder sb = new StringBuilder("Job-Navigation Menü-Inhalt:");
		for (net.minecraft.class_1735 s : handler.field_7761) {
			if (s.field_7871 instanceof net.minecraft.class_1661) continue;
			if (s.method_7681()) sb.append(" [").append(s.field_7874).append(' ').append(path(s.method_7677()))
					.append(" \"").append(name(s.method_7677())).append("\"]");
		}
		LOGGER.info(sb.toString());
	}

	static String path(net.minecraft.class_1799 s) {
		return net.minecraft.class_7923.field_41178.method_10221(s.method_7909()).method_12832();
	}

	static String name(net.minecraft.class_1799 s) {
		String n = net.minecraft.class_124.method_539(s.method_7964().getString());
		// method_539 may return null; the empty string keeps all contains() checks false.
		return n == null ? "" : n.trim().toLowerCase(java.util.Locale.ROOT);
	}
}
