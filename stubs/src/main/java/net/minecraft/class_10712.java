// Stand-in for Minecraft's net.minecraft.component.type.TooltipDisplayComponent (plain, see README).
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.SequencedSet;

public record class_10712(boolean comp_3600, SequencedSet<class_9331<?>> comp_3601) { // hideTooltip, hiddenComponents
	public static final class_10712 field_56318 = new class_10712(false, new LinkedHashSet<>()); // DEFAULT

	public boolean method_67214(class_9331<?> type) { // shouldDisplay
		return !comp_3600 && !comp_3601.contains(type);
	}
}
