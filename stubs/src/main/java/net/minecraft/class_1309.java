// Stand-in for Minecraft's net.minecraft.entity.LivingEntity (plain, see README).
package net.minecraft;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 implements class_9460 {
	public class_1268 field_6266 = class_1268.field_5808; // preferredHand
	public float field_6283; // bodyYaw
	public boolean field_6252; // handSwinging
	public float field_6251; // handSwingProgress
	public int field_6235; // hurtTime (ticks left of the hurt animation)
	private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
	private final Map<class_6880<class_1320>, class_1324> attributes = new HashMap<>();
	private final Map<class_6880<class_1291>, class_1293> effects = new HashMap<>();
	private float health = 20.0f;
	protected boolean gliding;
	private class_1306 mainArm = class_1306.field_6183;

	protected class_1309(class_1299<?> type, class_1937 world) {
		super(type, world);
		for (class_6880<class_1320> a : class_5134.LIVING) attributes.put(a, new class_1324(a));
	}

	@Override
	public class_1799 method_6118(class_1304 slot) { return equipment.getOrDefault(slot, class_1799.field_8037); } // getEquippedStack

	@Override
	public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); } // equipStack

	public class_1799 method_5998(class_1268 hand) { // getStackInHand
		return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
	}

	public class_1799 method_6047() { return method_6118(class_1304.field_6173); } // getMainHandStack
	public class_1799 method_6079() { return method_6118(class_1304.field_6171); } // getOffHandStack
	public class_1306 method_6068() { return mainArm; } // getMainArm
	public boolean method_6128() { return gliding; } // isGliding
	/**
	 * tickDelta is ignored here; Minecraft interpolates from the previous tick's swing progress.
	 */
	public float method_6055(float tickDelta) { return field_6251; } // getHandSwingProgress

	public void method_6104(class_1268 hand) { // swingHand
		field_6252 = true;
		field_6266 = hand;
	}

	public class_1324 method_5996(class_6880<class_1320> attribute) { return attributes.get(attribute); } // getAttributeInstance
	public final float method_55693() { return (float) method_5996(class_5134.field_47760).method_6194(); } // getScale

	public class_1293 method_6112(class_6880<class_1291> effect) { return effects.get(effect); } // getStatusEffect

	public boolean method_6092(class_1293 effect) { // addStatusEffect
		// Any current effect of the type is replaced and true returned here; Minecraft refuses
		// effects the entity cannot have and returns false when the current effect is not
		// upgraded.
		effects.put(effect.method_5579(), effect);
		return true;
	}

	public float method_6032() { return health; } // getHealth
	public void method_6033(float health) { this.health = Math.max(0, health); } // setHealth

	@Override
	public boolean method_5805() { return !removed && health > 0; } // isAlive
}
