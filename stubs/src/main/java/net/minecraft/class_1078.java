// Stand-in for Minecraft's client.resource.language.TranslationStorage (plain, see README).
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Translations read from every assets/<namespace>/lang/<code>.json on the class path (en_us first, then the code). */
public class class_1078 extends class_2477 {
	private static final Pattern NAMESPACE_ENTRY = Pattern.compile("^assets/([^/]+)/");
	private static final Pattern NUMBER_TOKEN = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");

	private final Map<String, String> translations;

	protected class_1078(Map<String, String> translations) {
		this.translations = translations;
	}

	/** Host-facing: loads en_us and then the given language over it, from the class path. */
	public static class_1078 hostLoad(String code) {
		Map<String, String> map = new HashMap<>();
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) cl = class_1078.class.getClassLoader();
		// Namespaces come from scanning the class path's folders and jars. The game takes them,
		// and the lang files, from its resource manager, so resource packs count there too.
		TreeSet<String> namespaces = namespaces(cl);
		load(cl, namespaces, field_31284, map);
		if (code != null && !code.equals(field_31284)) load(cl, namespaces, code, map);
		return new class_1078(Collections.unmodifiableMap(map));
	}

	private static void load(ClassLoader cl, TreeSet<String> namespaces, String code, Map<String, String> into) {
		for (String ns : namespaces) {
			try {
				for (URL url : Collections.list(cl.getResources("assets/" + ns + "/lang/" + code + ".json"))) {
					try (InputStream in = url.openStream()) {
						JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
						for (Map.Entry<String, JsonElement> e : o.entrySet()) {
							if (e.getValue().isJsonPrimitive())
								into.put(e.getKey(), NUMBER_TOKEN.matcher(e.getValue().getAsString()).replaceAll("%$1s"));
						}
					} catch (RuntimeException ex) {
						System.err.println("[lang] cannot read " + url + ": " + ex);
					}
				}
			} catch (IOException ex) {
				System.err.println("[lang] " + ex);
			}
		}
	}

	/** The namespaces under assets/ in the class path's folders and jars. */
	private static TreeSet<String> namespaces(ClassLoader cl) {
		TreeSet<String> out = new TreeSet<>();
		String cp = System.getProperty("java.class.path", "");
		for (String entry : cp.split(File.pathSeparator)) {
			if (!entry.isEmpty()) scan(Paths.get(entry), out);
		}
		try {
			for (URL url : Collections.list(cl.getResources("assets"))) {
				if ("file".equals(url.getProtocol())) {
					listDir(Paths.get(url.toURI()), out);
				} else if ("jar".equals(url.getProtocol())) {
					URLConnection c = url.openConnection();
					if (c instanceof JarURLConnection j) scanJar(j.getJarFile(), out);
				}
			}
		} catch (Exception ex) {
			System.err.println("[lang] " + ex);
		}
		return out;
	}

	private static void scan(Path p, TreeSet<String> out) {
		if (Files.isDirectory(p)) {
			listDir(p.resolve("assets"), out);
		} else if (Files.isRegularFile(p) && p.toString().endsWith(".jar")) {
			try (JarFile jar = new JarFile(p.toFile())) {
				scanJar(jar, out);
			} catch (IOException ignored) {
				// not a readable jar: nothing to add
			}
		}
	}

	private static void listDir(Path assets, TreeSet<String> out) {
		if (!Files.isDirectory(assets)) return;
		try (Stream<Path> s = Files.list(assets)) {
			s.filter(Files::isDirectory).forEach(d -> out.add(d.getFileName().toString()));
		} catch (IOException ignored) {
			// unreadable folder: nothing to add
		}
	}

	private static void scanJar(JarFile jar, TreeSet<String> out) {
		for (JarEntry e : Collections.list(jar.entries())) {
			Matcher m = NAMESPACE_ENTRY.matcher(e.getName());
			if (m.find()) out.add(m.group(1));
		}
	}

	@Override
	public String method_4679(String key, String fallback) { // get
		return translations.getOrDefault(key, fallback);
	}

	@Override
	public boolean method_4678(String key) { return translations.containsKey(key); } // hasTranslation
}
