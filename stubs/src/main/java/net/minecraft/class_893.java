// Stand-in for Minecraft's client.render.entity.ElderGuardianEntityRenderer (plain, see README).
package net.minecraft;

public class class_893 {
}
