// Stand-in for Minecraft's block.entity.BlockEntity (plain, see README).
package net.minecraft;

public class class_2586 {
	/** Stand-in for net/minecraft/block/entity/BlockEntity$ComponentsAccess. */
	public static class class_9473 {
		public java.lang.Object method_58694(class_9331 a0) { return null; } // get
		public java.lang.Object method_58695(class_9331 a0, java.lang.Object a1) { return null; } // getOrDefault
	}
}
