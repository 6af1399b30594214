// Stand-in for Minecraft's client.session.Session (plain, see README).
package net.minecraft;

public class class_320 {
	public java.lang.String method_1674() { return null; } // getAccessToken
	public java.lang.String method_1676() { return null; } // getUsername
	public java.util.UUID method_44717() { return null; } // getUuidOrNull
}
