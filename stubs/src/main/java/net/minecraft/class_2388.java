// Stand-in for Minecraft's net.minecraft.particle.BlockStateParticleEffect (plain, see README).
package net.minecraft;

public class class_2388 implements class_2394 {
	private final class_2396<class_2388> type;
	private final class_2680 blockState;

	public class_2388(class_2396<class_2388> type, class_2680 blockState) {
		this.type = type;
		this.blockState = blockState;
	}

	@Override
	public class_2396<class_2388> method_10295() { return type; } // getType

	@Override
	public String toString() {
		return type + "{" + blockState + "}";
	}
}
