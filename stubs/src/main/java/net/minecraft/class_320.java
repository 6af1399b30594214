// Stand-in for Minecraft's client.session.Session (plain, see README).
package net.minecraft;

import java.util.UUID;

/** The signed-in account: name, profile id and access token, as the host gives them. */
public class class_320 {
	private final String username;
	private final UUID uuid;
	private final String accessToken;

	public class_320(String username, UUID uuid, String accessToken) {
		this.username = username;
		this.uuid = uuid;
		this.accessToken = accessToken;
	}

	public String method_1674() { return accessToken; } // getAccessToken
	public String method_1676() { return username; } // getUsername
	public UUID method_44717() { return uuid; } // getUuidOrNull
}
