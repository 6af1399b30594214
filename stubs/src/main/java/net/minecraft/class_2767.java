// Stand-in for Minecraft's net.minecraft.network.packet.s2c.play.PlaySoundS2CPacket (plain, see README).
package net.minecraft;

public class class_2767 implements class_2596<class_2602> {
	private final class_6880<class_3414> sound;

	/**
	 * Carries only the sound; Minecraft's packet also holds category, position, volume, pitch and
	 * seed.
	 */
	public class_2767(class_6880<class_3414> sound) { this.sound = sound; }

	public class_6880<class_3414> method_11894() { return sound; } // getSound
}
