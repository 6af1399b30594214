// Stand-in for Minecraft's client.model.ModelPart (plain, see README).
package net.minecraft;

public class class_630 {
	public float field_3654; // pitch
	public float field_3655; // pivotZ
	public float field_3656; // pivotY
	public float field_3657; // pivotX
	public boolean field_3665; // visible
	public float field_3674; // roll
	public float field_3675; // yaw
	public void method_22703(class_4587 a0) { } // rotate
	public class_5603 method_32084() { return null; } // getTransform
	public void method_32085(class_5603 a0) { } // setTransform
	public class_630 method_32086(java.lang.String a0) { return null; } // getChild
}
