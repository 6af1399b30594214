// Part of the stand-in host (plays the part of the Fabric loader's class loading, see README): a java agent that
// bootstraps the Mixin library with the host's service (MixinHostService), adds every mixin config named by a
// fabric.mod.json on the class path, and runs Mixin's transformer on each class the application class loader
// defines, as Fabric's loader does in the game. A Mixin error stops the start, as it stops the game.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent implements ClassFileTransformer {
	/** Packages of the JDK, the Mixin library and the libraries it runs on: never targets, never transformed. */
	private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
			"org/objectweb/asm/", "com/google/", "host/MixinAgent", "host/MixinHostService"};

	public static void premain(String args, Instrumentation inst) throws Exception {
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
		for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
			JsonObject meta = read(mod.openStream()).getAsJsonObject();
			if (!meta.has("mixins")) continue;
			for (JsonElement entry : meta.getAsJsonArray("mixins")) {
				// An object entry's environment field is ignored, so every config is added.
				// Fabric's loader adds a config marked for the server only on a dedicated server.
				Mixins.addConfiguration(entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString());
			}
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		inst.addTransformer(new MixinAgent());
	}

	private static JsonElement read(InputStream in) throws IOException {
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r);
		}
	}

	@Override
	public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		if (loader != ClassLoader.getSystemClassLoader() || name == null || redefined != null) return null;
		for (String skip : SKIP) if (name.startsWith(skip)) return null;
		try {
			String dotted = name.replace('/', '.');
			byte[] out = MixinHostService.transformer().transformClassBytes(dotted, dotted, bytes);
			return out == bytes ? null : out;
		} catch (Throwable e) {
			System.err.println("Mixin error while loading " + name + ":");
			e.printStackTrace();
			System.err.flush();
			Runtime.getRuntime().halt(1);
			return null;
		}
	}
}
