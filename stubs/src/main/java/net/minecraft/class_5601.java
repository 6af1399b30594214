// Stand-in for Minecraft's client.render.entity.model.EntityModelLayer (plain, see README).
package net.minecraft;

public class class_5601 {
}
