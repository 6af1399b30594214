// Stand-in for Minecraft's client.util.math.MatrixStack (plain, see README): a real stack of joml position/normal matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
	private final Deque<class_4665> stack = new ArrayDeque<>();

	public class_4587() {
		stack.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
	}

	public void method_22904(double x, double y, double z) { // translate
		method_46416((float) x, (float) y, (float) z);
	}

	public void method_46416(float x, float y, float z) { // translate
		stack.getLast().positionMatrix.translate(x, y, z);
	}

	public void method_22905(float x, float y, float z) { // scale
		class_4665 e = stack.getLast();
		e.positionMatrix.scale(x, y, z);
		if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) {
			// uniform scale: normals only flip with a negative factor
			if (x < 0f || y < 0f || z < 0f) e.normalMatrix.scale(Math.signum(x), Math.signum(y), Math.signum(z));
		} else {
			e.normalMatrix.scale(1f / x, 1f / y, 1f / z);
		}
	}

	public void method_22907(Quaternionf rotation) { // multiply
		class_4665 e = stack.getLast();
		e.positionMatrix.rotate(rotation);
		e.normalMatrix.rotate(rotation);
	}

	public void method_22903() { // push
		class_4665 top = stack.getLast();
		stack.addLast(new class_4665(new Matrix4f(top.positionMatrix), new Matrix3f(top.normalMatrix)));
	}

	public void method_22909() { // pop
		stack.removeLast();
	}

	public class_4665 method_23760() { // peek
		return stack.getLast();
	}

	/** Stand-in for net/minecraft/client/util/math/MatrixStack$Entry. */
	public static final class class_4665 {
		final Matrix4f positionMatrix;
		/**
		 * This stub has no public getter for this matrix, unlike Minecraft's entry, which exposes
		 * it through getNormalMatrix.
		 */
		final Matrix3f normalMatrix;

		class_4665(Matrix4f positionMatrix, Matrix3f normalMatrix) {
			this.positionMatrix = positionMatrix;
			this.normalMatrix = normalMatrix;
		}

		public Matrix4f method_23761() { // getPositionMatrix
			return positionMatrix;
		}
	}
}
