// Stand-in for Minecraft's net.minecraft.component.type.ProfileComponent (plain, see README).
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** The player profile of a head item. */
public final class class_9296 {
	private final GameProfile profile;

	private class_9296(GameProfile profile) {
		this.profile = profile;
	}

	public static class_9296 method_73307(GameProfile profile) { // ofStatic
		return new class_9296(profile);
	}

	public GameProfile profile() { return profile; }

	@Override
	public boolean equals(Object o) {
		return o instanceof class_9296 p && java.util.Objects.equals(p.profile, profile);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(profile);
	}
}
