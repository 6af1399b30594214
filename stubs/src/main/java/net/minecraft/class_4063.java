// Stand-in for Minecraft's client.option.CloudRenderMode (plain, see README).
package net.minecraft;

public class class_4063 {
}
