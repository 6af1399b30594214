// Stand-in for Minecraft's net.minecraft.component.type.ToolComponent (plain, see README).
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.Set;

/** Mining rules of a tool: a speed per block group, else the default speed. */
public record class_9424(List<class_9424.class_9425> rules, float defaultMiningSpeed, int damagePerBlock) {
	public float method_58425(class_2680 state) { // getSpeed
		for (class_9425 rule : rules) {
			if (rule.matches(state) && rule.speed().isPresent()) return rule.speed().get();
		}
		return defaultMiningSpeed;
	}

	/**
	 * Any matching rule gives true in this stub, unlike Minecraft, where the first matching rule
	 * with a drop flag decides.
	 */
	public boolean method_58424(class_2680 state) { // isCorrectForDrops
		for (class_9425 rule : rules) {
			if (rule.matches(state)) return true;
		}
		return false;
	}

	/** Stand-in for net/minecraft/component/type/ToolComponent$Rule: blocks by tag or by block. */
	public record class_9425(Optional<class_6862<class_2248>> tag, Set<class_2248> blocks, Optional<Float> speed) {
		boolean matches(class_2680 state) {
			return blocks.contains(state.method_26204()) || tag.map(state::method_26164).orElse(false);
		}
	}
}
