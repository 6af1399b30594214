// Stand-in for Minecraft's client.option.CloudRenderMode (plain, see README).
package net.minecraft;

public enum class_4063 {
	field_18162, // OFF
	field_18163, // FAST
	field_18164 // FANCY
}
