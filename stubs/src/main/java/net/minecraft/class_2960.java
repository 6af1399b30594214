// Stand-in for Minecraft's net.minecraft.util.Identifier (plain, see README).
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
	private final String namespace;
	private final String path;

	private class_2960(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	public static class_2960 method_60655(String namespace, String path) { // of
		if (!method_20209(namespace) || !method_20208(path)) {
			// This stub throws IllegalArgumentException, while Minecraft's Identifier throws its
			// own InvalidIdentifierException, which is not an IllegalArgumentException.
			throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace:path " + namespace + ":" + path);
		}
		return new class_2960(namespace, path);
	}

	public static class_2960 method_60654(String id) { // of
		int i = id.indexOf(':');
		return i < 0 ? method_60655("minecraft", id) : method_60655(i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1));
	}

	public static class_2960 method_60656(String path) { // ofVanilla
		return method_60655("minecraft", path);
	}

	public static class_2960 method_12829(String id) { // tryParse
		if (id == null) return null;
		try {
			return method_60654(id);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean method_20208(String path) { // isPathValid
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
		}
		return true;
	}

	private static boolean method_20209(String namespace) { // isNamespaceValid
		for (int i = 0; i < namespace.length(); i++) {
			char c = namespace.charAt(i);
			if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
		}
		return true;
	}

	public String method_12832() { return path; } // getPath
	public String method_12836() { return namespace; } // getNamespace

	@Override
	public boolean equals(Object o) {
		return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
	}

	@Override
	public int hashCode() {
		return 31 * namespace.hashCode() + path.hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}

	@Override
	public int compareTo(class_2960 o) {
		int c = path.compareTo(o.path);
		return c != 0 ? c : namespace.compareTo(o.namespace);
	}
}
