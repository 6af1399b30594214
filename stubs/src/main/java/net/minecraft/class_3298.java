// Stand-in for Minecraft's net.minecraft.resource.Resource (plain, see README).
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

/** A resource file: opened on demand. */
public class class_3298 {
	/** Opens the resource's contents. */
	public interface Opener {
		InputStream open() throws IOException;
	}

	private final Opener opener;

	public class_3298(Opener opener) {
		this.opener = opener;
	}

	public InputStream method_14482() throws IOException { // getInputStream
		return opener.open();
	}
}
