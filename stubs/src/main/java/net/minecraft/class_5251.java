// Stand-in for Minecraft's text.TextColor (plain, see README).
package net.minecraft;

public final class class_5251 {
	private final int rgb;
	private final String name;

	private class_5251(int rgb, String name) {
		this.rgb = rgb & 0xFFFFFF;
		this.name = name;
	}

	public int method_27716() { return rgb; } // getRgb

	public static class_5251 method_27717(int rgb) { return new class_5251(rgb, null); } // fromRgb

	public static class_5251 method_27718(class_124 formatting) { // fromFormatting
		return formatting == null || !formatting.method_543() ? null
				: new class_5251(formatting.method_532(), formatting.method_537());
	}

	/** The colour's name ("gold") or "#RRGGBB". */
	public String method_27721() { // getName
		return name != null ? name : String.format(java.util.Locale.ROOT, "#%06X", rgb);
	}

	/** Parses a colour name or "#RRGGBB"; null when it is neither. */
	public static class_5251 method_27719(String s) { // parse
		if (s == null) return null;
		if (s.startsWith("#")) {
			try {
				// Values longer than six hex digits lose their high bits here; Minecraft's parse
				// rejects them as out of range and reports failures as a DataResult error, not
				// null.
				return method_27717(Integer.parseInt(s.substring(1), 16));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return method_27718(class_124.method_533(s));
	}

	@Override
	public boolean equals(Object o) { return o instanceof class_5251 c && c.rgb == rgb && java.util.Objects.equals(c.name, name); }

	@Override
	public int hashCode() { return java.util.Objects.hash(rgb, name); }

	@Override
	public String toString() { return method_27721(); }
}
