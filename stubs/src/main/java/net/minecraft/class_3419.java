// Stand-in for Minecraft's sound.SoundCategory (plain, see README).
package net.minecraft;

public class class_3419 {
}
