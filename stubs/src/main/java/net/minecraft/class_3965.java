// Stand-in for Minecraft's net.minecraft.util.hit.BlockHitResult (plain, see README).
package net.minecraft;

public class class_3965 extends class_239 {
	private final class_2350 side;
	private final class_2338 blockPos;
	private final boolean insideBlock;

	public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
		super(pos);
		this.side = side;
		this.blockPos = blockPos;
		this.insideBlock = insideBlock;
	}

	public class_2338 method_17777() { return blockPos; } // getBlockPos
	public class_2350 method_17780() { return side; } // getSide

	/**
	 * The type is fixed, so this stub cannot make a missed result, which Minecraft's reports as
	 * MISS.
	 */
	@Override
	public class_239.class_240 method_17783() { return class_239.class_240.field_1332; } // getType

	@Override
	public String toString() { return "block " + blockPos.method_23854() + " side " + side; }
}
