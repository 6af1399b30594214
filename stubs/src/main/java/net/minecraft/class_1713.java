// Stand-in for Minecraft's screen.slot.SlotActionType (plain, see README).
package net.minecraft;

public class class_1713 {
	public static class_1713 field_7789; // QUICK_CRAFT
	public static class_1713 field_7790; // PICKUP
	public static class_1713 field_7791; // SWAP
	public static class_1713 field_7793; // PICKUP_ALL
	public static class_1713 field_7794; // QUICK_MOVE
	public static class_1713 field_7795; // THROW
	public static class_1713 field_7796; // CLONE
}
