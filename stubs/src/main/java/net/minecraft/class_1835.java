// Stand-in for Minecraft's item.TridentItem (plain, see README).
package net.minecraft;

public class class_1835 {
}
