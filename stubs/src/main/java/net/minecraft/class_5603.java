// Stand-in for Minecraft's client.model.ModelTransform (plain, see README): a part's pivot and rotation (radians).
package net.minecraft;

public final class class_5603 {
	final float pivotX, pivotY, pivotZ, pitch, yaw, roll;

	private class_5603(float pivotX, float pivotY, float pivotZ, float pitch, float yaw, float roll) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.pivotZ = pivotZ;
		this.pitch = pitch;
		this.yaw = yaw;
		this.roll = roll;
	}

	public static class_5603 method_32090(float pivotX, float pivotY, float pivotZ) { // pivot
		return new class_5603(pivotX, pivotY, pivotZ, 0f, 0f, 0f);
	}

	public static class_5603 method_32091(float pivotX, float pivotY, float pivotZ, float pitch, float yaw, float roll) { // of
		return new class_5603(pivotX, pivotY, pivotZ, pitch, yaw, roll);
	}

	/**
	 * Only the pivot has public accessors here; Minecraft's ModelTransform also exposes pitch, yaw
	 * and roll.
	 */
	public float comp_2997() { return pivotX; } // pivotX
	public float comp_2998() { return pivotY; } // pivotY
	public float comp_2999() { return pivotZ; } // pivotZ

	@Override
	public String toString() {
		return "ModelTransform[pivot=" + pivotX + "," + pivotY + "," + pivotZ + " rot=" + pitch + "," + yaw + "," + roll + "]";
	}
}
