// Stand-in for Minecraft's client.render.WorldRenderer (plain, see README): only the target of the mod's WorldRendererMixin; nothing is drawn.
package net.minecraft;

public class class_761 {
	/** Renders the world: the stand-in draws nothing. */
	public void method_22710() { } // render
}
