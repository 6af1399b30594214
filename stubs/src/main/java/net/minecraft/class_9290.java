// Stand-in for Minecraft's net.minecraft.component.type.LoreComponent (plain, see README).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Lore lines; styledLines are the lines as the tooltip shows them (dark purple, italic unless styled). */
public record class_9290(List<class_2561> comp_2400, List<class_2561> comp_2401) { // lines, styledLines
	public static final class_9290 field_49340 = new class_9290(List.of()); // DEFAULT

	public class_9290(List<class_2561> lines) {
		this(List.copyOf(lines), styled(lines));
	}

	private static List<class_2561> styled(List<class_2561> lines) {
		List<class_2561> out = new ArrayList<>();
		for (class_2561 line : lines) {
			out.add(class_2561.method_43473().method_10852(line).method_27695(class_124.field_1064, class_124.field_1056));
		}
		return List.copyOf(out);
	}
}
