// Part of the stand-in host (plays the part of the Mixin library for accessors only, see README): a java agent
// that adds the mods' @Accessor/@Invoker mixin interfaces to their target stand-in classes at load time, so the
// mod's casts to them work. Injecting mixins (@Inject, @Redirect, …) are not applied.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class AccessorAgent implements ClassFileTransformer {
	private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
	private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";
	private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";

	/** Target class (internal name) → accessor interfaces. */
	private Map<String, List<ClassNode>> targets;

	public static void premain(String args, Instrumentation inst) {
		inst.addTransformer(new AccessorAgent());
	}

	@Override
	public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		if (loader == null || name == null || !name.startsWith("net/minecraft/")) return null;
		try {
			List<ClassNode> accessors = targets(loader).get(name);
			if (accessors == null) return null;
			ClassNode target = new ClassNode();
			new ClassReader(bytes).accept(target, 0);
			for (ClassNode access : accessors) apply(target, access);
			ClassWriter out = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			target.accept(out);
			return out.toByteArray();
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads every mixin config named by a fabric.mod.json and keeps its accessor/invoker interfaces. */
	private synchronized Map<String, List<ClassNode>> targets(ClassLoader loader) throws IOException {
		if (targets != null) return targets;
		Map<String, List<ClassNode>> found = new HashMap<>();
		for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
			JsonObject meta = read(mod.openStream()).getAsJsonObject();
			if (!meta.has("mixins")) continue;
			for (JsonElement entry : meta.getAsJsonArray("mixins")) {
				String file = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
				InputStream in = loader.getResourceAsStream(file);
				if (in == null) continue;
				JsonObject config = read(in).getAsJsonObject();
				String pkg = config.get("package").getAsString().replace('.', '/');
				for (String side : new String[] {"mixins", "client"}) {
					if (!config.has(side)) continue;
					for (JsonElement mixin : config.getAsJsonArray(side)) {
						InputStream cls = loader.getResourceAsStream(pkg + "/" + mixin.getAsString().replace('.', '/') + ".class");
						if (cls == null) continue;
						ClassNode node = new ClassNode();
						try (cls) {
							new ClassReader(cls).accept(node, ClassReader.SKIP_CODE);
						}
						if ((node.access & Opcodes.ACC_INTERFACE) == 0) continue;
						for (String target : mixinTargets(node)) found.computeIfAbsent(target, k -> new ArrayList<>()).add(node);
					}
				}
			}
		}
		return targets = found;
	}

	private static JsonElement read(InputStream in) throws IOException {
		try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r);
		}
	}

	private static List<String> mixinTargets(ClassNode node) {
		List<String> out = new ArrayList<>();
		for (AnnotationNode a : annotations(node.invisibleAnnotations, node.visibleAnnotations)) {
			if (!MIXIN.equals(a.desc) || a.values == null) continue;
			for (int i = 0; i < a.values.size(); i += 2) {
				for (Object v : (List<?>) a.values.get(i + 1)) {
					out.add(v instanceof Type t ? t.getInternalName() : ((String) v).replace('.', '/'));
				}
			}
		}
		return out;
	}

	private static List<AnnotationNode> annotations(List<AnnotationNode> a, List<AnnotationNode> b) {
		List<AnnotationNode> all = new ArrayList<>();
		if (a != null) all.addAll(a);
		if (b != null) all.addAll(b);
		return all;
	}

	private static void apply(ClassNode target, ClassNode access) {
		if (!target.interfaces.contains(access.name)) target.interfaces.add(access.name);
		for (MethodNode m : access.methods) {
			for (AnnotationNode a : annotations(m.invisibleAnnotations, m.visibleAnnotations)) {
				if (ACCESSOR.equals(a.desc)) target.methods.add(accessor(target, m, value(a, m.name)));
				else if (INVOKER.equals(a.desc)) target.methods.add(invoker(target, m, value(a, m.name)));
			}
		}
	}

	/** The annotation's target name, or the one Mixin derives from getX/setX/isX/callX/invokeX. */
	private static String value(AnnotationNode a, String method) {
		if (a.values != null) {
			for (int i = 0; i < a.values.size(); i += 2) {
				if ("value".equals(a.values.get(i))) return (String) a.values.get(i + 1);
			}
		}
		String n = method.replaceFirst("^(get|set|is|call|invoke)", "");
		return Character.toLowerCase(n.charAt(0)) + n.substring(1);
	}

	private static MethodNode accessor(ClassNode target, MethodNode m, String fieldName) {
		FieldNode field = target.fields.stream().filter(f -> f.name.equals(fieldName)).findFirst()
				.orElseThrow(() -> new IllegalStateException("no field " + fieldName + " in " + target.name));
		field.access &= ~Opcodes.ACC_FINAL;
		boolean isStatic = (field.access & Opcodes.ACC_STATIC) != 0;
		Type[] args = Type.getArgumentTypes(m.desc);
		MethodNode out = new MethodNode(Opcodes.ACC_PUBLIC, m.name, m.desc, null, null);
		InsnList code = out.instructions;
		Type type = Type.getType(field.desc);
		if (!isStatic) code.add(new VarInsnNode(Opcodes.ALOAD, 0));
		if (args.length == 0) {
			code.add(new FieldInsnNode(isStatic ? Opcodes.GETSTATIC : Opcodes.GETFIELD, target.name, field.name, field.desc));
			code.add(new InsnNode(type.getOpcode(Opcodes.IRETURN)));
		} else {
			code.add(new VarInsnNode(type.getOpcode(Opcodes.ILOAD), 1));
			code.add(new FieldInsnNode(isStatic ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD, target.name, field.name, field.desc));
			code.add(new InsnNode(Opcodes.RETURN));
		}
		return out;
	}

	private static MethodNode invoker(ClassNode target, MethodNode m, String methodName) {
		MethodNode called = target.methods.stream().filter(t -> t.name.equals(methodName) && t.desc.equals(m.desc))
				.findFirst().orElseThrow(() -> new IllegalStateException("no method " + methodName + m.desc + " in " + target.name));
		boolean isStatic = (called.access & Opcodes.ACC_STATIC) != 0;
		MethodNode out = new MethodNode(Opcodes.ACC_PUBLIC, m.name, m.desc, null, null);
		InsnList code = out.instructions;
		int slot = 1;
		if (!isStatic) code.add(new VarInsnNode(Opcodes.ALOAD, 0));
		for (Type arg : Type.getArgumentTypes(m.desc)) {
			code.add(new VarInsnNode(arg.getOpcode(Opcodes.ILOAD), slot));
			slot += arg.getSize();
		}
		int op = isStatic ? Opcodes.INVOKESTATIC : (called.access & Opcodes.ACC_PRIVATE) != 0 ? Opcodes.INVOKESPECIAL : Opcodes.INVOKEVIRTUAL;
		code.add(new MethodInsnNode(op, target.name, called.name, called.desc, false));
		code.add(new InsnNode(Type.getReturnType(m.desc).getOpcode(Opcodes.IRETURN)));
		return out;
	}
}
