// Stand-in for Minecraft's client.gui.hud.InGameHud (plain, see README).
package net.minecraft;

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

	public void method_1758(class_2561 message, boolean tinted) { // setOverlayMessage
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
