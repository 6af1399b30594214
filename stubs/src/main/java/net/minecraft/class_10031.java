// Stand-in for Minecraft's client.render.entity.state.GuardianEntityRenderState (plain, see README).
package net.minecraft;

public class class_10031 extends class_10042 {
}
