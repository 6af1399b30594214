// Stand-in for Minecraft's client.render.Frustum (plain, see README).
package net.minecraft;

public class class_4604 {
}
