// Stand-in for Minecraft's client.option.Perspective (plain, see README).
package net.minecraft;

public class class_5498 {
	public boolean method_31034() { return false; } // isFirstPerson
}
