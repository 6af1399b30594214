// Stand-in for Minecraft's client.render.entity.state.ArmedEntityRenderState (plain, see README).
package net.minecraft;

public class class_10426 extends class_10042 {
	public class_1306 field_55303 = class_1306.field_6183; // mainArm
}
