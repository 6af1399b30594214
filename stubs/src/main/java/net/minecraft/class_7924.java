// Stand-in for Minecraft's registry.RegistryKeys (plain, see README).
package net.minecraft;

public class class_7924 {
}
