// Stand-in for Minecraft's component.type.EquippableComponent (plain, see README).
package net.minecraft;

public class class_10192 {
}
