// Stand-in for Minecraft's client.render.entity.model.PlayerEntityModel (plain, see README).
package net.minecraft;

public class class_591 {
}
