// Stand-in for Minecraft's client.sound.PositionedSoundInstance (plain, see README).
package net.minecraft;

/** A sound at a position (or relative to the listener, as the "master" UI sounds are). */
public class class_1109 implements class_1113 {
	private final class_2960 id;
	private final class_3419 category;
	private final float volume;
	private final float pitch;
	private final double x;
	private final double y;
	private final double z;
	private final boolean relative;

	public class_1109(class_3414 sound, class_3419 category, float volume, float pitch, double x, double y, double z,
			boolean relative) {
		this.id = sound.comp_3319();
		this.category = category;
		this.volume = volume;
		this.pitch = pitch;
		this.x = x;
		this.y = y;
		this.z = z;
		this.relative = relative;
	}

	/** A UI sound in the master category. */
	public static class_1109 method_4757(class_3414 sound, float pitch, float volume) { // master
		return new class_1109(sound, class_3419.field_15250, volume, pitch, 0, 0, 0, true);
	}

	/** A UI sound in the master category at volume 0.25. */
	public static class_1109 method_4758(class_3414 sound, float pitch) { // master
		return method_4757(sound, pitch, 0.25F);
	}

	/** A UI sound in the master category at volume 0.25. */
	public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) { // master
		return method_4758(sound.comp_349(), pitch);
	}

	@Override
	public class_2960 method_4775() { return id; } // getId
	@Override
	public class_3419 method_4774() { return category; } // getCategory
	@Override
	public float method_4781() { return volume; } // getVolume
	@Override
	public float method_4782() { return pitch; } // getPitch
	public double method_4784() { return x; } // getX
	public double method_4779() { return y; } // getY
	public double method_4778() { return z; } // getZ
	public boolean method_4787() { return relative; } // isRelative
}
