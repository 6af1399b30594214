// Stand-in for Minecraft's client.render.entity.LivingEntityRenderer (plain, see README).
package net.minecraft;

public class class_922 {
	public class_583 field_4737; // model
	public boolean method_4046(class_3887 a0) { return false; } // addFeature
}
