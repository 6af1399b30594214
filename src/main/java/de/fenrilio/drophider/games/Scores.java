/*
 * Keeps every minigame's best score in a single config string of id=value entries joined by ';'.
 * Each call to best() or submit() parses that string afresh through load(). Only a new record is
 * written back, followed by a config save.
 */
package de.fenrilio.drophider.games;

import de.fenrilio.drophider.DropHiderConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/** All runtime minigame highscores live in one config string (id=value;...). */
public final class Scores {
	private Scores() {
	}

	private static Map<String, Long> load() {
		final Map<String, Long> m = new LinkedHashMap<>();
		for (final String p : DropHiderConfig.gameScores.split(";")) {
			final int i = p.indexOf('=');
			// Entries without '=' or with an empty id are skipped, as are unparsable numbers, so
			// such entries are left out whenever submit rewrites the string.
			if (i > 0) {
				try {
					m.put(p.substring(0, i), Long.parseLong(p.substring(i + 1)));
				} catch (final NumberFormatException ignored) {
				}
			}
		}
		return m;
	}

	public static long best(final String id) {
		return load().getOrDefault(id, 0L);
	}

	/** @return true if the value is a new record (and persisted). */
	public static boolean submit(final String id, final long value, final boolean lowerIsBetter) {
		final Map<String, Long> m = load();
		final Long old = m.get(id);
		// A stored value of 0 counts as absent, so any positive submission replaces it;
		// lowerIsBetter flips the comparison.
		final boolean rec = old == null
				|| old == 0L
				|| (lowerIsBetter ? value < old : value > old);
		// Non-positive values are never stored, even if they would beat the old one.
		if (!rec || value <= 0L) {
			return false;
		}
		m.put(id, value);
		// The LinkedHashMap keeps the parsed order. For example, "runner=150;slide=80" with a
		// slide record of 75 becomes "runner=150;slide=75".
		final StringBuilder b = new StringBuilder();
		for (final Map.Entry<String, Long> e : m.entrySet()) {
			if (b.length() > 0) b.append(';');
			b.append(e.getKey()).append('=').append(e.getValue());
		}
		DropHiderConfig.gameScores = b.toString();
		DropHiderConfig.save();
		return true;
	}
}
