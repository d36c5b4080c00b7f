package com.obvino;

/**
 * Where the book server is. The address is a setting: the system property "mbook.server"
 * (for example http://127.0.0.1:8088), which points the app at the server on this machine.
 */
public class ServerConfig {

	public static final String SERVER_PROPERTY = "mbook.server";

	/** The login address that the server last gave; kept with the user info. */
	public static String loginUrl = getServer() + "/api";

	public static String getServer() {
		return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8088");
	}
}
