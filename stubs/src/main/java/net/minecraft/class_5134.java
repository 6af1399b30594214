// Stand-in for Minecraft's entity.attribute.EntityAttributes (plain, see README).
package net.minecraft;

public class class_5134 {
}
