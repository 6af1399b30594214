// Stand-in for Minecraft's client.render.entity.feature.HeldItemFeatureRenderer (plain, see README): submits held items; nothing is drawn.
package net.minecraft;

/**
 * Render submits nothing here, unlike Minecraft, which submits each arm's held item.
 */
public class class_989<S extends class_10426, M extends class_583<S>> extends class_3887<S, M> {
	public class_989(class_3883<S, M> context) {
		super(context);
	}

	@Override
	public void method_4199(class_4587 matrices, class_11659 queue, int light, S state, float limbAngle, float limbDistance) { // render
	}

	protected void method_4192(S state, class_10444 item, class_1799 stack, class_1306 arm, class_4587 matrices,
			class_11659 queue, int light) { // renderItem
		matrices.method_22903();
		item.method_65604(matrices, queue, light, class_4608.field_21444, 0);
		matrices.method_22909();
	}
}
