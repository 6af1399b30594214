// Stand-in for Minecraft's client.gui.hud.InGameHud (plain, see README).
package net.minecraft;

public class class_329 {
	public void method_1758(class_2561 a0, boolean a1) { } // setOverlayMessage
	public void method_1762(class_332 a0, int a1, int a2, class_9779 a3, class_1657 a4, class_1799 a5, int a6) { } // renderHotbarItem
	public void method_31977(class_332 a0, class_2960 a1, float a2) { } // renderOverlay
	public void method_34001(int a0, int a1, int a2) { } // setTitleTicks
	public void method_34002(class_2561 a0) { } // setSubtitle
	public void method_34003() { } // clearTitle
	public void method_34004(class_2561 a0) { } // setTitle
	public void method_55805(class_332 a0, class_9779 a1) { } // renderMainHud
}
