// Stand-in for Mojang brigadier's com.mojang.brigadier.Message (working replacement, see README).
package com.mojang.brigadier;

/** A message shown to the user (error texts, suggestion tooltips). */
public interface Message {
	String getString();
}
