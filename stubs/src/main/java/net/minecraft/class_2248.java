// Stand-in for Minecraft's block.Block (plain, see README).
package net.minecraft;

public class class_2248 {
	public class_5250 method_9518() { return null; } // getName
	public class_2680 method_9564() { return null; } // getDefaultState
}
