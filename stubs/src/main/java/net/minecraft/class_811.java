// Stand-in for Minecraft's item.ModelTransformationMode (plain, see README).
package net.minecraft;

public class class_811 {
}
