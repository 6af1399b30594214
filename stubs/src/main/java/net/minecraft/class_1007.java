// Stand-in for Minecraft's client.render.entity.PlayerEntityRenderer (plain, see README).
package net.minecraft;

public class class_1007 {
}
