// Stand-in for Minecraft's client.render.entity.model.BipedEntityModel (plain, see README).
package net.minecraft;

public class class_572 {
	public class_630 field_27433; // leftArm
	public class_630 field_3391; // body
	public class_630 field_3392; // rightLeg
	public class_630 field_3397; // leftLeg
	public class_630 field_3398; // head
	public class_630 field_3401; // rightArm
}
