// Stand-in for Minecraft's registry.RegistryOps (plain, see README).
package net.minecraft;

public class class_6903 {
}
