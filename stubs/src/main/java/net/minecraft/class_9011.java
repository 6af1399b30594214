// Stand-in for Minecraft's net.minecraft.scoreboard.ScoreboardEntry (plain, see README).
package net.minecraft;

/** One score: the holder's name, the value and an optional display text. */
public record class_9011(String comp_2127, int comp_2128, class_2561 comp_2129) {
	public boolean method_55385() { return comp_2127.startsWith("#"); } // hidden

	public class_2561 method_55387() { // name
		return comp_2129 != null ? comp_2129 : class_2561.method_43470(comp_2127);
	}
}
