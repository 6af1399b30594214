// Stand-in for Minecraft's net.minecraft.entity.EntityAttachmentType (plain, see README).
package net.minecraft;

/**
 * Only the name-tag type exists here; the game's enum also has passenger and vehicle points.
 */
public enum class_9064 {
	field_47745 // NAME_TAG: at the top of the entity
}
