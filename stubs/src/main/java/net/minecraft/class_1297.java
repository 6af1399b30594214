// Stand-in for Minecraft's net.minecraft.entity.Entity (plain, see README).
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 implements class_5568, class_9015 {
	private static final AtomicInteger CURRENT_ID = new AtomicInteger();
	private final class_1299<?> type;
	protected class_1937 world;
	private final int id = CURRENT_ID.incrementAndGet();
	protected UUID uuid = UUID.randomUUID();
	private class_243 pos = new class_243(0, 0, 0);
	private class_243 velocity = new class_243(0, 0, 0);
	private float yaw;
	private float pitch;
	private boolean onGround;
	protected boolean touchingWater;
	protected boolean inLava;
	private boolean sneaking;
	private boolean invisible;
	private int frozenTicks;
	protected boolean removed;
	private class_1297 vehicle;
	private final class_9066 attachments;
	public int field_6012; // age

	protected class_1297(class_1299<?> type, class_1937 world) {
		this.type = type;
		this.world = world;
		this.attachments = new class_9066(type.width, type.height);
	}

	public class_1299<?> method_5864() { return type; } // getType
	@Override public int method_5628() { return id; } // getId
	@Override public UUID method_5667() { return uuid; } // getUuid

	public class_243 method_73189() { return pos; } // getEntityPos (newer name, from its callers)
	public double method_23317() { return pos.field_1352; } // getX
	public double method_23318() { return pos.field_1351; } // getY
	public double method_23321() { return pos.field_1350; } // getZ
	public int method_31477() { return (int) Math.floor(pos.field_1352); } // getBlockX
	public int method_31478() { return (int) Math.floor(pos.field_1351); } // getBlockY
	public int method_31479() { return (int) Math.floor(pos.field_1350); } // getBlockZ
	@Override public class_2338 method_24515() { return class_2338.method_49638(pos); } // getBlockPos
	public void method_5814(double x, double y, double z) { pos = new class_243(x, y, z); } // setPosition
	public class_243 method_18798() { return velocity; } // getVelocity
	public void method_18799(class_243 velocity) { this.velocity = velocity; } // setVelocity

	public float method_36454() { return yaw; } // getYaw
	public float method_36455() { return pitch; } // getPitch
	public void method_36456(float yaw) { this.yaw = yaw; } // setYaw
	public void method_36457(float pitch) { this.pitch = pitch; } // setPitch
	/**
	 * tickDelta is ignored here; Minecraft interpolates between the previous and current yaw
	 * unless tickDelta is 1.
	 */
	public float method_61415(float tickDelta) { return yaw; } // getLerpedYaw

	/**
	 * The eye height is the type's fixed value here; in Minecraft it follows the entity's pose and
	 * scale, so sneaking lowers it.
	 */
	public class_243 method_33571() { return pos.method_1031(0, type.eyeHeight, 0); } // getEyePos

	/** The unit vector the entity looks along, from its pitch and yaw. */
	public class_243 method_5828(float tickDelta) { // getRotationVec
		// tickDelta is ignored here; Minecraft uses the pitch and yaw interpolated by tickDelta.
		double f = pitch * (Math.PI / 180.0);
		double g = -yaw * (Math.PI / 180.0);
		double h = Math.cos(g), i = Math.sin(g), j = Math.cos(f), k = Math.sin(f);
		return new class_243(i * j, -k, h * j);
	}

	public double method_5649(double x, double y, double z) { // squaredDistanceTo
		double dx = pos.field_1352 - x, dy = pos.field_1351 - y, dz = pos.field_1350 - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public double method_5707(class_243 v) { return method_5649(v.field_1352, v.field_1351, v.field_1350); } // squaredDistanceTo

	public boolean method_24828() { return onGround; } // isOnGround
	public void method_24830(boolean onGround) { this.onGround = onGround; } // setOnGround
	public boolean method_5799() { return touchingWater; } // isTouchingWater
	public boolean method_5771() { return inLava; } // isInLava
	public boolean method_5715() { return sneaking; } // isSneaking
	public void method_5660(boolean sneaking) { this.sneaking = sneaking; } // setSneaking
	public boolean method_5767() { return invisible; } // isInvisible
	public void method_5648(boolean invisible) { this.invisible = invisible; } // setInvisible
	public boolean method_5805() { return !removed; } // isAlive
	public int method_32312() { return frozenTicks; } // getFrozenTicks
	public void method_32317(int frozenTicks) { this.frozenTicks = frozenTicks; } // setFrozenTicks
	public float method_32407() { return Math.min(frozenTicks, 140) / 140f; } // getFreezingScale (140: the ticks to freeze)

	public boolean method_5804(class_1297 entity) { // startRiding
		// Only self and the current vehicle are refused here; Minecraft also refuses a vehicle
		// that already rides this entity and adds this entity to the vehicle's passengers.
		if (entity == this || entity == vehicle) return false;
		vehicle = entity;
		return true;
	}

	public class_1297 method_5668() { // getRootVehicle
		class_1297 e = this;
		while (e.vehicle != null) e = e.vehicle;
		return e;
	}

	public class_9066 method_56072() { return attachments; } // getAttachments

	public class_2561 method_5477() { return type.method_5897(); } // getName
	@Override public String method_5820() { return method_5477().getString(); } // getNameForScoreboard
	@Override public class_2561 method_5476() { return method_5477(); } // getDisplayName

	/** On the client, other entities' sounds come from the server; the client player overrides this. */
	public void method_5783(class_3414 sound, float volume, float pitch) { } // playSound

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + method_5820() + " id=" + id + " pos=" + pos + "]";
	}
}
