// Stand-in for Minecraft's client.gui.hud.PlayerListHud (plain, see README).
package net.minecraft;

/** The tab list; the mod only targets it with a mixin, which the stand-in host does not apply. */
public class class_355 {
}
