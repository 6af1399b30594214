// Stand-in for Minecraft's client.render.entity.model.EntityModel (plain, see README).
package net.minecraft;

public class class_583 {
	public void method_2819(class_10017 a0) { } // setAngles
}
