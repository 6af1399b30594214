// Stand-in for Minecraft's util.ActionResult (plain, see README).
package net.minecraft;

public class class_1269 {
	public static class_1269.class_9859 field_5811; // PASS
	public static class_1269.class_9857 field_5814; // FAIL
}
