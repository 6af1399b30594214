// Stand-in for Minecraft's net.minecraft.component.type.CustomModelDataComponent (plain, see README).
package net.minecraft;

import java.util.List;

public record class_9280(List<Float> comp_3354, List<Boolean> comp_3355, List<String> comp_3356, List<Integer> comp_3357) { // floats, flags, strings, colors
}
