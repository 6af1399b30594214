// Stand-in for Minecraft's net.minecraft.network.packet.c2s.play.RenameItemC2SPacket (plain, see README).
package net.minecraft;

/**
 * Has no getName, unlike Minecraft's RenameItemC2SPacket.
 */
public class class_2855 implements class_2596<class_2792> {
	private final String name;

	public class_2855(String name) { this.name = name; }

	@Override
	public String toString() { return "RenameItem name=" + name; }
}
