// Stand-in for Minecraft's util.Util (plain, see README).
package net.minecraft;

import java.nio.file.Path;
import java.util.Locale;

public final class class_156 {
	private class_156() {}

	public static class_158 method_668() { // getOperatingSystem
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (name.contains("win")) return class_158.field_1133;
		if (name.contains("mac")) return class_158.field_1137;
		if (name.contains("solaris") || name.contains("sunos")) return class_158.field_1134;
		if (name.contains("linux") || name.contains("unix")) return class_158.field_1135;
		return class_158.field_1132;
	}

	/** The operating system; opening a target only prints "[open] <target>" (the stand-in starts no programs). */
	public enum class_158 {
		field_1135, // LINUX
		field_1134, // SOLARIS
		field_1133, // WINDOWS
		field_1137, // OSX
		field_1132; // UNKNOWN

		public void method_670(String uri) { System.out.println("[open] " + uri); } // open

		public void method_60932(Path path) { System.out.println("[open] " + path); } // open
	}
}
