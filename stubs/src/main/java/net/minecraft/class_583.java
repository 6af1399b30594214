// Stand-in for Minecraft's client.render.entity.model.EntityModel (plain, see README): a model over a root part, posed from a render state.
package net.minecraft;

public abstract class class_583<T extends class_10017> {
	private final class_630 root;

	protected class_583(class_630 root) {
		this.root = root;
	}

	/** Poses the model for a state; the base puts every part back to its layer pose. */
	public void method_2819(T state) { // setAngles
		root.resetPose();
	}
}
