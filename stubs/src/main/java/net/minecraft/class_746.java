// Stand-in for Minecraft's net.minecraft.client.network.ClientPlayerEntity (plain, see README).
package net.minecraft;

public class class_746 extends class_742 {
	private final class_310 client;
	public final class_634 field_3944; // networkHandler
	private final class_299 recipeBook = new class_299();

	/** The local player: its name and UUID come from the network handler's profile. */
	public class_746(class_310 client, class_638 world, class_634 networkHandler) {
		super(world, networkHandler.method_2877());
		this.client = client;
		this.field_3944 = networkHandler;
	}

	public class_299 method_3130() { return recipeBook; } // getRecipeBook

	/** Prints "[chat] <text>" or "[actionbar] <text>". */
	@Override
	public void method_7353(class_2561 message, boolean overlay) { // sendMessage
		System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
	}

	/** Takes the selected stack (or one item of it) out of the inventory and prints the drop. */
	public boolean method_7290(boolean entireStack) { // dropSelectedItem
		class_1661 inv = method_31548();
		class_1799 selected = inv.method_7391();
		if (selected.method_7960()) return false;
		class_1799 dropped = inv.method_5434(inv.method_67532(), entireStack ? selected.method_7947() : 1);
		// Minecraft also sends a drop-action packet; here the drop is only printed.
		System.out.println("[drop] " + dropped);
		return !dropped.method_7960();
	}

	/** Tells the server, returns to the player's own menu and closes the screen. */
	@Override
	public void method_7346() { // closeHandledScreen
		field_3944.method_52787(new class_2815(field_7512.field_7763));
		super.method_7346();
		client.method_1507(null);
	}

	/** Plays the sound at the player through the world (player sound category). */
	@Override
	public void method_5783(class_3414 sound, float volume, float pitch) { // playSound
		world.method_8486(method_23317(), method_23318(), method_23321(), sound, class_3419.field_15248, volume, pitch, false);
	}
}
