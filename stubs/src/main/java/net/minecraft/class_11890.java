// Stand-in for Minecraft's newer player-like living entity base (class_11890; the base of players, inferred from callers) (plain, see README).
package net.minecraft;

public abstract class class_11890 extends class_1309 {
	protected class_11890(class_1299<?> type, class_1937 world) {
		super(type, world);
	}
}
