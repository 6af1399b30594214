// Stand-in for Minecraft's entity.EntityType (plain, see README).
package net.minecraft;

public class class_1299 {
}
