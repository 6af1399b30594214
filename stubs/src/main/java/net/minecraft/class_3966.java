// Stand-in for Minecraft's net.minecraft.util.hit.EntityHitResult (plain, see README).
package net.minecraft;

public class class_3966 extends class_239 {
	private final class_1297 entity;

	public class_3966(class_1297 entity) {
		super(entity.method_73189());
		this.entity = entity;
	}

	public class_1297 method_17782() { return entity; } // getEntity

	@Override
	public class_239.class_240 method_17783() { return class_239.class_240.field_1331; } // getType
}
