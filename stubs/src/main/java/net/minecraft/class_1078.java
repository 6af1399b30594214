// Stand-in for Minecraft's client.resource.language.TranslationStorage (plain, see README).
package net.minecraft;

public class class_1078 {
}
