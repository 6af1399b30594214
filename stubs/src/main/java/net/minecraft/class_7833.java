// Stand-in for Minecraft's util.math.RotationAxis (plain, see README): joml quaternions about the unit axes.
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
	/**
	 * The game also defines the three negative axes.
	 */
	class_7833 field_40714 = rad -> new Quaternionf().rotationX(rad); // POSITIVE_X
	class_7833 field_40716 = rad -> new Quaternionf().rotationY(rad); // POSITIVE_Y
	class_7833 field_40718 = rad -> new Quaternionf().rotationZ(rad); // POSITIVE_Z

	Quaternionf rotation(float radians);

	default Quaternionf rotationDegrees(float degrees) {
		return rotation(degrees * (float) (Math.PI / 180.0));
	}
}
