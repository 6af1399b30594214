// Stand-in for Minecraft's client.item.ItemModelManager (newer class, plain, see README): fills item render states; no item models exist here.
package net.minecraft;

/** Fills an item render state; without item models the state keeps the stack itself. */
public class class_10442 {
	public void method_65597(class_10444 state, class_1799 stack, class_811 mode, class_1309 entity) { // updateForLivingEntity
		state.stack = stack;
		state.mode = mode;
	}
}
