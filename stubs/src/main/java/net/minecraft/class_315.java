// Stand-in for Minecraft's client.option.GameOptions (plain, see README).
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The options: Minecraft's key bindings (with their default keys), the language, HUD hidden, perspective and a few
 * video options at their defaults. {@link #method_1640()} (write) stores the language and every binding's key in
 * options.txt of the game folder, in Minecraft's format; the stand-in does not read the file back.
 */
public class class_315 {
	public class_304 field_1822; // inventoryKey
	public class_304[] field_1839; // allKeys
	public boolean field_1842; // hudHidden
	public String field_1883 = "en_us"; // language
	private class_5498 perspective = class_5498.field_26664;
	private final class_7172<Boolean> forceUnicodeFont = new class_7172<>("options.forceUnicodeFont", false);
	private final class_7172<Integer> guiScale = new class_7172<>("options.guiScale", 0);
	private final class_7172<Integer> viewDistance = new class_7172<>("options.renderDistance", 12);
	private final class_7172<class_4063> cloudRenderMode = new class_7172<>("options.renderClouds", class_4063.field_18164);
	private final File optionsFile;

	/**
	 * The client argument is not kept, while Minecraft's GameOptions stores it.
	 */
	public class_315(class_310 client, File gameDir) {
		this.optionsFile = new File(gameDir, "options.txt");
		class_304.class_11900 movement = category("movement");
		class_304.class_11900 misc = category("misc");
		class_304.class_11900 multiplayer = category("multiplayer");
		class_304.class_11900 gameplay = category("gameplay");
		class_304.class_11900 inventory = category("inventory");
		class_304.class_11900 creative = category("creative");
		class_304.class_11900 spectator = category("spectator");
		class_3675.class_307 key = class_3675.class_307.field_1668;
		class_3675.class_307 mouse = class_3675.class_307.field_1672;
		List<class_304> keys = new ArrayList<>(Arrays.asList(
				new class_304("key.attack", mouse, 0, gameplay),
				new class_304("key.use", mouse, 1, gameplay),
				new class_304("key.forward", key, 87, movement),
				new class_304("key.left", key, 65, movement),
				new class_304("key.back", key, 83, movement),
				new class_304("key.right", key, 68, movement),
				new class_304("key.jump", key, 32, movement),
				new class_304("key.sneak", key, 340, movement),
				new class_304("key.sprint", key, 341, movement),
				new class_304("key.drop", key, 81, inventory),
				field_1822 = new class_304("key.inventory", key, 69, inventory),
				new class_304("key.chat", key, 84, multiplayer),
				new class_304("key.playerlist", key, 258, multiplayer),
				new class_304("key.pickItem", mouse, 2, gameplay),
				new class_304("key.command", key, 47, multiplayer),
				new class_304("key.socialInteractions", key, 80, multiplayer),
				new class_304("key.screenshot", key, 291, misc),
				new class_304("key.togglePerspective", key, 294, misc),
				new class_304("key.smoothCamera", key, -1, misc),
				new class_304("key.fullscreen", key, 300, misc),
				new class_304("key.spectatorOutlines", key, -1, spectator),
				new class_304("key.swapOffhand", key, 70, inventory),
				new class_304("key.saveToolbarActivator", key, 67, creative),
				new class_304("key.loadToolbarActivator", key, 88, creative),
				new class_304("key.advancements", key, 76, misc)));
		for (int i = 1; i <= 9; i++) keys.add(new class_304("key.hotbar." + i, key, 48 + i, inventory));
		this.field_1839 = keys.toArray(new class_304[0]);
	}

	private static class_304.class_11900 category(String path) {
		return class_304.class_11900.method_74698(class_2960.method_60656(path));
	}

	/** Writes options.txt: the language and each binding as "key_ID:KEY". */
	public void method_1640() { // write
		List<String> lines = new ArrayList<>();
		// No leading version line is written, unlike Minecraft, whose options.txt starts with the
		// data version.
		lines.add("lang:" + field_1883);
		for (class_304 binding : field_1839) lines.add("key_" + binding.method_1431() + ":" + binding.method_1428());
		try {
			File dir = optionsFile.getParentFile();
			if (dir != null) dir.mkdirs();
			Files.write(optionsFile.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			System.err.println("Failed to save options: " + e);
		}
	}

	public class_5498 method_31044() { return perspective; } // getPerspective
	public void method_31043(class_5498 perspective) { this.perspective = perspective; } // setPerspective
	public class_4063 method_1632() { return cloudRenderMode.method_41753(); } // getCloudRenderModeValue
	public class_7172<Boolean> method_42437() { return forceUnicodeFont; } // getForceUnicodeFont
	public class_7172<Integer> method_42474() { return guiScale; } // getGuiScale
	public class_7172<Integer> method_42503() { return viewDistance; } // getViewDistance
}
