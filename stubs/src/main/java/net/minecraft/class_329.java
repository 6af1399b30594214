// Stand-in for Minecraft's client.gui.hud.InGameHud (plain, see README).
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/**
 * The HUD's messages: the action bar message, title and subtitle (with their fade times). Setting one prints it
 * ("[actionbar] ...", "[title] ...", "[subtitle] ...") and keeps it for the host.
 */
public class class_329 {
	private class_2561 overlayMessage;
	private class_2561 title;
	private class_2561 subtitle;
	private int fadeInTicks = 10;
	private int stayTicks = 70;
	private int fadeOutTicks = 20;

	private static final class_2960 PUMPKIN_BLUR = class_2960.method_60656("textures/misc/pumpkinblur.png");
	private static final class_2960 POWDER_SNOW_OUTLINE = class_2960.method_60656("textures/misc/powder_snow_outline.png");

	/**
	 * A frame of the HUD: the pumpkin overlay while a carved pumpkin is worn on the head, the powder-snow overlay
	 * while the player is frozen, the main HUD, the action bar message, the title with its subtitle (each drawn as
	 * text while set), then Fabric's HUD callbacks.
	 */
	public void method_1753(class_332 context, class_9779 tickCounter) { // render
		class_746 player = class_310.method_1551().field_1724;
		class_327 font = class_310.method_1551().field_1772;
		int w = context.method_51421(), h = context.method_51443();
		if (player != null && player.method_6118(class_1304.field_6169).method_31574(class_1802.field_17519)) method_31977(context, PUMPKIN_BLUR, 1f);
		if (player != null && player.method_32312() > 0) method_31977(context, POWDER_SNOW_OUTLINE, player.method_32407());
		method_55805(context, tickCounter);
		if (overlayMessage != null) context.method_27534(font, overlayMessage, w / 2, h - 72, 0xFFFFFFFF);
		if (title != null) context.method_27534(font, title, w / 2, h / 2 - 40, 0xFFFFFFFF);
		if (title != null && subtitle != null) context.method_27534(font, subtitle, w / 2, h / 2 + 10, 0xFFFFFFFF);
		HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
	}

	/** A texture over the whole screen. */
	private void method_31977(class_332 context, class_2960 texture, float opacity) { // renderOverlay
		// The opacity argument is ignored here: Minecraft draws the overlay with that alpha, which
		// for powder snow grows with freezing, while this stub records every overlay the same way.
		context.method_25290(class_10799.field_56883, texture, 0, 0, 0f, 0f, context.method_51421(), context.method_51443(),
				context.method_51421(), context.method_51443());
	}

	/** The main HUD: the hotbar, its nine stacks centred at the bottom of the screen. */
	private void method_55805(class_332 context, class_9779 tickCounter) { // renderMainHud
		class_746 player = class_310.method_1551().field_1724;
		if (player == null) return;
		int x = context.method_51421() / 2 - 88, y = context.method_51443() - 19;
		for (int i = 0; i < 9; i++) method_1762(context, x + i * 20, y, tickCounter, player, player.method_31548().method_5438(i), i + 1);
	}

	/** One hotbar stack with its count. */
	private void method_1762(class_332 context, int x, int y, class_9779 tickCounter, class_1657 player, class_1799 stack, int seed) { // renderHotbarItem
		if (stack.method_7960()) return;
		context.method_51427(stack, x, y);
		context.method_51431(class_310.method_1551().field_1772, stack, x, y);
	}

	public void method_1758(class_2561 message, boolean tinted) { // setOverlayMessage
		// tinted is ignored and the message stays until replaced, while in Minecraft a tinted
		// message cycles its colour and an action bar message fades out after a few seconds.
		overlayMessage = message;
		System.out.println("[actionbar] " + message.getString());
	}

	public void method_34004(class_2561 title) { // setTitle
		this.title = title;
		System.out.println("[title] " + title.getString());
	}

	public void method_34002(class_2561 subtitle) { // setSubtitle
		this.subtitle = subtitle;
		System.out.println("[subtitle] " + subtitle.getString());
	}

	/**
	 * The ticks are only stored: this stub draws the title until clearTitle, while Minecraft fades
	 * it in, holds it and fades it out over these ticks.
	 */
	public void method_34001(int fadeInTicks, int stayTicks, int fadeOutTicks) { // setTitleTicks
		if (fadeInTicks >= 0) this.fadeInTicks = fadeInTicks;
		if (stayTicks >= 0) this.stayTicks = stayTicks;
		if (fadeOutTicks >= 0) this.fadeOutTicks = fadeOutTicks;
	}

	public void method_34003() { // clearTitle
		title = null;
		subtitle = null;
	}

	/** Host-facing: the current action bar message, title and subtitle (null when none). */
	public class_2561 getOverlayMessage() { return overlayMessage; }
	public class_2561 getTitle() { return title; }
	public class_2561 getSubtitle() { return subtitle; }

	/** Host-facing: fade-in, stay and fade-out ticks of the title. */
	public int[] getTitleTicks() { return new int[] {fadeInTicks, stayTicks, fadeOutTicks}; }
}
