// Stand-in for Minecraft's client.render.RenderTickCounter (plain, see README).
package net.minecraft;

public class class_9779 {
}
