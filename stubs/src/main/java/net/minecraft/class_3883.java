// Stand-in for Minecraft's client.render.entity.feature.FeatureRendererContext (plain, see README).
package net.minecraft;

public class class_3883 {
}
