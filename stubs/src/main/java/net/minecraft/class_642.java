// Stand-in for Minecraft's net.minecraft.client.network.ServerInfo (plain, see README).
package net.minecraft;

public class class_642 {
	public String field_3752; // name
	public String field_3761; // address

	public class_642(String name, String address) {
		this.field_3752 = name;
		this.field_3761 = address;
	}
}
