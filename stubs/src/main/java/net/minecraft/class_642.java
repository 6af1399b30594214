// Stand-in for Minecraft's client.network.ServerInfo (plain, see README).
package net.minecraft;

public class class_642 {
	public java.lang.String field_3752; // name
	public java.lang.String field_3761; // address
}
