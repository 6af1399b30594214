// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderPipeline (plain, see README): a named pipeline, nothing is drawn.
package com.mojang.blaze3d.pipeline;

import net.minecraft.class_2960;

/**
 * Holds only a location, with no shader or state settings.
 */
public final class RenderPipeline {
	private final class_2960 location;

	public RenderPipeline(class_2960 location) {
		this.location = location;
	}

	public class_2960 getLocation() {
		return location;
	}

	@Override
	public String toString() {
		return "RenderPipeline[" + location + "]";
	}
}
