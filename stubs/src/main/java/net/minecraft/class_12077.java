// Stand-in for Minecraft's client.render.state.WeatherRenderState (plain, see README): the precipitation pieces of a frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_12077 {
	public final List<Object> field_63101 = new ArrayList<>(); // rain pieces
	public final List<Object> field_63102 = new ArrayList<>(); // snow pieces
}
