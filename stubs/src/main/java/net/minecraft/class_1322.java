// Stand-in for Minecraft's entity.attribute.EntityAttributeModifier (plain, see README).
package net.minecraft;

public class class_1322 {
	public double comp_2449; // value
	public double comp_2449() { return (double) 0; } // value
	/** Stand-in for net/minecraft/entity/attribute/EntityAttributeModifier$Operation. */
	public static class class_1323 {
		public class_1322.class_1323 field_6328; // ?
		public class_1322.class_1323 field_6330; // ?
		public static class_1322.class_1323 field_6331; // ?
	}
}
