// Stand-in for Minecraft's net.minecraft.nbt.NbtIo (plain, see README).
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Binary NBT (the game's file format), gzip-compressed. */
public class class_2507 {
	/**
	 * The tracker argument is never read, so no byte count is kept and only the fixed depth check
	 * of 512 in read applies. Minecraft's reader counts bytes and depth through the tracker it is
	 * given.
	 */
	public static class_2487 method_30613(Path path, class_2505 tracker) throws IOException { // readCompressed
		try (InputStream in = Files.newInputStream(path)) {
			return readGzip(in);
		}
	}

	private static class_2487 readGzip(InputStream stream) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream)))) {
			byte type = in.readByte();
			if (type != 10) throw new IOException("Root tag must be a named compound tag");
			in.readUTF();
			return (class_2487) read(in, type, 0);
		}
	}

	public static void method_30614(class_2487 nbt, Path path) throws IOException { // writeCompressed
		try (OutputStream out = Files.newOutputStream(path)) {
			writeGzip(nbt, out);
		}
	}

	private static void writeGzip(class_2487 nbt, OutputStream stream) throws IOException {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)))) {
			out.writeByte(10);
			out.writeUTF("");
			write(out, nbt);
		}
	}

	private static class_2520 read(DataInput in, byte type, int depth) throws IOException {
		if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
		switch (type) {
			case 0: return class_2491.field_21033;
			case 1: return new class_2481(in.readByte());
			case 2: return new class_2516(in.readShort());
			case 3: return new class_2497(in.readInt());
			case 4: return new class_2503(in.readLong());
			case 5: return new class_2494(in.readFloat());
			case 6: return new class_2489(in.readDouble());
			case 7: {
				byte[] a = new byte[in.readInt()];
				in.readFully(a);
				return new class_2479(a);
			}
			case 8: return new class_2519(in.readUTF());
			case 9: {
				byte elementType = in.readByte();
				int n = in.readInt();
				class_2499 list = new class_2499();
				for (int i = 0; i < n; i++) {
					class_2520 x = read(in, elementType, depth + 1);
					// a mixed list was written with its non-compound values wrapped as {"":value}
					if (x instanceof class_2487 w && w.method_10546() == 1 && w.method_10545("")) x = w.method_10580("");
					list.add(x);
				}
				return list;
			}
			case 10: {
				class_2487 c = new class_2487();
				byte t;
				while ((t = in.readByte()) != 0) {
					String key = in.readUTF();
					c.method_10566(key, read(in, t, depth + 1));
				}
				return c;
			}
			case 11: {
				int[] a = new int[in.readInt()];
				for (int i = 0; i < a.length; i++) a[i] = in.readInt();
				return new class_2495(a);
			}
			case 12: {
				long[] a = new long[in.readInt()];
				for (int i = 0; i < a.length; i++) a[i] = in.readLong();
				return new class_2501(a);
			}
			default: throw new IOException("Invalid tag id: " + type);
		}
	}

	private static void write(DataOutput out, class_2520 e) throws IOException {
		if (e instanceof class_2481 v) out.writeByte(v.value());
		else if (e instanceof class_2516 v) out.writeShort(v.value());
		else if (e instanceof class_2497 v) out.writeInt(v.value());
		else if (e instanceof class_2503 v) out.writeLong(v.value());
		else if (e instanceof class_2494 v) out.writeFloat(v.value());
		else if (e instanceof class_2489 v) out.writeDouble(v.value());
		else if (e instanceof class_2479 v) {
			out.writeInt(v.value().length);
			out.write(v.value());
		} else if (e instanceof class_2519 v) out.writeUTF(v.value());
		else if (e instanceof class_2499 v) {
			// Lists in the file hold one element type; mixed lists wrap non-compounds as {"":value}, as the game does.
			byte t = v.isEmpty() ? 0 : v.get(0).method_10711();
			boolean mixed = false;
			for (class_2520 x : v) mixed |= x.method_10711() != t;
			out.writeByte(mixed ? 10 : t);
			out.writeInt(v.size());
			for (class_2520 x : v) {
				if (mixed && !(x instanceof class_2487)) {
					class_2487 w = new class_2487();
					w.method_10566("", x);
					write(out, w);
				} else {
					write(out, x);
				}
			}
		} else if (e instanceof class_2487 v) {
			for (String key : v.method_10541()) {
				class_2520 x = v.method_10580(key);
				out.writeByte(x.method_10711());
				out.writeUTF(key);
				write(out, x);
			}
			out.writeByte(0);
		} else if (e instanceof class_2495 v) {
			out.writeInt(v.value().length);
			for (int x : v.value()) out.writeInt(x);
		} else if (e instanceof class_2501 v) {
			out.writeInt(v.value().length);
			for (long x : v.value()) out.writeLong(x);
		}
	}
}
