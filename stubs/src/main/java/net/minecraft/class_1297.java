// Stand-in for Minecraft's entity.Entity (plain, see README).
package net.minecraft;

public class class_1297 {
	public int field_6012; // age
	public double method_23317() { return (double) 0; } // getX
	public double method_23318() { return (double) 0; } // getY
	public double method_23321() { return (double) 0; } // getZ
	public boolean method_24828() { return false; } // isOnGround
	public int method_31477() { return 0; } // getBlockX
	public int method_31478() { return 0; } // getBlockY
	public int method_31479() { return 0; } // getBlockZ
	public class_243 method_33571() { return null; } // getEyePos
	public float method_36454() { return (float) 0; } // getYaw
	public float method_36455() { return (float) 0; } // getPitch
	public class_9066 method_56072() { return null; } // getAttachments
	public double method_5649(double a0, double a1, double a2) { return (double) 0; } // squaredDistanceTo
	public class_1297 method_5668() { return null; } // getRootVehicle
	public double method_5707(class_243 a0) { return (double) 0; } // squaredDistanceTo
	public boolean method_5715() { return false; } // isSneaking
	public boolean method_5767() { return false; } // isInvisible
	public boolean method_5771() { return false; } // isInLava
	public void method_5783(class_3414 a0, float a1, float a2) { } // playSound
	public boolean method_5799() { return false; } // isTouchingWater
	public boolean method_5805() { return false; } // isAlive
	public class_243 method_5828(float a0) { return null; } // getRotationVec
	public class_1299 method_5864() { return null; } // getType
	public float method_61415(float a0) { return (float) 0; } // getLerpedYaw
}
