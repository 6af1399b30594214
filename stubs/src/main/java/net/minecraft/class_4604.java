// Stand-in for Minecraft's client.render.Frustum (plain, see README): only passed to renderers.
package net.minecraft;

public class class_4604 {
}
