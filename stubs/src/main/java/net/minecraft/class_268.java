// Stand-in for Minecraft's net.minecraft.scoreboard.Team (plain, see README).
package net.minecraft;

public class class_268 extends class_270 {
	private final class_269 scoreboard;
	private final String name;
	/** Host-facing: text shown before and after each member's name, and the name colour (null for none). */
	public class_2561 prefix = class_2561.method_43473();
	public class_2561 suffix = class_2561.method_43473();
	public class_124 color;

	public class_268(class_269 scoreboard, String name) {
		this.scoreboard = scoreboard;
		this.name = name;
	}

	@Override
	public String toString() { return "Team " + name; }

	/** The name between the team's prefix and suffix, in its colour; a copy of the name without a team. */
	public static class_5250 method_1142(class_270 team, class_2561 name) { // decorateName
		if (!(team instanceof class_268 t)) return name.method_27661();
		class_5250 text = class_2561.method_43473().method_10852(t.prefix).method_10852(name).method_10852(t.suffix);
		// A null colour means no colour here, while Minecraft's Team uses RESET for that.
		return t.color != null ? text.method_27692(t.color) : text;
	}
}
