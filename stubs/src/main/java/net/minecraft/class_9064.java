// Stand-in for Minecraft's entity.EntityAttachmentType (plain, see README).
package net.minecraft;

public class class_9064 {
}
