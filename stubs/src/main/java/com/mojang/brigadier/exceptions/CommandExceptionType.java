// Stand-in for Mojang brigadier's com.mojang.brigadier.exceptions.CommandExceptionType (working replacement, see README).
package com.mojang.brigadier.exceptions;

/** The kind of a command syntax error. */
public interface CommandExceptionType {
}
