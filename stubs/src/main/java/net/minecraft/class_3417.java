// Stand-in for Minecraft's sound.SoundEvents (plain, see README).
package net.minecraft;

public class class_3417 {
}
