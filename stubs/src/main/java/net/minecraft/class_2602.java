// Stand-in for Minecraft's net.minecraft.network.listener.ClientPlayPacketListener (plain, see README).
package net.minecraft;

/**
 * Only these eight handlers are declared here, while Minecraft's ClientPlayPacketListener declares
 * a handler for every play packet.
 */
public interface class_2602 extends class_2547 {
	void method_17587(class_3944 packet); // onOpenScreen
	void method_11153(class_2649 packet); // onInventory
	void method_11109(class_2653 packet); // onScreenHandlerSlotUpdate
	void method_61187(class_9834 packet); // onSetCursorItem
	void method_11146(class_2767 packet); // onPlaySound
	void method_34076(class_5894 packet); // onOverlayMessage
	void method_34083(class_5904 packet); // onTitle
	void method_34082(class_5903 packet); // onSubtitle
}
