// Stand-in for Minecraft's entity.decoration.ArmorStandEntity (plain, see README).
package net.minecraft;

public class class_1531 {
}
