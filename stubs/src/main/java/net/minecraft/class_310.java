// Stand-in for Minecraft's client.MinecraftClient (plain, see README).
package net.minecraft;

public class class_310 {
	public class_638 field_1687; // world
	public class_315 field_1690; // options
	public java.io.File field_1697; // runDirectory
	public class_329 field_1705; // inGameHud
	public class_746 field_1724; // player
	public class_312 field_1729; // mouse
	public class_437 field_1755; // currentScreen
	public class_636 field_1761; // interactionManager
	public class_239 field_1765; // crosshairTarget
	public class_327 field_1772; // textRenderer
	public class_757 field_1773; // gameRenderer
	public class_309 field_1774; // keyboard
	public class_3300 method_1478() { return null; } // getResourceManager
	public class_1144 method_1483() { return null; } // getSoundManager
	public boolean method_1493() { return false; } // isPaused
	public void method_1507(class_437 a0) { } // setScreen
	public class_1076 method_1526() { return null; } // getLanguageManager
	public class_1060 method_1531() { return null; } // getTextureManager
	public boolean method_1536() { return false; } // doAttack
	public class_320 method_1548() { return null; } // getSession
	public static class_310 method_1551() { return null; } // getInstance
	public class_642 method_1558() { return null; } // getCurrentServerEntry
	public class_1297 method_1560() { return null; } // getCameraEntity
	public class_634 method_1562() { return null; } // getNetworkHandler
	public void method_1590(boolean a0) { } // handleBlockBreaking
	public class_4071 method_18506() { return null; } // getOverlay
	public class_1041 method_22683() { return null; } // getWindow
	public class_4599 method_22940() { return null; } // getBufferBuilders
	public int method_47599() { return 0; } // getCurrentFps
}
