// Stand-in for Minecraft's client.gui.screen.ingame.HandledScreen (plain, see README).
package net.minecraft;

public class class_465 {
	public int field_2776; // x
	public class_1735 field_2777; // touchDragSlotStart
	public int field_2779; // backgroundHeight
	public class_1799 field_2782; // touchDragStack
	public boolean field_2783; // doubleClicking
	public class_1735 field_2787; // focusedSlot
	public boolean field_2789; // touchIsRightClickDrag
	public int field_2792; // backgroundWidth
	public java.util.Set field_2793; // cursorDragSlots
	public boolean field_2794; // cursorDragging
	public boolean field_2798; // cancelNextRelease
	public int field_2800; // y
	public void method_2383(class_1735 a0, int a1, int a2, class_1713 a3) { } // onMouseClick
	public void method_2385(class_332 a0, class_1735 a1) { } // drawSlot
	public void method_2388(class_332 a0, int a1, int a2) { } // drawForeground
	public void method_2389(class_332 a0, float a1, int a2, int a3) { } // drawBackground
}
