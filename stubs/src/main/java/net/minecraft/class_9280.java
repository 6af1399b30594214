// Stand-in for Minecraft's component.type.CustomModelDataComponent (plain, see README).
package net.minecraft;

public class class_9280 {
}
