// Stand-in for Minecraft's client.render.entity.EntityRenderer (plain, see README): extracts a render state from an entity and submits its name label; nothing is drawn.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
	protected class_897(class_5617.class_5618 ctx) {
	}

	/**
	 * Always true here, while the game's renderer also checks distance and the frustum.
	 */
	public boolean method_3933(T entity, class_4604 frustum, double x, double y, double z) { // shouldRender (the stand-in frustum holds everything)
		return true;
	}

	public void method_62354(T entity, S state, float tickDelta) { // updateRenderState
		fillState(entity, state, tickDelta);
		state.field_53337 = hasLabel(entity) ? entity.method_5476() : null;
		state.field_53338 = entity.method_56072().method_55675(class_9064.field_47745, 0, entity.method_61415(tickDelta));
	}

	/** Whether the entity shows its name (the game's hasLabel): the stand-in has no custom names, only players show theirs. */
	protected boolean hasLabel(T entity) {
		return false;
	}

	/**
	 * Only position, age and sneaking are filled here; the game's renderer also fills size, light
	 * and more.
	 */
	static void fillState(class_1297 entity, class_10017 state, float tickDelta) {
		state.field_53325 = entity.method_23317();
		state.field_53326 = entity.method_23318();
		state.field_53327 = entity.method_23321();
		state.field_53328 = entity.field_6012 + tickDelta;
		state.field_53334 = entity.method_5715();
	}

	public void method_3936(S state, class_4587 matrices, class_11659 queue, class_12075 camera) { // render
		if (state.field_53337 != null && state.field_53338 != null) {
			queue.method_73482(matrices, state.field_53338, 0, state.field_53337, !state.field_53334, state.field_61820,
					state.field_53332, camera);
		}
	}
}
