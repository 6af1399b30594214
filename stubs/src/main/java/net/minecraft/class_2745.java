// Stand-in for Minecraft's block.enums.ChestType (plain, see README).
package net.minecraft;

public class class_2745 {
}
