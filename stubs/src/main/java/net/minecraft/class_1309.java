// Stand-in for Minecraft's entity.LivingEntity (plain, see README).
package net.minecraft;

public class class_1309 {
	public class_1268 field_6266; // preferredHand
	public float field_6283; // bodyYaw
	public class_1324 method_5996(class_6880 a0) { return null; } // getAttributeInstance
	public class_1799 method_5998(class_1268 a0) { return null; } // getStackInHand
	public class_1799 method_6047() { return null; } // getMainHandStack
	public float method_6055(float a0) { return (float) 0; } // getHandSwingProgress
	public class_1306 method_6068() { return null; } // getMainArm
	public class_1799 method_6079() { return null; } // getOffHandStack
	public void method_6104(class_1268 a0) { } // swingHand
	public class_1293 method_6112(class_6880 a0) { return null; } // getStatusEffect
	public class_1799 method_6118(class_1304 a0) { return null; } // getEquippedStack
	public boolean method_6128() { return false; } // isGliding
}
