// Stand-in for Minecraft's client.render.VertexConsumer (plain, see README): nothing is drawn, every call returns this consumer.
package net.minecraft;

import org.joml.Matrix4f;

public interface class_4588 {
	default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) { return this; } // vertex
	default class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) { return this; } // vertex
	default class_4588 method_1336(int red, int green, int blue, int alpha) { return this; } // color
	default class_4588 method_39415(int argb) { return this; } // color
	default class_4588 method_22913(float u, float v) { return this; } // texture
	default class_4588 method_22922(int uv) { return this; } // overlay
	default class_4588 method_60803(int light) { return this; } // light
	default class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) { return this; } // normal
}
