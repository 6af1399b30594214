// Stand-in for Minecraft's net.minecraft.world.EntityView (plain, see README).
package net.minecraft;

import java.util.List;
import java.util.UUID;

public interface class_1924 {
	List<? extends class_1657> method_18456(); // getPlayers

	default class_1657 method_18470(UUID uuid) { // getPlayerByUuid
		for (class_1657 p : method_18456()) if (uuid.equals(p.method_5667())) return p;
		return null;
	}
}
