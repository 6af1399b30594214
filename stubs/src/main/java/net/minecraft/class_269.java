// Stand-in for Minecraft's net.minecraft.scoreboard.Scoreboard (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_269 {
	private final Map<String, class_266> objectives = new LinkedHashMap<>();
	private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);
	private final Map<class_266, Map<String, class_9011>> scores = new HashMap<>();
	private final Map<String, class_268> teams = new LinkedHashMap<>();
	private final Map<String, class_268> teamsByHolder = new HashMap<>();

	public class_266 method_1189(class_8646 slot) { return slots.get(slot); } // getObjectiveForSlot

	public Collection<class_9011> method_1184(class_266 objective) { // getScoreboardEntries
		Map<String, class_9011> m = scores.get(objective);
		return m == null ? List.of() : new ArrayList<>(m.values());
	}

	public class_268 method_1164(String holder) { return teamsByHolder.get(holder); } // getScoreHolderTeam

	/** Host-facing: adds an objective. */
	public class_266 addObjective(String name, class_2561 displayName) {
		class_266 obj = new class_266(this, name, displayName);
		objectives.put(name, obj);
		return obj;
	}

	/** Host-facing: shows the objective in the slot (null clears it). */
	public void setObjectiveSlot(class_8646 slot, class_266 objective) {
		if (objective == null) slots.remove(slot);
		else slots.put(slot, objective);
	}

	/** Host-facing: sets the holder's score, with an optional display text. */
	public void setScore(class_266 objective, String holder, int value, class_2561 display) {
		scores.computeIfAbsent(objective, o -> new LinkedHashMap<>()).put(holder, new class_9011(holder, value, display));
	}

	/** Host-facing: adds a team. */
	public class_268 addTeam(String name) {
		return teams.computeIfAbsent(name, n -> new class_268(this, n));
	}

	/** Host-facing: puts the holder into the team. */
	public void addScoreHolderToTeam(String holder, class_268 team) { teamsByHolder.put(holder, team); }

	/**
	 * Host-facing: a sidebar objective showing the lines top to bottom (scores counting down to 1),
	 * each line as the display text of a holder named "line<i>".
	 */
	public class_266 setSidebarLines(class_2561 title, List<String> lines) {
		class_266 old = objectives.remove("sidebar");
		if (old != null) scores.remove(old);
		class_266 obj = addObjective("sidebar", title);
		for (int i = 0; i < lines.size(); i++)
			setScore(obj, "line" + i, lines.size() - i, class_2561.method_43470(lines.get(i)));
		setObjectiveSlot(class_8646.field_45157, obj);
		return obj;
	}
}
