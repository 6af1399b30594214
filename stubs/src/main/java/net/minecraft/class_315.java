// Stand-in for Minecraft's client.option.GameOptions (plain, see README).
package net.minecraft;

public class class_315 {
	public class_304 field_1822; // inventoryKey
	public class_304[] field_1839; // allKeys
	public boolean field_1842; // hudHidden
	public java.lang.String field_1883; // language
	public class_4063 method_1632() { return null; } // getCloudRenderModeValue
	public void method_1640() { } // write
	public void method_31043(class_5498 a0) { } // setPerspective
	public class_5498 method_31044() { return null; } // getPerspective
	public class_7172 method_42437() { return null; } // getForceUnicodeFont
	public class_7172 method_42474() { return null; } // getGuiScale
	public class_7172 method_42503() { return null; } // getViewDistance
}
