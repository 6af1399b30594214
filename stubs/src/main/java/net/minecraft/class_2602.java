// Stand-in for Minecraft's network.listener.ClientPlayPacketListener (plain, see README).
package net.minecraft;

public class class_2602 {
	public void method_11109(class_2653 a0) { } // onScreenHandlerSlotUpdate
	public void method_11146(class_2767 a0) { } // onPlaySound
	public void method_11153(class_2649 a0) { } // onInventory
	public void method_17587(class_3944 a0) { } // onOpenScreen
	public void method_34076(class_5894 a0) { } // onOverlayMessage
	public void method_34082(class_5903 a0) { } // onSubtitle
	public void method_34083(class_5904 a0) { } // onTitle
	public void method_61187(class_9834 a0) { } // onSetCursorItem
}
