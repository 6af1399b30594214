// Stand-in for Minecraft's block.AbstractBlock (plain, see README).
package net.minecraft;

public class class_4970 {
	public class_1792 method_8389() { return null; } // asItem
	/** Stand-in for net/minecraft/block/AbstractBlock$AbstractBlockState. */
	public static class class_4971 {
		public boolean method_26164(class_6862 a0) { return false; } // isIn
		public class_2248 method_26204() { return null; } // getBlock
		public class_3620 method_26205(class_1922 a0, class_2338 a1) { return null; } // getMapColor
		public boolean method_26215() { return false; } // isAir
		public class_2464 method_26217() { return null; } // getRenderType
		public boolean method_27852(class_2248 a0) { return false; } // isOf
		public boolean method_45474() { return false; } // isReplaceable
	}
}
